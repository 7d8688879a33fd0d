/*
 * Builds the "my" screen: profile header, membership expiry, FAQ, profile-edit and product
 * entries, and the login and logout buttons. onCreateView wires the views in initView, keeps the
 * host MainActivity and calls checkLogin, which reads shared preferences and switches which views
 * show. The click handlers read the hasLogin field that checkLogin last stored, and send
 * logged-out users to LoginActivity instead of the profile or product pages. Logging out clears
 * the login flag, public key and user id, then reruns checkLogin so the screen switches at once.
 */
package com.veltanor.babypass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.launch.FinishPersonalInfoActivity;
import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.activity.pay.ProductListActivity;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.DisplayUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

import java.util.Date;

public class SettingFragment extends Fragment {
	public MainActivity activity;
	private TextView  phoneNo;
	private TextView nickName;
	private ImageView headImg, sexImg;
	private Button logout, login;
	private View 
				layoutSexName,
				layoutClickChangeInfo,
				layoutFaq,
				layoutProduct;
	private TextView toTV,buyProductTV;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_my, container, false);
		initView(view);
		// initView runs before this assignment, but its logout listener reads activity only when
		// clicked, by which time it is set.
		activity = (MainActivity) inflater.getContext();
		checkLogin();
		
		layoutFaq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, UtilWebActivity.class);
				intent.putExtra("url", "http://www.faq.example/?p=273");
				intent.putExtra("title", "FAQ");
				activity.startActivity(intent);
			}
		});
		
		layoutClickChangeInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hasLogin is the value from the latest checkLogin, not a fresh preference read,
				// so checkLogin must be rerun after the login state changes elsewhere.
				if(hasLogin)
					PageChangeUtils.startActivityForResultWithParams(activity, FinishPersonalInfoActivity.class);
				else
					PageChangeUtils.startActivityWithParams(activity, LoginActivity.class);
			}
		});
		
		layoutProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasLogin)
					PageChangeUtils.startActivityForResultWithParams(activity, ProductListActivity.class);
				else
					PageChangeUtils.startActivityWithParams(activity, LoginActivity.class);
			}
		});
		return view;
	}

	public MainActivity getMainActivity() {
		return activity;
	}

	public void setMainActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		phoneNo = (TextView) view.findViewById(R.id.txt_drawer_mobile);
		nickName = (TextView) view.findViewById(R.id.txt_drawer_nickname);
		toTV = (TextView) view.findViewById(R.id.product_to);
		buyProductTV = (TextView) view.findViewById(R.id.product_buy_tv);
		
		headImg = (ImageView) view.findViewById(R.id.img_drawer_head);
		sexImg = (ImageView) view.findViewById(R.id.sex_img);
		
		logout = (Button) view.findViewById(R.id.logout_btn);
		login = (Button) view.findViewById(R.id.btn_drawer_login);
		
		layoutSexName = view.findViewById(R.id.layout_sex_name);
		layoutClickChangeInfo = view.findViewById(R.id.layout_clickChangeInfo);
		layoutFaq = view.findViewById(R.id.layout_drawer_faq);
		layoutProduct = view.findViewById(R.id.layout_product);
		
		DisplayUtils.enlargeClickArea(logout, 50);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three keys are cleared before checkLogin reads the preferences, so the
				// screen redraws in the logged-out state.
				SharedPreferencesUtils.putBoolSP(activity, SharedPreferencesUtils.MS_HASLOGIN, false);
				SharedPreferencesUtils.removeSP(activity, SharedPreferencesUtils.MS_PUBLICKEY);
				SharedPreferencesUtils.removeSP(activity, SharedPreferencesUtils.MS_USERID);
				checkLogin();
			}
		});
	}
	
	/**
	 * Cached login flag, written only by checkLogin and read by the click listeners and
	 * isHasLogin.
	 */
	private boolean hasLogin;
	
	public boolean isHasLogin() {
		return hasLogin;
	}
	
	/**
	 * 检测是否登陆
	 */
	public void checkLogin() {
		// Makes no changes while activity is still null.
		if(activity != null){
			hasLogin = SharedPreferencesUtils.getBoolSP(activity, SharedPreferencesUtils.MS_HASLOGIN, false);
			
			int loggedInVisibility = hasLogin ? View.VISIBLE : View.GONE;
			int loggedOutVisibility = !hasLogin ? View.VISIBLE : View.GONE;
			
			logout.setVisibility(loggedInVisibility);
			phoneNo.setVisibility(loggedInVisibility);
			layoutSexName.setVisibility(loggedInVisibility);
			login.setVisibility(loggedOutVisibility);
			
			if (hasLogin) {
				phoneNo.setText(activity.getResources().getString(R.string.phone_no_pre)+
						SharedPreferencesUtils.getStringSP(activity, SharedPreferencesUtils.MS_MOBILENO, ""));
				// A missing sex value defaults to 1; 1 shows the boy and male images, and any
				// other number shows the girl and female ones.
				int sex = SharedPreferencesUtils.getIntSP(activity, SharedPreferencesUtils.MS_SEX, 1);
				
				headImg.setImageResource(sex == 1 ? R.drawable.wode_boy: R.drawable.wode_girl);
				sexImg.setImageResource(sex == 1 ? R.drawable.male: R.drawable.female);
				
				String name = SharedPreferencesUtils.getStringSP(activity, SharedPreferencesUtils.MS_NICKNAME, "");
				// A null or empty nickname shows the nick_name_default string.
				if(name != null && name.length() > 0)
					nickName.setText(name);
				else nickName.setText(activity.getResources().getString(R.string.nick_name_default));
				
				
				String strToDate = SharedPreferencesUtils.getStringSP(activity, SharedPreferencesUtils.MS_TO, null);
				Date toDate = null;
				// The expiry is tried as yyyy.MM.dd first, then as yyyy-MM-dd; if both fail,
				// toDate stays null.
				if(strToDate != null){
					toDate = DateUtil.getDateByFormat(strToDate, "yyyy.MM.dd");
					if(toDate == null)
						toDate = DateUtil.getDateByFormat(strToDate, "yyyy-MM-dd");
				}
				// Both patterns are ten characters long, so any longer stored value is cut to its
				// first ten for display.
				if(strToDate != null && strToDate.length() >= 10) strToDate = strToDate.substring(0, 10);
				// A missing, unparsable or already passed expiry shows the buy_member text and
				// hides the buy-product link. Only a future date shows the date_to_pre text
				// followed by the date, along with the buy_product link.
				if(strToDate == null || toDate == null || toDate.getTime() <= System.currentTimeMillis()){
					toTV.setText(activity.getResources().getString(R.string.buy_member));
					buyProductTV.setVisibility(View.GONE);
				}
				else{
					toTV.setText(activity.getResources().getString(R.string.date_to_pre)+strToDate);
					buyProductTV.setText(activity.getResources().getString(R.string.buy_product));
					buyProductTV.setVisibility(View.VISIBLE);
				}
			} else {
				headImg.setImageResource(R.drawable.wode_default);
				toTV.setText(activity.getResources().getString(R.string.buy_member));
				// This listener is attached again each time the logged-out branch runs, and each
				// call replaces the previous one.
				login.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PageChangeUtils.startActivityWithParams(activity, LoginActivity.class);
					}
				});
				buyProductTV.setVisibility(View.GONE);
			}
		}
	}
}
