/*
 * Shows a search screen that loads hot keywords from the server and opens ShopListActivity for a
 * typed keyword, a tapped keyword button or a tapped category. onCreate starts the keyword
 * request. On success that request fills the keywords list and reveals up to eight buttons, and
 * keywordClick later reads the same list by button tag. Every launch uses startActivityForResult,
 * and onActivityResult uses the returned code to decide whether this screen stays open or closes
 * too.
 */
package com.veltanor.babypass.activity.firstpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.response.KeywordResponse;
import com.veltanor.babypass.util.DisplayUtils;

import java.util.List;

public class SearchActivity extends BaseActivity {
	
	/**
	 * Set only when the hot-keyword response has code 200; keywordClick indexes into it by
	 * position.
	 */
	private List<String> keywords;						//keywords
	
	@ViewInject(id = R.id.keyword)
	private TextView keywordLabel;
	@ViewInject(id = R.id.search_text)
	private EditText searchText;
	
	@ViewInject(id = R.id.btn_key1)
	private Button btnKey1;
	
	@ViewInject(id = R.id.btn_key2)
	private Button btnKey2;
	
	@ViewInject(id = R.id.btn_key3)
	private Button btnKey3;
	
	@ViewInject(id = R.id.btn_key4)
	private Button btnKey4;
	
	@ViewInject(id = R.id.btn_key5)
	private Button btnKey5;
	
	@ViewInject(id = R.id.btn_key6)
	private Button btnKey6;
	
	@ViewInject(id = R.id.btn_key7)
	private Button btnKey7;
	
	@ViewInject(id = R.id.btn_key8)
	private Button btnKey8;
	
	@ViewInject(id = R.id.btn_back)
	private Button btnBack;
	
	 private Gson gson = new Gson ();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.fragment_search);
		setTitleLayoutVisibility(View.GONE);
		reqKeywords();
		
		DisplayUtils.enlargeClickArea(btnBack, 20);
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's go, next or done action, or a hardware Enter key, each counts as
				// submitting the search. Returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT 
						|| actionId == EditorInfo.IME_ACTION_DONE 
						|| (event != null 
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					
					Intent intent = new Intent(SearchActivity.this,
							ShopListActivity.class);
					// The raw text is passed as typed, empty or not; ShopListActivity URL-encodes
					// it before putting it into the page address.
					intent.putExtra("keyword", searchText.getText().toString());
					SearchActivity.this.startActivityForResult(intent, 0);
					handled = true;
				}
				return handled;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before finishing so the caller receives 1; ShopListActivity
		// returns 0 from its own back action instead.
		setResult(1);
		super.onBackPressed();
		finish();
	}
	
	public void backSelect(View view){
		onBackPressed();
	}
	
	/**
	 * Requests the hot keywords with no parameters; the progress dialog shown here is removed by
	 * both the success and failure callbacks.
	 */
	private void reqKeywords() {
		// 组装请求参数
		AjaxParams params = new AjaxParams();

		BaseHttp baseHttp = new BaseHttp();
		showProgressDialog();
		
		baseHttp.get("http://www.app-server.example/babypass-server/common/getHotwords", params,
				new AjaxCallBack<String>() {
					
					@Override
					public void onLoading(long count, long current) {
						
					}

					@Override
					public void onSuccess(String t) {
						SearchActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								removeProgressDialog ();
							}
						});
						

						KeywordResponse keywordResponse = gson.fromJson(t,
								KeywordResponse.class);
						// Only code 200 fills the keyword buttons; any other code shows the
						// server's message and leaves the buttons untouched.
						if (keywordResponse.getCode() == 200) {

							keywords = keywordResponse.getData();
							initKeywordView ();

						} else {
							showToast(keywordResponse.getMsg());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						removeProgressDialog();
						showToast(strMsg);
					}

				});
	}
	
	private void initKeywordView () {
		
		final int keySize = keywords.size ();
		
		// The cases fall through on purpose. With 5 keywords the switch enters case 5 and runs
		// down to case 1, filling buttons 5,4,3,2,1 from indices 4 to 0. More than eight keywords
		// are capped at eight, and an empty list reaches default, which hides the keyword label.
		switch(Math.min(keySize, 8)) {
			case 8:
				initKeywordBtn(btnKey8,keywords.get(7));
			case 7:
				initKeywordBtn(btnKey7,keywords.get(6));
			case 6:
				initKeywordBtn(btnKey6,keywords.get(5));
			case 5:
				initKeywordBtn(btnKey5,keywords.get(4));
			case 4:
				initKeywordBtn(btnKey4,keywords.get(3));
			case 3:
				initKeywordBtn(btnKey3,keywords.get(2));
			case 2:
				initKeywordBtn(btnKey2,keywords.get(1));
			case 1:
				initKeywordBtn(btnKey1,keywords.get(0));
				break;
			default:
				keywordLabel.setVisibility(View.GONE);						
		}
		
	}
	
	private void initKeywordBtn (Button btn, String keyword) {
		
		btn.setVisibility(View.VISIBLE);
		btn.setText(keyword);
	}
	
	/*关键词点击事件*/
	public void keywordClick(View view) {
		
		// The tag is parsed as a 1-based position string, so tag "3" selects keywords.get(2).
		String index = (String) view.getTag ();
		
		String keyword = keywords.get(Integer.parseInt(index)-1);		
		Intent intent = new Intent(SearchActivity.this,
				ShopListActivity.class);
		intent.putExtra("keyword",keyword);
		SearchActivity.this.startActivityForResult(intent, 0);
	}

	
	/*类别选择*/
	public void categorySel(View view) {
		String categoryId = (String) view.getTag();
		Intent intent = new Intent(SearchActivity.this,
				ShopListActivity.class);
		// Marking the source makes ShopListActivity start a fresh search screen when its search
		// field gains focus, rather than returning a result here.
		intent.putExtra("preActivity", "SearchActivity");
		intent.putExtra("category",categoryId);
		SearchActivity.this.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// ShopListActivity returns 1 when its search field is focused and it was not launched with
		// a known preActivity, so this screen stays and clicks its search field. Its back action
		// returns 0, and a finish without a result gives RESULT_CANCELED (0), so in both cases
		// this screen closes too.
		if (resultCode == 1) {
			searchText.performClick();
		} else {
			finish();
		}
		
	}
}
