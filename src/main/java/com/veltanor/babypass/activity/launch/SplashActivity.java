/*
 * Runs the launch screen: it checks the app version with the server, caches account and tip data,
 * then routes to MainActivity or BoxOpenActivity. With a network, onCreate starts checkVersion on
 * a new thread. Its success path stores the returned user id, up to two tips, the membership
 * value, the device id and the download URL in shared preferences, then on Wi-Fi compares versions
 * to open a download, offer one, or go on. The paths that end the version check call showHint,
 * which either routes at once when the user turned the hint off or fills and shows the tip panel.
 * hintClick and sureClick save that choice and route through gotoBoxOpen, which picks the target
 * from the login flag that LoginActivity writes.
 */
package com.veltanor.babypass.activity.launch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.dto.AppVersionDTO;
import com.veltanor.babypass.dto.TipDTO;
import com.veltanor.babypass.response.AppVersionResponse;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.DeviceUtils;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;
import com.veltanor.babypass.util.WidgetUtils;

import java.io.File;
import java.util.List;

public class SplashActivity extends BaseActivity {
	@ViewInject(id = R.id.hint_btn)
	private Button hintBtn;
	@ViewInject(id = R.id.layout_hint)
	private View hintLayout;
	@ViewInject(id = R.id.illustrator_title)
	private TextView illustratorTitle;
	@ViewInject(id = R.id.illustrator_content)
	private TextView illustratorContent;
	@ViewInject(id = R.id.type_title)
	private TextView typeTitle;
	@ViewInject(id = R.id.type_content)
	private TextView typeContent;

	/**
	 * Loaded from MS_NOHINT in onCreate and saved by sureClick; when true the tip panel is
	 * skipped.
	 */
	private boolean noSplashHint = false;

	private Handler handler = new Handler();
	private boolean hasLogin;
	private AppVersionDTO appVersion = null;
	private boolean needUpdateApp = false;

	private int accountId;
	private static Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_splash);
		setTitleLayoutVisibility(View.GONE);

		noSplashHint = SharedPreferencesUtils.getBoolSP(this, SharedPreferencesUtils.MS_NOHINT, false);

		if (noSplashHint) {
			hintLayout.setVisibility(View.GONE);
		}

		// Without a network and with hints on, no route is taken here, so the screen waits for
		// sureClick, and the tips are not filled from preferences.
		if (DeviceUtils.isNetworkAvailable(this)) {
			showProgressDialog();

			// checkVersion starts on a new thread while the progress dialog is already showing;
			// each of its callbacks removes the dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkVersion(null);
				}
			}).start();
		} else if (noSplashHint) {
			gotoBoxOpen();
		}

		DeviceUtils.initImageLoader(this);

		// Filter settings are cleared on every launch, so filters chosen in one session do not
		// carry into the next.
		resetFilterData();
	}

	private void resetFilterData() {
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_DISTANCE);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MAX);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MIN);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MAX);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MIN);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_DATE);
		SharedPreferencesUtils.removeSP(this, SharedPreferencesUtils.MS_FILTER_CATEGORY);
	}

	public void downloadApp(String downUrl) {
		Uri uri = Uri.parse(downUrl);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(viewIntent);
		// After the link is handed to a viewer, the flow goes on with showHint, so the splash does
		// not stall.
		showHint();
	}

	public void checkVersion(View view) {
		final String appVer = DeviceUtils.getAppVersion(this);

		AjaxParams params = new AjaxParams();
		params.put("platform", "1");
		// A user id of 0 is sent when none is stored yet; the user id in the response then
		// replaces the stored one.
		int userId = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_USERID, 0);
		params.put("userId", userId + "");
		params.put("osVersion", DeviceUtils.getOSVersion());
		params.put("model", DeviceUtils.getModel());
		params.put("appVersion", appVer);
		params.put("clientTime", DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss"));
		params.put("uniqueId", DeviceUtils.getUID(this));

		BaseHttp http = new BaseHttp();
		http.post("http://www.server.example/babypass-server/version/check", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				AppVersionResponse appVersionResponse = gson.fromJson(t, AppVersionResponse.class);
				appVersion = appVersionResponse.getData();
				// A response without data is handled like a failure, with its code and message
				// passed to onFailure, which still shows a toast and calls showHint so startup
				// goes on.
				if (appVersion == null) {
					onFailure(null, appVersionResponse.getCode(), appVersionResponse.getMsg());
					return;
				}

				SharedPreferencesUtils.putIntSP(SplashActivity.this, SharedPreferencesUtils.MS_USERID,
						appVersion.getUserId());

				List<TipDTO> tips = appVersion.getTips();
				if (tips != null) {
					// Only the first two tips are stored, in slots 1 and 2; a list of three drops
					// the third, and a list of one leaves slot 2 at its last stored value.
					for (int i = 0; i < tips.size(); i++) {
						TipDTO tip = tips.get(i);
						if (i == 0) {
							SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_TIP1_TITLE,
									tip.getTitle());
							SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_TIP1_CONTENT,
									tip.getContent());
						} else if (i == 1) {
							SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_TIP2_TITLE,
									tip.getTitle());
							SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_TIP2_CONTENT,
									tip.getContent());
						}
					}
				}

				SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_TO,
						appVersion.getMembershipTo());
				SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_DEVICEID,
						appVersion.getDeviceId() + "");
				SharedPreferencesUtils.putStringSP(SplashActivity.this, SharedPreferencesUtils.MS_DOWNLOADURL,
						appVersion.getApkUrl());
				final String url = appVersion.getApkUrl();
				removeProgressDialog();
				// Versions are only compared on Wi-Fi; on other networks showHint runs whatever
				// the server reports.
				if (DeviceUtils.isWifi(getApplicationContext())) {
					// An app older than the available version downloads at once without asking:
					// available "1.2" against installed "1.1.5" compares 1 with 1, then 2 with 1,
					// giving 1. An app older only than the newest version gets a confirm dialog
					// instead.
					if (compareVersion(appVersion.getAvailableVersion(), appVer) > 0) {
						downloadApp(url);
					} else if (compareVersion(appVersion.getNewestVersion(), appVer) > 0) {
						needUpdateApp = true;
						String content = getResources().getString(R.string.new_version_hint);
						content = content + getResources().getString(R.string.download_hint);
						WidgetUtils.confirm(SplashActivity.this, content, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadApp(url);
							}

						}).show();
					} else {
						showHint();
					}
				} else {
					showHint();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				removeProgressDialog();
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
				showHint();
			}
		});
	}

	/**
	 * Compares dotted versions part by part as numbers, so that 1.10.0 comes after 1.9.0: of two
	 * parts, the longer run of digits is the larger.
	 */
	private static int compareVersion(String version, String other) {
		// Missing parts count as "0", so "2.1" and "2.1.0" compare equal; parts of the same length
		// compare as text, which keeps numeric order for plain digits.
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			int diff = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private void showHint() {
		if (noSplashHint) {
			gotoBoxOpen();
		} else {
			// Stored tips fill the panel, and the bundled strings are used when no version check
			// has saved any.
			illustratorTitle.setText(SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_TIP1_TITLE,
					getResources().getString(R.string.tip1_title)));
			illustratorContent.setText(SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_TIP1_CONTENT,
					getResources().getString(R.string.tip1_content)));
			typeTitle.setText(SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_TIP2_TITLE,
					getResources().getString(R.string.tip2_title)));
			typeContent.setText(SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_TIP2_CONTENT,
					getResources().getString(R.string.tip2_content)));

			hintLayout.setVisibility(View.VISIBLE);
		}
	}

	private void downloadAndInstall(String url) {
		// The downloaded file goes straight to openFile, which asks the system to open it as an
		// Android package.
		File appFile = NetUtils.downloadFile(url, "/update", getResources().getString(R.string.app_name));
		openFile(appFile);
	}

	/** * 打开文件 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The package MIME type lets the system pick a handler that installs the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void gotoBoxOpen() {
		// The login flag is written by LoginActivity after a successful login; without it the user
		// goes to BoxOpenActivity.
		hasLogin = SharedPreferencesUtils.getBoolSP(SplashActivity.this, SharedPreferencesUtils.MS_HASLOGIN, false);

		Intent mainIntent = null;
		if (hasLogin)
			mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		else
			mainIntent = new Intent(SplashActivity.this, BoxOpenActivity.class);
		startActivity(mainIntent);
		// Finishing keeps back navigation from returning to the splash.
		finish();
	}

	public void hintClick(View view) {
		// The drawable is chosen from the state before it flips, so a selected button gets the
		// grey unselected image and then becomes unselected, keeping image and state in step.
		hintBtn.setBackground(getResources().getDrawable(hintBtn.isSelected() ? R.drawable.unselected_grey : R.drawable.selected));
		hintBtn.setSelected(!hintBtn.isSelected());
	}

	public void sureClick(View view) {
		// The button's selected state becomes the no-hint flag, so once it is saved as selected
		// this panel is skipped on every later launch.
		SharedPreferencesUtils.putBoolSP(this, SharedPreferencesUtils.MS_NOHINT, hintBtn.isSelected());

		gotoBoxOpen();
	}
}
