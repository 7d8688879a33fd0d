/*
 * Starts ShopListActivity with a full set of filter extras plus a stored city and position, and
 * checks the exact URL it loads. A JavaScript call from the page opens a shop in UtilWebActivity
 * with its URL and title. Focusing the search box closes the list with result 1. When the list was
 * opened from SearchActivity, focusing the box starts SearchActivity again before the list closes.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.firstpage.SearchActivity;
import com.veltanor.babypass.activity.firstpage.ShopListActivity;
import com.veltanor.babypass.util.SharedPreferencesUtils;

import org.junit.Test;

/** The shop list page, its shop links and its search box. */
public class ShopListTest extends AppTest {

	@Test
	public void loadsFilteredListOpensShopsAndGoesBackToSearch() throws Exception {
		prefs().edit().putInt(SharedPreferencesUtils.MS_SEL_CITYID, 2).putFloat(SharedPreferencesUtils.MS_LOC_LAT, 31.5f)
				.putFloat(SharedPreferencesUtils.MS_LOC_LONG, 121.25f).apply();
		Intent intent = new Intent().putExtra("keyword", "游泳").putExtra("category", "2,3").putExtra("distance", 3)
				.putExtra("ageLow", 1).putExtra("ageHigh", 4).putExtra("selDate", "2024-05-01")
				.putExtra("timeStart", "09:00:00").putExtra("timeEnd", "18:00:00");
		ShopListActivity list = start(ShopListActivity.class, intent);
		WebView web = list.findViewById(R.id.webview);
		// The keyword 游泳 is percent-encoded as UTF-8 while the category comma stays as is; in this
		// test sign is empty and userId is 0.
		assertEquals("http://www.app-server.example/babypass-server/shop/listshop?cityId=2&categoryIds=2,3&distance=3"
				+ "&date=2024-05-01&from=09:00:00&to=18:00:00&lat=31.500000&lng=121.250000&sign=&userId=0"
				+ "&yearsFrom=1&yearsTo=4&keyword=%E6%B8%B8%E6%B3%B3&sortType=0", shadowOf(web).getLastLoadedUrl());

		js(web, "goShopDetail", "7", "宝宝游泳馆");
		Intent shop = shadowOf(list).getNextStartedActivity();
		assertEquals(UtilWebActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://www.app-server.example/babypass-server/shop/7", shop.getStringExtra("url"));
		assertEquals("宝宝游泳馆", shop.getStringExtra("title"));

		// Focusing the box, not clicking it, closes a list opened without preActivity.
		list.findViewById(R.id.search_text).requestFocus();
		assertTrue(list.isFinishing());
		assertEquals(1, shadowOf(list).getResultCode());

		ShopListActivity fromSearch = start(ShopListActivity.class, new Intent().putExtra("preActivity", "SearchActivity"));
		fromSearch.findViewById(R.id.search_text).requestFocus();
		// next() confirms that SearchActivity was started, and the list still finishes afterwards.
		next(fromSearch, SearchActivity.class);
		assertTrue(fromSearch.isFinishing());
	}
}
