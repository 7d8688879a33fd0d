/*
 * Opens SearchActivity with the stub's hot words and checks each way into ShopListActivity: a
 * hot-word button, typed text sent with the editor's go action, and a category button. Each path
 * passes its choice as an extra. Eight fixed button ids show the words in list order. With no
 * words, the buttons and their label are hidden; with the server unreachable, a dialog is shown
 * and then closed.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.veltanor.babypass.activity.firstpage.SearchActivity;
import com.veltanor.babypass.activity.firstpage.ShopListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Search by hot word, typed keyword or category. */
public class SearchTest extends AppTest {
	private final int[] keys = {R.id.btn_key1, R.id.btn_key2, R.id.btn_key3, R.id.btn_key4, R.id.btn_key5,
			R.id.btn_key6, R.id.btn_key7, R.id.btn_key8};

	@Test
	public void wordTypedTextOrCategoryOpensShopList() {
		// Two words are appended after the stub's existing ones, which begin with 游泳 and 英语, as
		// the checks below rely on.
		java.util.Collections.addAll(stub.hotwords, "钢琴", "书法");
		SearchActivity search = start(SearchActivity.class, new Intent());
		// Waiting on the first button's text ensures the word list has arrived before all eight
		// buttons are compared with it.
		await(() -> ((Button) search.findViewById(R.id.btn_key1)).getText().equals("游泳"));
		for (int i = 0; i < 8; i++) {
			Button key = search.findViewById(keys[i]);
			assertEquals(View.VISIBLE, key.getVisibility());
			assertEquals(stub.hotwords.get(i), key.getText().toString());
		}
		assertEquals(View.VISIBLE, search.findViewById(R.id.keyword).getVisibility());

		search.findViewById(R.id.btn_key2).performClick();
		assertEquals("英语", started(search, ShopListActivity.class).getStringExtra("keyword"));
		EditText text = search.findViewById(R.id.search_text);
		text.setText("轮滑课");
		text.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("轮滑课", started(search, ShopListActivity.class).getStringExtra("keyword"));
		click(search, R.string.category_4);
		// The category goes as a string extra, 4 for category_4.
		assertEquals("4", started(search, ShopListActivity.class).getStringExtra("category"));
	}

	@Test
	public void noHotWordsHidesLabel() {
		stub.hotwords.clear();
		SearchActivity search = start(SearchActivity.class, new Intent());
		// With an empty list, the label's hidden state is awaited, and the first button is then
		// hidden too.
		await(() -> search.findViewById(R.id.keyword).getVisibility() == View.GONE);
		assertEquals(View.GONE, search.findViewById(R.id.btn_key1).getVisibility());

		reach(false);
		start(SearchActivity.class, new Intent());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
