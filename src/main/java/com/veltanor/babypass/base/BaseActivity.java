/*
 * Common base for the app's screens: it builds a title bar above a content frame in code, loads a
 * screen's layout into that frame and fills annotated fields with views from it. A subclass must
 * call super.onCreate before setAbContentView or any title setter, because all of those views are
 * created there. Each screen joins a static list shared by every screen and leaves it in
 * onDestroy, which lets killAllActivity finish them all. It also keeps one reusable progress
 * dialog per screen plus helpers for toasts and dp sizes.
 */
package com.veltanor.babypass.base;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.babypass.base.annotation.view.ViewInject;

/**
 * 所有界面的父类：标题栏、内容区、控件注入、进度框和打开的界面列表
 */
public class BaseActivity extends FragmentActivity {
	/** 偏好设置文件名 */
	private static final String PREFS_NAME = "babypass";
	/** showDialog(0) 显示的进度框 */
	protected static final int DIALOG_PROGRESS = 0;
	/** 标题栏高度（dp） */
	private static final int TITLE_HEIGHT_DP = 48;

	/** 打开的界面 */
	private static final List<BaseActivity> activityList = new ArrayList<BaseActivity>();

	/** 应用的偏好设置 */
	public SharedPreferences abSharedPreferences;

	private RelativeLayout titleLayout;
	private ImageView logoView;
	private TextView titleTextView;
	private LinearLayout rightLayout;
	private FrameLayout contentLayout;
	/**
	 * Created lazily by showProgressDialog and then reused, so repeated calls never stack dialogs.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		titleLayout = new RelativeLayout(this);
		titleLayout.setBackgroundColor(Color.WHITE);
		// The bar's height is 48 dp turned into pixels by dip.
		rootLayout.addView(titleLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip(TITLE_HEIGHT_DP)));

		logoView = new ImageView(this);
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logoView.setPadding(dip(10), 0, dip(10), 0);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(logoView, logoParams);

		titleTextView = new TextView(this);
		titleTextView.setTextColor(Color.DKGRAY);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setSingleLine(true);
		titleTextView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(titleTextView, titleParams);

		rightLayout = new LinearLayout(this);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(rightLayout, rightParams);

		contentLayout = new FrameLayout(this);
		// Height 0 with weight 1 makes the content frame take all the height left below the title
		// bar.
		rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(rootLayout);

		// The list keeps this screen referenced until onDestroy removes it.
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first stops a showing dialog from outliving the screen's window.
		removeProgressDialog();
		activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 把布局放入内容区，并注入 @ViewInject 标注的控件
	 */
	public void setAbContentView(int layoutResID) {
		// Clearing first means a second call replaces the layout instead of stacking a second one
		// under it.
		contentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentLayout, true);
		// Injection must follow the inflate, because findViewById only finds views already
		// attached to the screen.
		injectViews();
	}

	private void injectViews() {
		// getDeclaredFields sees only fields declared on the runtime class itself, so annotated
		// fields in an intermediate superclass are not injected.
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			// An id that is not in the layout sets the field to null, and no click listener is
			// attached for it.
			View view = findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot inject " + field.getName(), e);
			}
			// The default empty click name means no listener is attached.
			if (view != null && inject.click().length() > 0) {
				view.setOnClickListener(new InjectedClickListener(inject.click()));
			}
		}
	}

	/**
	 * 点击时调用界面中名为 methodName、参数为 View 的 public 方法
	 */
	private class InjectedClickListener implements View.OnClickListener {
		private final Method method;

		/**
		 * The method is looked up once, so a missing or non-public handler fails inside
		 * setAbContentView rather than on the first tap; getMethod also finds inherited public
		 * methods.
		 */
		InjectedClickListener(String methodName) {
			try {
				method = BaseActivity.this.getClass().getMethod(methodName, View.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("no public method " + methodName + "(View)", e);
			}
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(BaseActivity.this, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so a handler's own RuntimeException or Error
				// surfaces with its own type; only checked exceptions are wrapped in
				// IllegalStateException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}

	public void setTitleText(int resId) {
		titleTextView.setText(resId);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setTitleLayoutBackground(int resId) {
		titleLayout.setBackgroundResource(resId);
	}

	/**
	 * 标题栏的可见性（View.VISIBLE / View.GONE）
	 */
	public void setTitleLayoutVisibility(int visibility) {
		titleLayout.setVisibility(visibility);
	}

	/**
	 * 标题文字的外边距
	 */
	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		// The cast holds because onCreate added the title view to a RelativeLayout; the margins
		// are in pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		titleTextView.setLayoutParams(params);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
	}

	public void setLogoBackOnClickListener(View.OnClickListener listener) {
		logoView.setOnClickListener(listener);
	}

	/**
	 * 标题栏右侧的布局
	 */
	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = newProgressDialog();
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void removeProgressDialog() {
		// Does nothing when no dialog was ever made or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * showDialog(0) 显示进度框
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Builds a separate dialog for the deprecated showDialog path, so removeProgressDialog
		// never dismisses it.
		if (id == DIALOG_PROGRESS) {
			return newProgressDialog();
		}
		return super.onCreateDialog(id);
	}

	private ProgressDialog newProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		return dialog;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭所有打开的界面
	 */
	public void killAllActivity() {
		// Iterates over a copy because finishing a screen leads to onDestroy removing it from
		// activityList, which must not happen to the list being looped over.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activityList)) {
			activity.finish();
		}
	}

	/**
	 * 主界面的 ViewPager，这里没有
	 */
	public ViewPager getmTabPager() {
		return null;
	}

	private int dip(int value) {
		// Rounds to the nearest pixel: at density 1.5, 48 dp gives 48 × 1.5 + 0.5 = 72.5, cut to
		// 72, and 10 dp gives 15.5, cut to 15.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
