/*
 * Signs a user in with a mobile number and a one-time SMS code. codeClick checks the number and
 * the network, disables the code button and calls sendCode. enableCodeBtn brings the button back,
 * either at once on an error or sixty seconds after a code is sent. loginClick checks the number
 * and the code, then calls login, which posts them with the stored device id, writes the returned
 * account into shared preferences and sets the login flag that SplashActivity reads at the next
 * start. It then either finishes with result 1 or hands over to FinishPersonalInfoActivity when
 * the profile lacks a birthday, a nickname or a valid sex.
 */
package com.veltanor.babypass.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.dto.AccountDTO;
import com.veltanor.babypass.response.AccountResponse;
import com.veltanor.babypass.response.BaseResponse;
import com.veltanor.babypass.util.DeviceUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class LoginActivity extends BaseActivity {
	public static final String IS_WX_LOGIN = "isWXLogin";
	@ViewInject(id = R.id.input_mobile)
	private EditText mobileText;
	@ViewInject(id = R.id.input_code)
	private EditText codeText;
	@ViewInject(id = R.id.btn_code, click = "codeClick")
	private Button btnCode;
	private Context mContext;
	private boolean isLogin;
	private int accountId;
	private boolean hasLogin;
	private String localIpAddress;
	private String mobile;
	private String mobileNo;
	private String code;
	private String androidId;
	private String osVersion;
	private String model;
	private String appVersion;
	private static Gson gson = new Gson();

	/** The code button's background while it can be clicked. */
	private Drawable codeBtnBackground;
	/** Makes the code button clickable again, for another code. */
	private final Runnable enableCodeBtn = new Runnable() {
		@Override
		public void run() {
			// codeBtnBackground is only set in codeClick, so this runnable has meaning only after
			// a code request has disabled the button.
			btnCode.setClickable(true);
			btnCode.setBackground(codeBtnBackground);
		}
	};

	private boolean isDoingTempLogin = false;
	private boolean needRealLogin = false;
	/**
	 * Name of the screen that opened this one, read from the "preActivity" extra, and null when no
	 * extras are given; the value "BoxOpenActivity" selects the first-time layout and, after
	 * login, the start of MainActivity.
	 */
	private String preActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			preActivity = getIntent().getExtras().getString("preActivity");
		}

		int layoutId;
		// Coming from BoxOpenActivity uses the first-time layout with the title bar hidden, so the
		// title text, back logo and header background are only set for the normal layout.
		if ("BoxOpenActivity".equals(preActivity)) {
			layoutId = R.layout.activity_login_firsttime;
		} else {
			layoutId = R.layout.activity_login;

			setTitleText(R.string.login);
			setLogo(R.drawable.back_btn);
			setTitleLayoutBackground(R.drawable.header_bg);
		}

		setAbContentView(layoutId);

		setTitleLayoutVisibility("BoxOpenActivity".equals(preActivity) ? View.GONE : View.VISIBLE);

		// The back logo just closes the screen without setting any result for the caller.
		setLogoBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Clears only the mobile number; any typed code stays.
	 */
	public void resetClick(View view) {
		mobileText.setText("");
	}

	public void codeClick(View view) {
		mobile = mobileText.getText().toString();
		// A number needs at least 11 characters, so a 10-digit entry gets the wrong-number toast
		// and no request is sent; longer input is accepted unchanged.
		if (mobile != null && mobile.length() >= 11) {
			if (DeviceUtils.isNetworkAvailable(this)) {
				localIpAddress = DeviceUtils.getLocalIpAddress();
				// A null or empty local IP address is handled like having no network, and the
				// button stays clickable.
				if (localIpAddress != null && localIpAddress.length() != 0) {
					btnCode.setClickable(false);
					// The current background must be saved before it is swapped for the disabled
					// one, because enableCodeBtn puts this saved drawable back.
					codeBtnBackground = btnCode.getBackground();
					btnCode.setBackground(getResources().getDrawable(R.drawable.yanzhengma_btn_unable));

					sendCode(mobile, localIpAddress);
				} else {
					Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendCode(String mobile, String localIpAddress) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobile);
		// The device id comes from shared preferences and is "0" when none is stored yet;
		// SplashActivity and login both write it.
		params.put("deviceId", SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_DEVICEID, "0"));
		params.put("uniqueId", DeviceUtils.getUID(this));

		BaseHttp http = new BaseHttp();

		showProgressDialog();
		http.get("http://www.server.example/babypass-server/sms/code", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						removeProgressDialog();
					}
				});

				BaseResponse baseResponse = gson.fromJson(t, BaseResponse.class);
				// Only response code 200 counts as sent; any other code re-enables the button at
				// once and shows the server's message.
				if (baseResponse.getCode() == 200) {
					showToast(getResources().getString(R.string.send_sms_success));
					// no code within a minute: another may be asked for
					btnCode.postDelayed(enableCodeBtn, 60000);
				} else {
					enableCodeBtn.run();
					showToast(baseResponse.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						removeProgressDialog();
					}
				});
				// A transport failure also frees the button straight away, so the user can ask
				// again.
				enableCodeBtn.run();

				showToast(strMsg);
			}
		});
	}

	public void loginClick(View view) {
		mobile = mobileText.getText().toString();
		if (mobile != null && mobile.length() >= 11) {
			code = codeText.getText().toString();
			// The code must have at least 6 characters; shorter input shows a toast without any
			// request.
			if (code == null || code.length() < 6) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {
				if (DeviceUtils.isNetworkAvailable(this)) {
					login(mobile, code, androidId, osVersion, model, appVersion);
				} else {
					Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	public void login(String mobile, String code, String androidId, String osVersion, String model,
			String appVersion) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobile);
		// Here the stored device id defaults to an empty string.
		params.put("deviceId", SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_DEVICEID, ""));
		params.put("code", code);

		BaseHttp http = new BaseHttp();

		showProgressDialog();
		http.post("http://www.server.example/babypass-server/login", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						removeProgressDialog();
					}
				});

				AccountResponse accountResponse = gson.fromJson(t, AccountResponse.class);
				// On code 200 the success toast shows even when data is null, but then nothing is
				// stored and the screen stays open.
				if (accountResponse.getCode() == 200) {
					AccountDTO accountDTO = accountResponse.getData();
					showToast(getResources().getString(R.string.login_success));

					if (accountDTO != null) {
						SharedPreferencesUtils.putIntSP(LoginActivity.this, SharedPreferencesUtils.MS_USERID,
								accountDTO.getId());
						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_TO,
								accountDTO.getTo());
						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_PUBLICKEY,
								accountDTO.getPublicKey());

						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_FROM,
								accountDTO.getFrom());

						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_MOBILENO,
								accountDTO.getMobileNo());
						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_HEADPIC,
								accountDTO.getHeadPic());

						// Only the first 10 characters of the birthday are kept, so a 19-character
						// value is cut to 10; a null or shorter value leaves the stored birthday
						// as it was.
						if (accountDTO.getBirthday() != null && accountDTO.getBirthday().length() >= 10) {
							SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_BIRTHDAY,
									accountDTO.getBirthday().substring(0, 10));
						}
						SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_NICKNAME,
								accountDTO.getNickName());
						SharedPreferencesUtils.putIntSP(LoginActivity.this, SharedPreferencesUtils.MS_LEVEL,
								accountDTO.getLevel());
						// A null device id keeps the id already stored, so sendCode and later
						// logins go on sending it.
						if (accountDTO.getDeviceId() != null)
							SharedPreferencesUtils.putStringSP(LoginActivity.this, SharedPreferencesUtils.MS_DEVICEID,
									accountDTO.getDeviceId());
						// This flag makes SplashActivity open MainActivity instead of
						// BoxOpenActivity on the next launch.
						SharedPreferencesUtils.putBoolSP(LoginActivity.this, SharedPreferencesUtils.MS_HASLOGIN, true);

						// The profile counts as complete only with a birthday, a nickname and sex
						// 1 or 2; for example sex 0 or 3 sends the user to
						// FinishPersonalInfoActivity.
						if (accountDTO.getBirthday() != null && accountDTO.getNickName() != null
								&& accountDTO.getSex() >= 1 && accountDTO.getSex() <= 2) {
							// When reached from BoxOpenActivity this screen also starts
							// MainActivity; in every complete case result 1 goes back to the
							// caller, the same code onActivityResult treats as done.
							if ("BoxOpenActivity".equals(preActivity)) {
								PageChangeUtils.startActivityWithParams(LoginActivity.this, MainActivity.class);
							}
							LoginActivity.this.setResult(1);
							LoginActivity.this.finish();
						} else {
							// profile incomplete: ask the user to finish it
							Intent intent = new Intent(LoginActivity.this, FinishPersonalInfoActivity.class);
							intent.putExtra("sourceActivity", preActivity);
							startActivityForResult(intent, 0);
							finish();
						}
					}
				} else {
					showToast(accountResponse.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						removeProgressDialog();
					}
				});
				showToast(strMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from a screen started for a result closes this one too, matching the 1
		// that login sets on success.
		if (resultCode == 1) {
			finish();
		}
	}
}
