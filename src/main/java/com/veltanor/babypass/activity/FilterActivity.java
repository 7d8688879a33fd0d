/*
 * Lets the user pick distance, age range, time range, a date and categories, then returns them to
 * the calling activity. onCreate reads saved positions and choices from preferences into fields,
 * builds the date spinner, pushes that state into the widgets and attaches the seek bar listeners.
 * The listeners turn bar positions into the ages and times that are sent. sureOnClick reads the
 * button states, fills a result intent, saves the raw positions and indexes, and finishes.
 */
package com.veltanor.babypass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.veltanor.babypass.R;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.SharedPreferencesUtils;
import com.veltanor.babypass.view.SeekBarPressure;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterActivity extends BaseActivity{
	
	/**
	 * Comma-separated one-digit ids; the default selects all eight categories.
	 */
	private String categoryIds="1,2,3,4,5,6,7,8";
	/**
	 * Null until the spinner reports a selection; an empty string means the whole-week entry.
	 */
	private String selDate ;
	private String timeStart ="9:00:00" ;
	private String timeEnd ="21:00:00" ;
	private List<String>formatDates = new ArrayList<String>();
	/**
	 * Derived values sent in the result; they change only inside the seek bar listeners, so
	 * untouched bars send these defaults.
	 */
	private int ageLow =0,ageHigh=8;
	/**
	 * Raw bar positions on a 0 to 100 scale, and these are what get saved; 8 and 93 map to 9:00
	 * and 21:00 through the time formula.
	 */
	private float ageLowPer=0,ageHighPer=100,timeStartPer=8,timeEndPer=93;
	private int selDateIndex =0,distance = 5;
	@ViewInject(id = R.id.btn_dis1)
	private Button btnDis1;
	@ViewInject(id = R.id.btn_dis2)
	private Button btnDis2;
	@ViewInject(id = R.id.btn_dis3)
	private Button btnDis3;
	@ViewInject(id = R.id.btn_dis4)
	private Button btnDis4;
	@ViewInject(id = R.id.btn_dis5)
	private Button btnDis5;
	
	@ViewInject(id = R.id.seekBar_tg2)
	private SeekBarPressure seekBarAge;
	@ViewInject(id = R.id.seekBar_start_time)
	private SeekBarPressure seekBarTime;
	@ViewInject(id = R.id.btn_category1)
	private Button btnCat1;
	@ViewInject(id = R.id.btn_category2)
	private Button btnCat2;
	@ViewInject(id = R.id.btn_category3)
	private Button btnCat3;
	@ViewInject(id = R.id.btn_category4)
	private Button btnCat4;
	@ViewInject(id = R.id.btn_category5)
	private Button btnCat5;
	@ViewInject(id = R.id.btn_category6)
	private Button btnCat6;
	@ViewInject(id = R.id.btn_category7)
	private Button btnCat7;
	@ViewInject(id = R.id.btn_category8)
	private Button btnCat8;
	@ViewInject(id = R.id.data_spinner)
	private Spinner dateSpinner;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_filter);
 		setTitleLayoutVisibility(View.GONE) ;
 		// Fields must be loaded before loadStoredData copies them into the widgets, and the
 		// spinner needs its adapter before its selection is set.
 		initData();
 		initDataSelSpinner();
 		loadStoredData();
 		initSeekBar();
	}
	
	private void initDataSelSpinner() {
		// getWeekDate also fills formatDates, which the listener below indexes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(FilterActivity.this, R.layout.date_list_item, getWeekDate());
		dateSpinner.setAdapter(adapter);
		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Entry 0 is the whole-week label with no date; entries 1 to 7 line up with
				// formatDates 0 to 6, so position 3 gives the date two days from today.
				if(position == 0){
					selDate = "";
				}else {
					selDate = formatDates.get(position-1);
				}
				// Kept so the same entry can be restored from preferences.
				selDateIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

 
		});
	}

 
	private void initSeekBar() {
		seekBarAge.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
				Log.d("FilterActivity", "progressLow:"+(int)progressLow+" progressHigh:"+(int)progressHigh);
				// Positions 0 to 100 divided by 12.5 give ages 0 to 8, truncated: 50 gives 4, 99
				// gives 7.
				ageLow = (int)(progressLow/12.5);
				ageHigh = (int) (progressHigh/12.5);
				ageLowPer = (float) progressLow;
				ageHighPer = (float) progressHigh;
			}
			
			@Override
			public void onProgressBefore() {
				
			}
			
			@Override
			public void onProgressAfter() {
				
			}
			
			@Override
			public String formatText(double mProgress) {
				int value = (int)(mProgress/12.5);
				return value+"岁";
			}
		});
		
		seekBarTime.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
				Log.d("FilterActivity", "progressLow:"+(int)progressLow+" progressHigh:"+(int)progressHigh);
				// Maps a position to a half-hour count from 16 (8:00) to 44 (22:00); even counts
				// fall on the hour, odd ones add 30 minutes. Example: 55 gives 16+15=31, so
				// 15:30:00.
				timeStart = String.format("%d:%s:00", ((int)(28*progressLow/100)+16)/2,((int)(28*progressLow/100)+16)%2 == 0 ? "00":"30");
				timeEnd = String.format("%d:%s:00",((int)(28*progressHigh/100)+16)/2,((int)(28*progressHigh/100)+16)%2 ==0 ? "00":"30");
				timeStartPer = (float) progressLow;
				timeEndPer = (float) progressHigh;
 
			}
			
			@Override
			public void onProgressBefore() {
				
			}
			
			@Override
			public void onProgressAfter() {
				
			}
			
			@Override
			public String formatText(double mProgress) {
				int value = 16+(int)(28*mProgress/100) ;
				return String.format("%d:%s", value/2,value%2 == 0 ? "00":"30");
			}
		});
	}
 

	private void loadStoredData(){
		// Only the bars move here; ageLow, ageHigh and the times are not recomputed.
		seekBarAge.setProgressHigh(ageHighPer);
		seekBarAge.setProgressLow(ageLowPer);
		seekBarTime.setProgressLow(timeStartPer);
		seekBarTime.setProgressHigh(timeEndPer);
		// Only the five known distances map to a button; any other stored value selects the second
		// button, which sureOnClick then reads as 5.
		switch (distance) {
		case 3:
			distanceClick(btnDis1);
			break;
		case 5:
			distanceClick(btnDis2);
			break;
		case 10:
			distanceClick(btnDis3);
			break;
		case 20:
			distanceClick(btnDis4);
			break;
		case 30:
			distanceClick(btnDis5);
			break;
		default:
			distanceClick(btnDis2);
			break;
		}
		
		
		// Substring tests work because every id is one digit. Buttons 4 to 7 stand for ids 7, 4,
		// 5, 6.
		btnCat1.setSelected(categoryIds.contains("1"));
		btnCat2.setSelected(categoryIds.contains("2"));
		btnCat3.setSelected(categoryIds.contains("3"));
		btnCat4.setSelected(categoryIds.contains("7"));
		btnCat5.setSelected(categoryIds.contains("4"));
		btnCat6.setSelected(categoryIds.contains("5"));
		btnCat7.setSelected(categoryIds.contains("6"));
		btnCat8.setSelected(categoryIds.contains("8"));
		dateSpinner.setSelection(selDateIndex);
	}
	
	public void initData(){
		// Each read falls back to the field's current value, so a first run keeps the defaults
		// above.
		distance = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_FILTER_DISTANCE,distance);
		ageHighPer=SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MAX, ageHighPer);
		ageLowPer = SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MIN, ageLowPer);
		timeEndPer = SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MAX, timeEndPer);
		timeStartPer =SharedPreferencesUtils.getFloatSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MIN, timeStartPer);
		selDateIndex = SharedPreferencesUtils.getIntSP(this, SharedPreferencesUtils.MS_FILTER_DATE, selDateIndex);
		categoryIds = SharedPreferencesUtils.getStringSP(this, SharedPreferencesUtils.MS_FILTER_CATEGORY, categoryIds);
	}
	
	public void backSelect(View view){
		// Leaves without saving or returning the filters.
		onBackPressed();
	}
	
	 
	
	private List<String > getWeekDate() {
		List<String> list = new ArrayList<String>() ;
		list.add( getResources().getString(R.string.one_week) );
 		for (int i=0; i < 7; i ++){
			// Offset is computed in int milliseconds; the largest, 6 days, is 518,400,000 and
			// stays within int range before widening to long.
			long offset = i*24*60*60*1000;
			list.add(DateUtil.stringDateByOffset(offset) );
			// Appends on every call; the single call from initDataSelSpinner keeps seven entries
			// aligned with spinner positions 1 to 7.
			formatDates.add(DateUtil.getStringByFormat(new Date( System.currentTimeMillis() +offset), "yyyy-MM-dd"));
		}
		
		return list;
	}
	
	public void categoryClick(View view){
 		Button btn = (Button) view;
 		// Categories toggle independently, unlike distance.
 		btn.setSelected(!btn.isSelected());
 
	}
	
	public void distanceClick(View view){
		// Clears all five first so exactly one distance button stays selected.
		btnDis1.setSelected(false);
		btnDis2.setSelected(false);
		btnDis3.setSelected(false);
		btnDis4.setSelected(false);
		btnDis5.setSelected(false);
		view.setSelected(true);
	}
	
	public void sureOnClick(View view){
		// If none is selected, distance keeps its loaded value.
		if (btnDis1.isSelected()) {
			distance = 3;
		} else if (btnDis2.isSelected()) {
			distance = 5;
		} else if (btnDis3.isSelected()) {
			distance = 10;
		} else if (btnDis4.isSelected()) {
			distance = 20;
		} else if (btnDis5.isSelected()) {
			distance = 30;
		}
		// Rebuilt in button order, so all selected gives 1,2,3,7,4,5,6,8; none selected gives an
		// empty string, which is saved and clears every category button next time.
		categoryIds ="";
		if(btnCat1.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"1": categoryIds+",1" ;
		}
		if(btnCat2.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"2": categoryIds+",2" ;
		}
		if(btnCat3.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"3": categoryIds+",3" ;
		}
		if(btnCat4.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"7": categoryIds+",7" ;
		}
		if(btnCat5.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"4": categoryIds+",4" ;
		}
		if(btnCat6.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"5": categoryIds+",5" ;
		}
		if(btnCat7.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"6": categoryIds+",6" ;
		}
		if(btnCat8.isSelected()){
			categoryIds =  TextUtils.isEmpty(categoryIds) ? categoryIds+"8": categoryIds+",8" ;
		}
		
		// Derived values go to the caller, while bar positions and indexes go to preferences so
		// the screen reopens as it was left.
		Intent intent = new Intent();
		intent.putExtra("categoryIds", categoryIds);
		intent.putExtra("selDate", selDate);
		intent.putExtra("timeStart", timeStart);
		intent.putExtra("timeEnd", timeEnd);
		intent.putExtra("ageLow", ageLow);
		intent.putExtra("ageHigh", ageHigh);
		intent.putExtra("distance", distance);	
		SharedPreferencesUtils.putIntSP(this, SharedPreferencesUtils.MS_FILTER_DISTANCE, distance);
		SharedPreferencesUtils.putFloatSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MAX, ageHighPer);
		SharedPreferencesUtils.putFloatSP(this, SharedPreferencesUtils.MS_FILTER_AGE_MIN, ageLowPer);
		SharedPreferencesUtils.putFloatSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MAX, timeEndPer);
		SharedPreferencesUtils.putFloatSP(this, SharedPreferencesUtils.MS_FILTER_TIME_MIN, timeStartPer);
		SharedPreferencesUtils.putIntSP(this, SharedPreferencesUtils.MS_FILTER_DATE, selDateIndex);
		SharedPreferencesUtils.putStringSP(this, SharedPreferencesUtils.MS_FILTER_CATEGORY, categoryIds);
 		// The caller receives these extras under result code 2.
 		setResult(2, intent);
		finish();
	}
	
}
