/*
 * Shows the logged-in user's order list in a WebView, or a not-logged-in layout instead.
 * onCreateView inflates the layout, keeps the host activity and calls updateView. updateView reads
 * the login flag and ids from shared preferences, encrypts a timestamped request string with
 * SecurityUtils and loads the signed URL. It can be called again to refresh after the login state
 * changes, but it needs the activity set and the views inflated.
 */
package com.veltanor.babypass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class OrdersFragment extends Fragment {
	
	public MainActivity activity;
	private WebView webView;
	private int userId;
	private int cityId;
	private String publicKey;
	private View notLoginLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity; any other context makes this cast throw
		// ClassCastException.
		activity = (MainActivity)inflater.getContext();
		View view = inflater.inflate(R.layout.layout_webview, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		notLoginLayout =  view.findViewById(R.id.not_login_layout);
		
		updateView();
		return view;
	}
	
	private boolean hasLogin;
	private String enc;
	
	public boolean isHasLogin() {
		return hasLogin;
	}
	
	public void updateView(){
		// While activity is still null, this does nothing.
		if(activity != null){
			hasLogin = SharedPreferencesUtils.getBoolSP(activity, SharedPreferencesUtils.MS_HASLOGIN, false);
			
			webView.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
			notLoginLayout.setVisibility(hasLogin ? View.GONE : View.VISIBLE);
			
			userId = SharedPreferencesUtils.getIntSP(activity, SharedPreferencesUtils.MS_USERID,0);
			cityId = SharedPreferencesUtils.getIntSP(activity, SharedPreferencesUtils.MS_SEL_CITYID, 1);
			
			publicKey = SharedPreferencesUtils.getStringSP(activity, SharedPreferencesUtils.MS_PUBLICKEY, null);
			
			// For userId 42 the plain text is reqTime="<current time as yyyy-MM-dd
			// HH:mm:ss>"&userId=42, so the current time is part of what gets encrypted into sign.
			String str = String.format("reqTime=\"%s\"&userId=%d",DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss"),userId);
			
			enc = SecurityUtils.encryptByPublicKey(str, activity);
			String url = String.format("%s?sign=%s&userId=%d","http://www.orders.example/babypass-server/appointment/queryNew",enc,userId);
			
			// The signed URL is built either way but is loaded only for a logged-in user; a
			// missing user id falls back to 0.
			if(hasLogin)
				NetUtils.openWebPage(activity, webView, url);
		}
	}

	public MainActivity getMainActivity() {
		return activity;
	}

	public void setMainActivity(MainActivity activity) {
		this.activity = activity;
	}
}
