/*
 * Opens a shop list page in a WebView, building its query from launch extras, stored preferences
 * and fixed defaults. onCreate copies the extras into fields, and updateWebview then fills any
 * unset values, adds city, location, user id and the stored sign, and loads the page. A JavaScript
 * bridge lets the page open a shop detail screen. Focusing the search field leaves this screen,
 * either by starting a new search screen or by returning result 1.
 */
package com.veltanor.babypass.activity.firstpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.util.DisplayUtils;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class ShopListActivity extends BaseActivity{
	@ViewInject(id = R.id.webview)
	private WebView webView;
	@ViewInject(id = R.id.search_text)
	private EditText searchET;
	
	private String 	publicKey;					
	private int userId;
	
	private String category;
	private String keyword;
	private String selDate;
	private String timeStart;
	private String timeEnd;
	/**
	 * Zero means no coordinate was supplied; updateWebview then falls back to stored or fixed
	 * values.
	 */
	private float latitude = 0.00f;
	private float longitude = 0.00f;

	// 年龄收缩范围
	private int ageLow = -1;
	/**
	 * These -1 defaults are overwritten in onCreate, because Bundle.getInt returns 0 for a missing
	 * key. That is why updateWebview also treats 0 as unset for ageHigh and distance.
	 */
	private int ageHigh = -1;
	private int distance = 0;
	private int sortType = -1;
	
	private String enc;
	private String preActivity;
	@ViewInject (id = R.id.btn_back)
	private Button btnBack;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragment_shoplist);
		setTitleLayoutVisibility(View.GONE);	
		
		DisplayUtils.enlargeClickArea(btnBack, 20);
		
		// The extras are dereferenced directly, so this activity must be started with an extras
		// bundle.
		Bundle bundle = getIntent().getExtras();
		
		category = bundle.getString("category");
		keyword = bundle.getString("keyword");
		selDate = bundle.getString("selDate");
		timeStart = bundle.getString("timeStart");
		timeEnd = bundle.getString("timeEnd");
		
		ageLow = bundle.getInt("ageLow");
		ageHigh = bundle.getInt("ageHigh");
		distance = bundle.getInt("distance");
		sortType = bundle.getInt("sortType");
		
		latitude = bundle.getFloat("latitude");
		longitude = bundle.getFloat("longitude");
		preActivity = bundle.getString("preActivity");
		
		searchET.clearFocus();
		searchET.setText(keyword);
		
		searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				// When launched from MainActivity or SearchActivity a new SearchActivity is
				// started. Otherwise result 1 tells the calling SearchActivity to keep itself open
				// for a new search.
				if (hasFocus) {
					if("MainActivity".equals(preActivity)||"SearchActivity".equals(preActivity)) {
						
						PageChangeUtils.startActivityWithParams(ShopListActivity.this, SearchActivity.class);
						ShopListActivity.this.finish();
					} else {
						ShopListActivity.this.setResult(1);
						ShopListActivity.this.finish();
					}
				}
			}
		});
		
		updateWebview ();
	}
	private void updateWebview () {
		
		if(this.category==null) {
			this.category = "1,2,3,4,5,6,7,8";
		}
		
		if(this.timeStart==null) {
			this.timeStart = "08:00:00";
		}
		
		if(this.timeEnd==null) {
			this.timeEnd = "22:00:00";
		}
		
		// A missing distance extra arrives as 0 and becomes 5.
		if(this.distance==0) {
			this.distance = 5;
		}
		
		if(this.selDate==null) {
			this.selDate = "";
		}
		
		// A missing ageHigh (0) or -1 becomes 8, and a missing ageLow is already 0, so a launch
		// without age extras asks for ages 0 to 8.
		if(this.ageHigh==-1 || this.ageHigh==0) {
			this.ageHigh = 8;
		}
		
		if(this.ageLow==-1) {
			this.ageLow = 0;
		}
		
		if(this.sortType==-1) {
			this.sortType = 0;
		}

		// The placeholders are filled in order by String.format below; only the keyword is
		// URL-encoded.
		String url = "%s?cityId=%s&categoryIds=%s" +
				"&distance=%s&date=%s&from=%s&to=%s" +
				"&lat=%s&lng=%s&sign=%s&userId=%d" +
				"&yearsFrom=%d&yearsTo=%d&keyword=%s&sortType=%d";
		
		int cityId = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_SEL_CITYID, 1);
		// A zero in either coordinate replaces both, first from the stored location and then, if
		// still zero, from fixed coordinates.
		if (this.latitude == 0.00f || this.longitude == 0.00f) {
			this.latitude = SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_LOC_LAT, 0.00f);
			this.longitude = SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_LOC_LONG, 0.00f);
		}
		// 无定位信息时使用默认坐标
		if (this.latitude == 0.00f || this.longitude == 0.00f) {
			
			this.longitude = 121.00321f;
			this.latitude = 31.21013f;
		}
		this.userId = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_USERID, 0);
		String sign = SecurityUtils.getStoredSign(this);
		
		// cityId + "" turns the int into a string for its %s slot; the coordinates are
		// preformatted to six decimals.
		url = String.format(url, "http://www.app-server.example/babypass-server/shop/listshop", cityId
				+ "", this.category,
				this.distance,
				this.selDate,
				this.timeStart,
				this.timeEnd,
				String.format("%.6f", this.latitude), String.format("%.6f", this.longitude),
				sign, this.userId, 
				this.ageLow, this.ageHigh, 
				((this.keyword!=null)?Uri.encode(this.keyword):""),this.sortType);
		// The bridge is registered before the page loads, so the page's script can call
		// goShopDetail through the name "app".
		webView.addJavascriptInterface(new JsInterf(), "app");
		NetUtils.openWebPage(this, webView, url);

	}
	
	final class JsInterf {
		
        @JavascriptInterface
        public void goShopDetail(String shopId, String shopName) {
        	// Opens the shop detail page in UtilWebActivity, titled with the shop name, by
        	// appending the id to the server's shop path.
        	Intent activityIntent = new Intent();
			activityIntent.setClass(ShopListActivity.this, UtilWebActivity.class);
			
			activityIntent.putExtra("title",shopName);
			activityIntent.putExtra("url", "http://www.app-server.example/babypass-server"+"/shop/"+shopId);
			startActivity(activityIntent);
        }
    }

	@Override
	public void onBackPressed() {
		// Result 0 makes the calling SearchActivity finish as well.
		setResult(0);
		super.onBackPressed();
		finish();
	}
	
	public void backSelect(View view){
		onBackPressed();
	}
}
