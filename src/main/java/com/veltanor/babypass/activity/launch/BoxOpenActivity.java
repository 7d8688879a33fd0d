/*
 * Entry screen that offers either logging in or skipping straight to the main screen.
 */
package com.veltanor.babypass.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.util.PageChangeUtils;

public class BoxOpenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_box_open);
		setTitleLayoutVisibility(View.GONE);
	}
	
	public void loginClick(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		// Login replaces this screen and tags the launch with its source. Skip starts MainActivity
		// without finishing this activity.
		intent.putExtra("preActivity", "BoxOpenActivity");
		startActivity(intent);
		finish();
	}
	
	public void skipClick(View view) {
		PageChangeUtils.startActivityWithParams(this, MainActivity.class);
	}

	
}
