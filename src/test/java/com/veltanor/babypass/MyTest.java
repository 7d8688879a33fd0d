/*
 * Checks the My page, the fourth pager page, built from account values written straight into prefs
 * before MainActivity starts. show() commits those values and starts a new MainActivity, so it
 * must run before text(), sexImage() or open(), which read its view. The tests follow the page
 * through logout, and through the rows that lead to login when logged out. They also follow a
 * login result passed back through MainActivity and check which membership end dates are shown.
 */
package com.veltanor.babypass;

import static com.veltanor.babypass.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.launch.FinishPersonalInfoActivity;
import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.activity.pay.ProductListActivity;

import org.junit.Test;

/** The My page (SettingFragment): account, membership end, logout and its rows; the login result reaching it. */
public class MyTest extends AppTest {
	/**
	 * Both fields are set by show(), and each call replaces them with a new activity and page.
	 */
	private MainActivity main;
	private View my;

	/** Starts MainActivity logged in with these nickname, sex and membership end. */
	private void show(String nick, int sex, String to) {
		// commit() writes synchronously, so the values are in place before the activity starts and
		// reads them.
		prefs().edit().putBoolean(MS_HASLOGIN, true).putString(MS_MOBILENO, "13812345678").putString(MS_NICKNAME, nick)
				.putInt(MS_SEX, sex).putString(MS_TO, to).putString(MS_PUBLICKEY, "key").putInt(MS_USERID, 9).commit();
		main = start(MainActivity.class, new Intent());
		my = main.getPagerItemList().get(3).getView();
	}

	private String text(int id) {
		return ((TextView) my.findViewById(id)).getText().toString();
	}

	private int sexImage() {
		// Compares the resource id the drawable was created from, so only which image was set is
		// checked.
		return shadowOf(((ImageView) my.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId();
	}

	private void open(int row, Class<?> cls) {
		my.findViewById(row).performClick();
		started(main, cls);
	}

	@Test
	public void accountShownLoggedOutThenBackOnLoginResult() {
		show("小米", 2, "2099.12.31");
		assertEquals("手机号：13812345678", text(R.id.txt_drawer_mobile));
		assertEquals("小米", text(R.id.txt_drawer_nickname));
		// Sex 2 shows the female image; the next test checks that 1 shows the male one.
		assertEquals(R.drawable.female, sexImage());
		assertEquals("会员有效期至：2099.12.31", text(R.id.product_to));
		assertEquals(View.VISIBLE, my.findViewById(R.id.product_buy_tv).getVisibility());
		open(R.id.layout_clickChangeInfo, FinishPersonalInfoActivity.class);
		open(R.id.layout_product, ProductListActivity.class);

		my.findViewById(R.id.logout_btn).performClick();
		// One assert covers all three: it fails if the login flag is still true or if either key
		// survives logout.
		assertFalse(prefs().getBoolean(MS_HASLOGIN, true) || prefs().contains(MS_PUBLICKEY) || prefs().contains(MS_USERID));
		assertEquals(View.VISIBLE, my.findViewById(R.id.btn_drawer_login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.logout_btn).getVisibility());
		assertEquals("购买会员", text(R.id.product_to));
		// Logged out, the profile and product rows open LoginActivity instead of their own
		// screens, while the FAQ row still opens UtilWebActivity.
		open(R.id.layout_clickChangeInfo, LoginActivity.class);
		open(R.id.layout_product, LoginActivity.class);
		open(R.id.layout_drawer_faq, UtilWebActivity.class);

		// MainActivity hands a login result (1) to this page
		prefs().edit().putBoolean(MS_HASLOGIN, true).putString(MS_NICKNAME, "").commit();
		shadowOf(main).callOnActivityResult(0, 1, null);
		assertEquals(View.VISIBLE, my.findViewById(R.id.logout_btn).getVisibility());
		// The stored nickname is empty, so the page falls back to 宝贝家长.
		assertEquals("宝贝家长", text(R.id.txt_drawer_nickname));
	}

	@Test
	public void membershipEndShownOnlyForAFutureDate() {
		// A date with a time part shows only the date: 2099-06-30 00:00:00 becomes 2099-06-30.
		show("", 1, "2099-06-30 00:00:00");
		assertEquals(R.drawable.male, sexImage());
		assertEquals("会员有效期至：2099-06-30", text(R.id.product_to));
		// A past date and a string that is not a date both fall back to 购买会员 and hide the buy
		// label.
		for (String to : new String[] {"2001.01.01", "soon"}) {
			show("", 1, to);
			assertEquals(to, "购买会员", text(R.id.product_to));
			assertEquals(View.GONE, my.findViewById(R.id.product_buy_tv).getVisibility());
		}
	}
}
