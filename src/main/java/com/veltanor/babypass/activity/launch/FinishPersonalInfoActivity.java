/*
 * Lets the user edit nickname, sex and birthday, saves them to the server and then to shared
 * preferences. onCreate picks a first-time or standard layout from the sourceActivity extra and
 * prefills the form from stored values. Focusing the birthday field opens a date picker, whose
 * listener writes the chosen date back into the field. submitClick validates the input and calls
 * changeInfo, which sends an encrypted sign string and, on success, stores the values and either
 * enters MainActivity or returns result 1.
 */
package com.veltanor.babypass.activity.launch;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.veltanor.babypass.response.BaseResponse;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.DeviceUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class FinishPersonalInfoActivity extends BaseActivity {

	@ViewInject (id = R.id.input_name)
	private EditText nameField;
	
	@ViewInject (id = R.id.btn_male)
	private Button maleBtn;
	@ViewInject (id = R.id.btn_female)
	private Button femaleBtn;
	@ViewInject (id = R.id.input_age)
	private EditText birthdayField;
	

	private int mDay;
	private int mMonth;
	private int mYear;
	/**
	 * Id of the managed date dialog; showDialog passes it to onCreateDialog.
	 */
	public final int  DATE_DIALOG_ID = 10;
	
	private String strBirthday;
	private String strYear;
	private String strMonth;
	private String strDay;
	private String strName;	
	
	private String sourceActivity;
	
	private static Gson gson = new Gson ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutResId;

		
		// Without extras, sourceActivity stays null and the standard layout with a visible title
		// bar is used.
		if(getIntent().getExtras()!=null) {
			sourceActivity = getIntent().getExtras().getString("sourceActivity");
		}
		
		if("BoxOpenActivity".equals(sourceActivity)) {
			layoutResId = R.layout.activity_setting_personalinfo_firsttime;		
		} else {
			layoutResId = R.layout.activity_setting_personalinfo;
			setTitleText(R.string.finish_personal_info);
			setTitleLayoutVisibility(View.VISIBLE);
			setLogo(R.drawable.back_btn);
			setTitleLayoutBackground(R.drawable.header_bg);
		}
		
		setTitleLayoutVisibility("BoxOpenActivity".equals(sourceActivity)?View.GONE:View.VISIBLE);

		setLogoBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish ();
			}
		});
		
		// The injected views are first used after this call.
		setAbContentView(layoutResId);
		birthdayField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus gain opens the picker and clears any error on the field. The date
				// listener clears focus again, so the next tap refocuses the field and reopens the
				// picker.
				if(hasFocus) {
					
					showDialog(DATE_DIALOG_ID);
					birthdayField.setError(null);
				} 
				
			}
		});
		// With no stored birthday, the field shows 2013-01-01, the same date the picker starts on.
		birthdayField.setText(SharedPreferencesUtils.getStringSP(this,SharedPreferencesUtils.MS_BIRTHDAY,"2013-01-01"));
		
		// Stored sex 1, which is also the default, selects male; any other value, such as 2,
		// selects female.
		int sex = SharedPreferencesUtils.getIntSP(this,SharedPreferencesUtils.MS_SEX,1);
		maleBtn.setSelected(false);//先清除选择状态
		femaleBtn.setSelected(false);
		if (sex == 1) {
			maleBtn.setSelected(true);
		}
		else {
			femaleBtn.setSelected(true);
		}
		String nickName = SharedPreferencesUtils.getStringSP(this,SharedPreferencesUtils.MS_NICKNAME,"");
		nameField.setText(nickName);
		nameField.setSelection(nickName.length());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog mDialog;
		switch (id) {
		case DATE_DIALOG_ID:

			// The picker always opens at 2013-01-01, since its month argument is 0-based. With
			// managed dialogs, this runs only the first time the id is shown.
			mDialog = new DatePickerDialog(this, mDateSetListener, 2013, 0, 1);
			mDialog.show();
			DateUtil.findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());

			mDialog.setTitle(R.string.set_birthday);
			return mDialog;

		default:
			return null;
		}

	}
	
	public void sexSelect(View view) {
		//清除选择状态
		maleBtn.setSelected(false);
		// Both buttons are reset to unselected grey, then the tapped view, which must be a Button,
		// becomes selected and red. changeInfo reads only maleBtn's state.
		maleBtn.setTextColor(getResources().getColor(R.color.selfgreytext));
		femaleBtn.setSelected(false);
		femaleBtn.setTextColor(getResources().getColor(R.color.selfgreytext));
		view.setSelected(true);
		((Button)view).setTextColor(getResources().getColor(R.color.maintabred));
	}
	
	public void submitClick(View view) {
		
		strName = nameField.getText().toString();
		// Nicknames shorter than two characters, such as "A", are rejected before any network
		// check.
		if(strName==null||strName.length() < 2) {
			Toast.makeText(this, "请输入正确的昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!DeviceUtils.isNetworkAvailable (this)) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		changeInfo ();
	}
	
	public void changeInfo() {
		
		int userId = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_USERID, 0);
		int sex;
		
		// 性别，1：男  2：女
		if(maleBtn.isSelected()) {
			sex = 1;
		} else {
			sex = 2;
		}

		strBirthday = birthdayField.getText().toString();
		// All fields and the current time are packed into one query-style string, for example
		// nickName=xy&sex=2&reqTime=...&userId=7&birthDay=2013-01-05. The string is then
		// encrypted, so only userId travels in plain form.
		String sign = String.format("nickName=%s&sex=%d&reqTime=%s&userId=%d&birthDay=%s",
				strName,sex,DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss"),
				userId,strBirthday);
		String enc = SecurityUtils.encryptByPublicKey(sign, this);
		// 组装请求参数
		AjaxParams params = new AjaxParams();
		params.put("userId", userId+"");
		params.put("sign", enc);
		
		// 开始http请求
		BaseHttp baseHttp = new BaseHttp();
		showProgressDialog();

		 baseHttp.post("http://www.app-server.example/babypass-server/user/updateInfo", params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				
			}

			@Override
			public void onSuccess(String t) {
				removeProgressDialog();
				BaseResponse baseResponse = gson.fromJson(t, BaseResponse.class);
				
				// Only code 200 saves the values locally and leaves the screen; other codes show
				// the message and keep the form open for another try.
				if (baseResponse.getCode() == 200) {
					SharedPreferencesUtils.putStringSP(FinishPersonalInfoActivity.this,
							SharedPreferencesUtils.MS_BIRTHDAY, strBirthday);
					SharedPreferencesUtils.putIntSP(FinishPersonalInfoActivity.this,
							SharedPreferencesUtils.MS_SEX, sex);
					SharedPreferencesUtils.putStringSP(FinishPersonalInfoActivity.this,
							SharedPreferencesUtils.MS_NICKNAME, strName);
					// The first-time flow continues to MainActivity; otherwise result 1 tells the
					// caller that the info changed.
					if("BoxOpenActivity".equals(sourceActivity)){
						PageChangeUtils.startActivityWithParams(
								FinishPersonalInfoActivity.this, MainActivity.class);
					} else {
						FinishPersonalInfoActivity.this.setResult(1);
					}
					FinishPersonalInfoActivity.this.finish();
				} else {
					
					showToast(baseResponse.getMsg());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				removeProgressDialog();
				showToast(strMsg);
			}

		});
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			FinishPersonalInfoActivity.this.mYear = year;
			// DatePicker months are 0-based, so January arrives as 0 and is stored as 1.
			FinishPersonalInfoActivity.this.mMonth = monthOfYear + 1;
			FinishPersonalInfoActivity.this.mDay = dayOfMonth;
			strYear = mYear+"";
			
			// Month and day are zero-padded: year 2013, month index 0 and day 5 become 2013-01-05.
			if(mMonth<10) {
				strMonth = "0"+mMonth;
			} else {
				strMonth = mMonth+"";
			}
			
			if(mDay<10) {
				strDay = "0"+mDay;
			} else {
				strDay = mDay+"";
			}
			
			if (birthdayField != null) {
				birthdayField.setText(strYear+"-"+strMonth+"-"+strDay);
				birthdayField.clearFocus();
			}
		}
	};
	
}
