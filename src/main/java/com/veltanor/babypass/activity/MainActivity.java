/*
 * Hosts the app's four-page main screen: a ViewPager holding home, course, orders and settings
 * fragments, with four bottom tab images kept in step with the selected page. Tab clicks only move
 * the pager, and MyOnPageChangeListener then updates the tab highlight, the title bar and the
 * right-hand buttons for the new page. Each fragment keeps its own view of whether the user is
 * logged in. onResume, page changes and the login result compare that view with the stored login
 * flag, so only fragments that are out of date are refreshed. Filter choices returned from another
 * activity are pushed into the course fragment, and back presses go through a two-press exit
 * check.
 */
package com.veltanor.babypass.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.adapter.MainFragmentPagerAdapter;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.fragment.CourseFragment;
import com.veltanor.babypass.fragment.MainPageFragment;
import com.veltanor.babypass.fragment.OrdersFragment;
import com.veltanor.babypass.fragment.SettingFragment;
import com.veltanor.babypass.imageloader.ImageLoader;
import com.veltanor.babypass.util.DeviceUtils;
import com.veltanor.babypass.util.DisplayUtils;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;
import com.veltanor.babypass.util.ViewUtil;
import com.veltanor.babypass.util.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	private static final String TAG=MainActivity.class.getSimpleName();
	private static final String TAG_PRE="["+TAG+"] ";

	private boolean needUpdateMessage = false;

	public boolean isNeedUpdateMessage() {
		return needUpdateMessage;
	}

	private ViewPager mTabPager;// 页卡内容
	private ImageView mTab1, mTab2, mTab3, mTab4;// 4个Tab页面
	private int  four;
	private int currIndex = 0;// 当前页卡编号

	private MainPageFragment mainPageFragment;// 主页面板
	private SettingFragment settingFragment;// 我的面板
	private CourseFragment courseFragment;// 课程面板
	private OrdersFragment ordersFragment;// 订单面板
	private List<String> fragmentList = null;
	private ArrayList<Fragment> pagerItemList = null;

	private ImageView mySpotImgView;
	private int accountId; // 登录用户的accountId
	private String mobileNo;
	private RelativeLayout btnExchange;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static, so the pending-exit flag is shared by every instance; the first back press sets it
	 * and a timer clears it after two seconds.
	 */
	private static Boolean isExit = false;
	/**
	 * Compared against the result code, not the request code, in onActivityResult; a result of 1
	 * triggers the login refresh.
	 */
	private static final int RESULT_LOGIN = 1;

	/**
	 * Result code that carries filter choices back to the course page.
	 */
	private static final int RESULT_FILTER = 2;

	Timer timer = new Timer();

	@Override
	public ViewPager getmTabPager() {
		return mTabPager;
	}

	public void setmTabPager(ViewPager mTabPager) {
		this.mTabPager = mTabPager;
	}



	public ArrayList<Fragment> getPagerItemList() {
		return pagerItemList;
	}

	public void setPagerItemList(ArrayList<Fragment> pagerItemList) {
		this.pagerItemList = pagerItemList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_main);
		setTitleLayoutBackground(R.drawable.header_bg);
		// Stays 0 when the launching intent has no extras; a value of 6 opens the orders page once
		// the pager is set up.
		int type=0;
		if( getIntent()!=null && getIntent().getExtras()!=null)
		{
			type= getIntent().getExtras().getInt("type");
		}

		mTabPager = (ViewPager)findViewById(R.id.vPager);
		// Returning false leaves the touch unconsumed, so the pager still handles swipes normally.
		mTabPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 4个tab的初始化

		mTab1 = (ImageView) findViewById(R.id.img_mainTab_home);
		
		mTab2 = (ImageView) findViewById(R.id.img_mainTab_course);
		mTab3 = (ImageView) findViewById(R.id.img_mainTab_order);
		mTab4 = (ImageView) findViewById(R.id.img_mainTab_my);
		mySpotImgView = (ImageView) findViewById(R.id.img_my_red_spot);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Must run after the tab views are looked up, because initFragments reads and sets their
		// selected state.
		initFragments(savedInstanceState);
		// Index 2 is the orders fragment, given the order in which initFragments adds pages.
		if(type ==6 ){
			mTabPager.setCurrentItem(2);
		}
	}
	

	public void initFragments(Bundle savedInstanceState)
	{
		mainPageFragment = new MainPageFragment();// 主页面板
		settingFragment = new SettingFragment();// 我的面板
		courseFragment = new CourseFragment();// 课程面板
		ordersFragment = new OrdersFragment();// 订单面板
		// List order fixes the page indices: 0 home, 1 course, 2 orders, 3 settings. The tab click
		// handlers, onPageSelected and setAbActivityTitle all rely on this order.
		pagerItemList = new ArrayList<Fragment>();
		pagerItemList.add(mainPageFragment);
		pagerItemList.add(courseFragment);
		pagerItemList.add(ordersFragment);
		pagerItemList.add(settingFragment);
		FragmentManager mFragmentManager = getSupportFragmentManager(); 
		MainFragmentPagerAdapter mFragmentPagerAdapter = new MainFragmentPagerAdapter(mFragmentManager,mTabPager,pagerItemList);
		mTabPager.setAdapter(mFragmentPagerAdapter);
		
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// On the first build no tab is selected, so home is highlighted; when onResume rebuilds,
		// an existing highlight on another tab is kept.
		if(mTab2.isSelected() == false && mTab3.isSelected() == false && mTab4.isSelected() == false)
		{
			mTab1.setSelected(true);
		}else
			mTab1.setSelected(false);
		// Home is the first page and shows no title bar, matching case 0 of onPageSelected.
		this.setTitleLayoutVisibility(View.GONE);
		mTab2.setSelected(mTab2.isSelected());
		mTab3.setSelected(mTab3.isSelected());
		mTab4.setSelected(mTab4.isSelected());
	}
	@Override
	public void onResume() {
		super.onResume();
		// If any fragment lacks its activity reference, all four fragments and the adapter are
		// created anew.
		if( mainPageFragment.getMainActivity() ==null||courseFragment.getMainActivity()==null||ordersFragment.getMainActivity()==null||settingFragment.getMainActivity()==null)
		{
			initFragments(null);
		}
		// Image loading is set up here whenever the loader reports it is not initialized, so
		// returning to this screen restores it.
		if (!ImageLoader.getInstance().isInited()) {
			DeviceUtils.initImageLoader(this);
		}
		// The stored login flag defaults to false. Each fragment is refreshed only when its own
		// flag differs, so resuming without a login change reloads nothing.
		boolean hasLogin = SharedPreferencesUtils.getBoolSP(this, SharedPreferencesUtils.MS_HASLOGIN, false);
		if(hasLogin != settingFragment.isHasLogin() ){
			settingFragment.checkLogin();
		}
		// Called on every resume, whatever the login state.
		mainPageFragment.onFragmentResume();
		if(hasLogin != mainPageFragment.isHasLogin()  )
		{
				mainPageFragment.updateWebview();
		}
		if(hasLogin != courseFragment.isHasLogin() ){
			courseFragment.updateWebview();
		}
		if(hasLogin != ordersFragment.isHasLogin() ){
			ordersFragment.updateView();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	 

	@Override
    public void onBackPressed() {
		// Reads the flag before exitBy2Click flips it. On the first press it is false, so only the
		// toast appears. On a second press within two seconds it is true: exitBy2Click calls
		// killAllActivity and the default back handling also runs.
		boolean exiting = isExit;
		exitBy2Click();
		if (exiting) {
			super.onBackPressed();
		}
    }

	/**
	 * setCurrentitem方法切换页面时触发
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}


		@Override
		public void onPageSelected(int position) {
			// Page 0 leaves the title text unchanged; other pages set their title before the title
			// bar is shown.
			setAbActivityTitle(position);
			mTab1.setSelected(false);
			mTab2.setSelected(false);
			mTab3.setSelected(false);
			mTab4.setSelected(false);
			// Removes buttons added for the course page so they do not carry over to other pages;
			// the course case adds a fresh filter button each time it is selected.
			clearRightView();
			boolean hasLogin = SharedPreferencesUtils.getBoolSP(MainActivity.this, SharedPreferencesUtils.MS_HASLOGIN, false);
			
			switch (position) {
			case 0:{
				if(hasLogin != mainPageFragment.isHasLogin() ){
					mainPageFragment.updateWebview();
				}
				setTitleLayoutVisibility(View.GONE);
				mTab1.setSelected(true);
				break;
			}
			case 1:{
				if(hasLogin != courseFragment.isHasLogin() ){
					courseFragment.updateWebview();
				}
				setTitleLayoutVisibility(View.VISIBLE);
				mTab2.setSelected(true);
				
				Button filterBtn = new Button(MainActivity.this);
				filterBtn.setText(getResources().getText(R.string.filter));
				filterBtn.setTextSize(14f);
				filterBtn.setTextColor(getResources().getColor(R.color.maintabred));
				filterBtn.setBackground(getResources().getDrawable(R.color.transparent));
				filterBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_filter),null,null,null);
				addRightView(filterBtn);
				// Widens the touch area of the small filter button, using an extent of 50.
				DisplayUtils.enlargeClickArea(filterBtn, 50);

				filterBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// The result of this launch comes back through onActivityResult with the
						// filter result code.
						PageChangeUtils.startActivityForResultWithParams(MainActivity.this,FilterActivity.class);
					}

				});

                // Forces a measure pass so the right layout's width is known before layout
                // happens.
                ViewUtil.measureView(getRightLayout());

				// 标题向右偏移右侧按钮的宽度，使标题保持居中
				int paddingLeft = getRightLayout().getMeasuredWidth();
				setTitleTextMargin(paddingLeft, 0, 0, 0);

				break;
			}
			case 2:{
				if(hasLogin != ordersFragment.isHasLogin() ){
					ordersFragment.updateView();
				}
				setTitleLayoutVisibility(View.VISIBLE);
				// Resets the offset applied on the course page; without this the title would stay
				// shifted.
				setTitleTextMargin(0, 0, 0, 0);
				mTab3.setSelected(true);
				// Runs on every visit to the orders page, even right after the refresh above.
				ordersFragment.updateView();
				break;
			}
			case 3:{
				if(hasLogin != settingFragment.isHasLogin() ){
					settingFragment.checkLogin();
				}
				setTitleLayoutVisibility(View.VISIBLE);
				setTitleTextMargin(0, 0, 0, 0);
				mTab4.setSelected(true);
				break;
			}
			default:{
				break;
			}
			}
			// Records the last selected page.
			currIndex = position;
		}
	}

	public void loginClick(View view) {
		PageChangeUtils.startActivityWithParams(MainActivity.this,
				LoginActivity.class);

	}

	/**
	 * 底部Tab的点击事件。
	 */

	public void tabHomeClick(View view) {
			// Each tab click logs a bottom-button analytics event with the tab's label and moves
			// the pager; the page listener handles the visual switch.
			NetUtils.umengSelfEvent(MainActivity.this,  "app_buttom_button", "first");
			mTabPager.setCurrentItem(0);

	}
	public void tabCourseClick(View view) {
			mTabPager.setCurrentItem(1);
			NetUtils.umengSelfEvent(MainActivity.this,  "app_buttom_button", "course");

	}

	public void tabOrderClick(View view) {
			mTabPager.setCurrentItem(2);
			NetUtils.umengSelfEvent(MainActivity.this,  "app_buttom_button", "order");

	}

	public void tabMyClick(View view) {
			mTabPager.setCurrentItem(3);
			NetUtils.umengSelfEvent(MainActivity.this,  "app_buttom_button", "my");

	}

	public CourseFragment getCourseFragment() {
		return courseFragment;
	}

	public void setCourseFragment(CourseFragment courseFragment) {
		this.courseFragment = courseFragment;
	}
	public void setAbActivityTitle(int pagePosition) {

           int titleResId;
			// Position 0 is the home page, whose title bar is hidden; positions past 3 fall back
			// to the settings title.
			if(pagePosition ==0 ){
				// 首页不显示标题栏，不设置标题
				return;
			}else if(pagePosition ==1){
					titleResId = R.string.course_title;
			}else if(pagePosition ==2){
					titleResId = R.string.order_title;
			}else if(pagePosition ==3) {
				titleResId = R.string.my_title;
			}else{
				titleResId = R.string.my_title;
			}
			setTitleText(titleResId);


	}

	public void bindMobile(View view) {
		// The confirm dialog appears only when a mobile number is known; confirming logs an event
		// and closes the dialog.
		if (mobileNo != null && mobileNo.length() > 0) {
			WidgetUtils.confirm(MainActivity.this, "确认要修改绑定手机号？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NetUtils.umengSelfEvent(MainActivity.this, "change_mobile");
							dialog.dismiss();

						}
					}).show();

		}
	}

	public void exchangeClick(View view) {
		// Switches back to the home page.
		mTabPager.setCurrentItem(0);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are consumed here and sent to the two-press exit check without calling
		// the default key handling; all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitBy2Click() {
		// The first press arms the flag and starts a one-shot timer, which runs on its own thread
		// and only resets the flag after 2000 ms.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// A second press within that window closes all activities through the base class.
			killAllActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode only, so any launched activity that returns 1 or 2 triggers these
		// paths, whatever its request code.
		if( resultCode== RESULT_LOGIN){
			//登录后的回调方法
			settingFragment.checkLogin();
			// Also removes focus from the home page's input field after login.
			mainPageFragment.resignETFocus();
		}else if (resultCode== RESULT_FILTER){
			if( data!=null){
				// Missing extras fall back to ages 0 to 8 and a distance of 5; missing string
				// extras become null. The fragment reloads only after all seven values are set.
				int ageHigh = data.getIntExtra("ageHigh",8);
				int ageLow = data.getIntExtra("ageLow",0);
				String categoryIds = data.getStringExtra("categoryIds");
				int distance =data.getIntExtra("distance",5);
				String selDate = data.getStringExtra("selDate");
				String timeStart= data.getStringExtra("timeStart");
				String timeEnd = data.getStringExtra("timeEnd");
				courseFragment.setAgeHigh(ageHigh);
				courseFragment.setAgeLow(ageLow);
				courseFragment.setCategoryIds(categoryIds);
				courseFragment.setDistance(distance);
				courseFragment.setSelDate(selDate);
				courseFragment.setTimeStart(timeStart);
				courseFragment.setTimeEnd(timeEnd);
				courseFragment.updateWebview();
			}
		}
	}
}
