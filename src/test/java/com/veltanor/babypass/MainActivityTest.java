/*
 * Exercises MainActivity's four-page pager. TABS maps a page index to its tab view, and tab()
 * clicks one and checks both the pager position and every tab's selected state. url() and extras()
 * read what a page loaded or what an intent carried, and PagesTest imports them statically. The
 * tests cover the title bar per tab and the double back press. They also cover a FilterActivity
 * result, handed to MainActivity by hand, changing the course page's URL.
 */
package com.veltanor.babypass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.babypass.activity.FilterActivity;
import com.veltanor.babypass.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs, back twice to close, the filter result to the course page. */
public class MainActivityTest extends AppTest {
	/**
	 * Index order matches the pager pages: the titles array and the tests' use of tab(main, 1) for
	 * the course page rely on it.
	 */
	static final int[] TABS = {R.id.img_mainTab_home, R.id.img_mainTab_course, R.id.img_mainTab_order, R.id.img_mainTab_my};

	/** The URL page i's WebView loaded last. */
	static String url(MainActivity main, int i) {
		// Finds the WebView inside the fragment's view, so that view must already exist; the
		// shadow reports the last URL the WebView was given.
		return shadowOf((WebView) main.getPagerItemList().get(i).getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The extras named in keys, each followed by a space. */
	static String extras(Intent intent, String keys) {
		// For keys "url title" with extras url=u and title=t, the result is "u t " with a trailing
		// space; a key with no extra appears as "null".
		String s = "";
		for (String key : keys.split(" ")) {
			s += intent.getExtras().get(key) + " ";
		}
		return s;
	}

	/** Clicks tab i; checks its page shows and only its tab is marked. */
	static void tab(MainActivity main, int i) {
		main.findViewById(TABS[i]).performClick();
		assertEquals(i, main.getmTabPager().getCurrentItem());
		// All four tabs are checked, so a tab left selected from an earlier click fails the test.
		for (int t = 0; t < 4; t++) {
			assertEquals(t == i, main.findViewById(TABS[t]).isSelected());
		}
	}

	@Test
	public void tabsSwitchPagesAndTitles() {
		MainActivity main = start(MainActivity.class, new Intent());
		for (Fragment f : main.getPagerItemList()) {
			assertSame(main, f.getActivity());
		}
		ViewGroup bar = (ViewGroup) main.getRightLayout().getParent();
		String[] titles = {"", "课程", "订单", "我的"};
		// Ends on page 0 so that the home page, whose bar is hidden, is checked after the others
		// have made the bar visible.
		for (int i : new int[] {1, 2, 3, 0}) {
			tab(main, i);
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, bar.getVisibility());
			if (i > 0) {
				// Child 1 of the bar is read as the title text.
				assertEquals(titles[i], ((TextView) bar.getChildAt(1)).getText().toString());
			}
			// the filter button, on the course page only
			assertEquals(i == 1 ? 1 : 0, main.getRightLayout().getChildCount());
		}
	}

	@Test
	public void backTwiceClosesTheApp() {
		MainActivity main = start(MainActivity.class, new Intent());
		for (int press = 0; press < 2; press++) {
			assertFalse(main.isFinishing());
			// Each press sends both DOWN and UP, so the activity sees a complete back press
			// whichever of the two it handles.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void filterResultReachesTheCoursePage() {
		MainActivity main = start(MainActivity.class, new Intent());
		tab(main, 1);
		click(main, R.string.filter);
		FilterActivity filter = next(main, FilterActivity.class);
		filter.findViewById(R.id.btn_dis5).performClick();
		click(filter, R.string.sure);
		// Robolectric does not pass results between these activities by itself, so
		// FilterActivity's result code and intent are handed to MainActivity here.
		shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		tab(main, 1);
		// The URL doubles as the failure message; distance=30 follows from the btn_dis5 click, and
		// the .* skips the part between the time range and the age range.
		assertTrue(url(main, 1), url(main, 1).matches(".*/sku/list\\?cityId=1&categoryIds=1,2,3,7,4,5,6,8&distance=30"
				+ "&date=&from=9:00:00&to=21:00:00&.*&yearsFrom=0&yearsTo=8"));
	}
}
