/*
 * Covers MainActivity's home, course and orders pages. It checks the first-run city chooser filled
 * from the stub's cities, the JavaScript calls into window.app that open other screens, and the
 * signed URLs each page loads. The default time zone is changed before each test so the sign's
 * request time falls in the afternoon, and is restored afterwards. assertSigned cuts the sign out
 * of a URL, has the stub decrypt it, and checks that it holds a request time and the same user id
 * that follows it in the URL.
 */
package com.veltanor.babypass;

import static com.veltanor.babypass.MainActivityTest.*;
import static com.veltanor.babypass.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.firstpage.SearchActivity;
import com.veltanor.babypass.activity.firstpage.ShopListActivity;
import com.veltanor.babypass.activity.launch.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home, course and orders pages of MainActivity. */
public class PagesTest extends AppTest {
	/** Calls window.app.name(args) as page i's JavaScript would. */
	private static void js(MainActivity main, int i, String name, Object... args) throws Exception {
		// Finds page i's WebView the same way url() does and passes it to AppTest.js.
		AppTest.js((WebView) main.getPagerItemList().get(i).getView().findViewById(R.id.webview), name, args);
	}

	private TimeZone zone;

	/** Runs each test where it is now 15:00 or later, so that a sign's time shows a 12-hour clock. */
	@Before
	public void afternoon() {
		zone = TimeZone.getDefault();
		// The offset (39 - UTC hour) mod 24 puts local time at 15:xx: at 10:00 UTC it picks GMT+5,
		// and at 20:00 UTC it picks GMT+19, since 20 + 19 = 39, which is 15 on a 24-hour clock. A
		// test running past the hour reaches 16:xx, which assertSigned also accepts.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - OffsetDateTime.now(ZoneOffset.UTC).getHour()) % 24));
	}

	@After
	public void restoreZone() {
		// Restores the zone saved in afternoon(), so later tests see the original default.
		TimeZone.setDefault(zone);
	}

	/** Checks url is head, a sign made for account id (at 15:xx or 16:xx), "&userId=" + id, tail. */
	private void assertSigned(String url, String head, int id, String tail) {
		// The sign is captured as everything up to the next &, and must be followed directly by
		// &userId= and the id; head and tail are quoted so their ? and . match literally.
		Matcher m = Pattern.compile(Pattern.quote(head) + "([^&]+)&userId=" + id + Pattern.quote(tail)).matcher(url);
		assertTrue(url, m.matches());
		// The decrypted sign must read reqTime="<ten digits or dashes> 15:mm:ss" or 16:mm:ss, then
		// &userId= and the same id as in the URL.
		assertTrue(stub.decryptSign(id, m.group(1)).matches("reqTime=\"[-0-9]{10} 1[56]:[0-9:]{5}\"&userId=" + id));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunCityChooserStoresCityAndReloadsPages() {
		stub.cities.clear();
		stub.cities.put(11, "杭州");
		stub.cities.put(12, "南京");
		stub.cities.put(13, "苏州");
		MainActivity main = start(MainActivity.class, new Intent());
		View chooser = main.findViewById(R.id.layout_location);
		// The third city's text is awaited, then the first two are read together: 杭州 then 南京, in
		// the order the stub listed them.
		await(() -> text(main, R.id.city3).equals("苏州"));
		assertEquals("杭州南京", text(main, R.id.city1) + text(main, R.id.city2));
		assertEquals(View.VISIBLE, chooser.getVisibility());
		main.findViewById(R.id.city2).performClick();
		main.findViewById(R.id.city_sure).performClick();
		assertEquals(View.GONE, chooser.getVisibility());
		// Choosing city2 stores id 12 and the name 南京, and both pages reload with cityId=12.
		assertEquals("12 南京", prefs().getInt(MS_SEL_CITYID, 0) + " " + prefs().getString(MS_SEL_CITY, null));
		assertTrue(url(main, 0).startsWith("http://www.server.example/babypass-server/shop/list?cityId=12&"));
		assertTrue(url(main, 1).contains("/sku/list?cityId=12&"));
	}

	@Test
	public void manyCitiesFillNineButtonsAndSureWithoutChoiceKeepsCity() {
		stub.cities.clear();
		for (int i = 1; i <= 13; i++) {
			stub.cities.put(i, "城" + i);
		}
		// 99 is not among the stub's city ids, so the test shows that pressing sure without a
		// choice keeps whatever was stored.
		prefs().edit().putInt(MS_SEL_CITYID, 99).commit();
		MainActivity main = start(MainActivity.class, new Intent());
		// Thirteen cities are listed, but the test reads only up to city9, which shows 城9.
		await(() -> text(main, R.id.city9).equals("城9"));
		main.findViewById(R.id.city_sure).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.layout_location).getVisibility());
		assertEquals(99, prefs().getInt(MS_SEL_CITYID, 0));
	}

	@Test
	public void homePageOpensShopsAndSearch() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		js(main, 0, "goShopDetail", "7", "游泳");
		assertEquals("http://www.server.example/babypass-server/shop/7 游泳 ",
				extras(started(main, UtilWebActivity.class), "url title"));
		// Arguments are positional: the assertion reads only some of them as extras, for example
		// the sixth, 18:30:00, as timeEnd and the tenth, 6, as ageHigh.
		js(main, 0, "goShopList", "2", "1,3", "10", "2030-01-02", "9:00:00", "18:30:00", "31.5", "121.25", "1", "6", "", "2");
		assertEquals("2 1,3 10 2030-01-02 18:30:00 31.5 6 2 ", extras(started(main, ShopListActivity.class),
				"cityId category distance selDate timeEnd latitude ageHigh sortType"));

		// Focusing the search box, not clicking it, is what starts SearchActivity.
		main.findViewById(R.id.search_text).requestFocus();
		started(main, SearchActivity.class);
	}

	@Test
	public void coursePageCarriesFilterCityPositionAndSign() throws Exception {
		login("13800000007");
		int id = stub.userIdOf("13800000007");
		// 23.125 and 113.25 are exact as floats, so the URLs show them with six decimals as
		// 23.125000 and 113.250000.
		prefs().edit().putInt(MS_SEL_CITYID, 3).putFloat(MS_LOC_LAT, 23.125f).putFloat(MS_LOC_LONG, 113.25f).commit();
		MainActivity main = start(MainActivity.class, new Intent());
		// With no filter chosen, the URL holds all eight categories, distance 5 and 08:00:00 to
		// 22:00:00, and the sign sits between lng and userId.
		assertSigned(url(main, 1), "http://www.server.example/babypass-server/sku/list?cityId=3&categoryIds=1,2,3,4,5,6,7,8"
				+ "&distance=5&date=&from=08:00:00&to=22:00:00&lat=23.125000&lng=113.250000&sign=", id, "&yearsFrom=0&yearsTo=8");

		assertSigned(url(main, 0), "http://www.server.example/babypass-server/shop/list?cityId=3&categoryIds=1,2,3,4,5,6,7,8"
				+ "&distance=5&date=&from=08:00:00&to=22:00:00&lat=23.125000&lng=113.250000&sign=", id, "&yearsFrom=0&yearsTo=8");

		js(main, 1, "goCourseDetail", "42", "英语");
		assertEquals("http://www.server.example/babypass-server/sku/42 英语 ",
				extras(started(main, UtilWebActivity.class), "url title"));
	}

	@Test
	public void ordersAskForLoginThenLoadSignedList() {
		MainActivity main = start(MainActivity.class, new Intent());
		tab(main, 2);
		View page = main.getPagerItemList().get(2).getView();
		ViewGroup panel = page.findViewById(R.id.not_login_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Child 1 of the not-logged-in panel is clicked as its login button.
		panel.getChildAt(1).performClick();
		started(main, LoginActivity.class);

		login("13800000008");
		int id = stub.userIdOf("13800000008");
		// The login comes after the page was first shown, so the page is left for tab 3 and
		// reopened before checking that it switched to the list.
		tab(main, 3);
		tab(main, 2);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview).getVisibility());
		// The orders list comes from a different host than the other pages, and its sign is the
		// first query parameter.
		assertSigned(url(main, 2), "http://www.orders.example/babypass-server/appointment/queryNew?sign=", id, "");
	}
}
