/*
 * Shows one web page whose address and title come in as intent extras, inside a WebView that
 * exposes an "app" bridge to the page's scripts. Through the bridge the page can open the product
 * list or login screen, or book an appointment. Booking posts the stored user id and sign to the
 * server and shows the reply in a dialog. Before another screen opens, the current page address is
 * saved in tempurl. When a result returns and the user is logged in, that page is reopened, with
 * user id and sign added if it is on the start page's host.
 */
package com.veltanor.babypass.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.activity.pay.ProductListActivity;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.response.BaseResponse;
import com.veltanor.babypass.util.DisplayUtils;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;
import com.veltanor.babypass.util.WidgetUtils;

public class UtilWebActivity extends BaseActivity {
	
	@ViewInject(id=R.id.webview)
	private WebView webView;
	/**
	 * Parses booking replies into BaseResponse.
	 */
	private Gson gson = new Gson();
	
	private String url;
	private String title;
	/**
	 * Page address saved when the page opens another screen; onActivityResult reloads it.
	 */
	private String tempurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_webview);
        this.setLogo(R.drawable.back_btn);
        // Assumes the launching intent always carries extras.
        title = getIntent().getExtras().getString("title");
        url = getIntent().getExtras().getString("url");
        
        // The title is shortened by getSubTitle with a limit of 10 before it is shown.
        setTitleText(DisplayUtils.getSubTitle(title,10));
        setTitleLayoutBackground(R.drawable.header_bg);
        // Registered before the page loads so its scripts can call the bridge from the start.
        webView.addJavascriptInterface(new JsInterf(), "app");
        NetUtils.openWebPage(this, webView, url);
        setLogoBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
        	
        });
    }
    
	@Override
    public void onBackPressed() {
	    // Steps back through web history until the start page is reached, then closes the activity
	    // instead of going further back.
	    if (webView != null && webView.canGoBack() && !webView.getUrl().equals(url)) {
	        webView.goBack();
	    } else {
	        finish();
	    }
	}
	/**
	 * Called from the JS bridge on a non-UI thread, so the progress dialog is posted to the UI
	 * thread. If no user id is stored, "0" is sent.
	 */
	public void book(String skuId, String date){
		AjaxParams params = new AjaxParams();
		int userId = SharedPreferencesUtils.getIntSP(this,SharedPreferencesUtils.MS_USERID, 0);
		params.put("userId",userId +"");
		params.put("sign",SecurityUtils.getStoredSign(this));
		params.put("skuId",skuId);
		params.put("date",date);
		BaseHttp http = new BaseHttp();
		runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog();
		}
		});
		http.post("http://www.server.example/babypass-server/appointment/book", params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String t) {
            	runOnUiThread(new Runnable() {
            		public void run() {
            			removeProgressDialog();
            		}
            	});
            	// The dialog shows the server's message, and confirming it also closes this
            	// activity.
            	BaseResponse baseResponse = gson.fromJson(t,BaseResponse.class);
            	WidgetUtils.confirm(UtilWebActivity.this, baseResponse.getMsg(),new DialogInterface.OnClickListener() {
   					
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     					finish();
     					dialog.dismiss();
     				}
     			}).show();
            	
            	
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	runOnUiThread(new Runnable() {
            		public void run() {
            			removeProgressDialog();
            		}
            	});
            	// On failure, progress is hidden and the library's error message is shown in a
            	// toast.
            	showToast( strMsg);
            }
        });
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean hasLogin = SharedPreferencesUtils.getBoolSP(this, SharedPreferencesUtils.MS_HASLOGIN, false);
		// Resets the guard so the page can ask for login again.
		hasGoneLogin = false;
		if(hasLogin){
			AjaxParams params = new AjaxParams();
			int userId = SharedPreferencesUtils.getIntSP(this,SharedPreferencesUtils.MS_USERID, 0);
			params.put("userId",userId +"");
			params.put("sign",SecurityUtils.getStoredSign(this));
			
			// Credentials are added only to pages on the same host as the start page, and only
			// when the address has no userId yet. "&" is used when a query already exists,
			// otherwise "?". For example, a saved page ending "?a=1" gets "&" followed by the
			// serialized params.
			if( isSameHostAsStartUrl(this.tempurl) && !this.tempurl.contains("userId")){
				if(this.tempurl.contains("?")){
					this.tempurl = this.tempurl + "&" + params.toString();
				}else{
					this.tempurl = this.tempurl + "?" + params.toString();
				}
			}
			// Reopens the saved page whether or not parameters were added; nothing is reloaded
			// when the user is not logged in.
			NetUtils.openWebPage(this, webView, tempurl);
		}
	}
	final class JsInterf {
        /**
         * 非UI线程
         */
        @JavascriptInterface
        public void goProductList() {
        	runOnUiThread(new Runnable() {
				public void run() {
		       	 // The WebView is read on the UI thread, so the address is captured by a posted
		       	 // runnable that runs separately from the launch below.
		       	 tempurl = webView.getUrl();
		       }
        	});
			PageChangeUtils.startActivityForResultWithParams(UtilWebActivity.this,ProductListActivity.class);
        }
        @JavascriptInterface
        public void goLogin(){
        	runOnUiThread(new Runnable() {
				public void run() {
		       	 tempurl = webView.getUrl();
		       }
        	});
        	
        	// Stops the login screen from being launched more than once before its result returns.
        	if(!hasGoneLogin){
        		hasGoneLogin = true;
        		PageChangeUtils.startActivityForResultWithParams(UtilWebActivity.this,LoginActivity.class);
        	}
        }
        @JavascriptInterface
		public void bookAppointment(String skuId,String date) {
		    book(skuId,date);
		}
        
	}
	/**
	 * Set when the login screen is launched and cleared in onActivityResult.
	 */
	private boolean hasGoneLogin = false;

	private boolean isSameHostAsStartUrl(String target) {
		// Returns false when either address is null or the start address has no host; otherwise
		// hosts are compared ignoring case.
		if (target == null || url == null) {
			return false;
		}
		String startHost = Uri.parse(url).getHost();
		return startHost != null && startHost.equalsIgnoreCase(Uri.parse(target).getHost());
	}
}
