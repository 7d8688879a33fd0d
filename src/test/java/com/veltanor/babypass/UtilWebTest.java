/*
 * Drives UtilWebActivity under Robolectric against the backend stub, calling the page's JavaScript
 * bridge through js and checking what the activity loads, shows and starts. One test covers the
 * title, the two navigation calls and the login round trip. The other books the same course twice
 * and closes the page from the second dialog.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.activity.pay.ProductListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The web page screen, its title, links to other screens, login hand-off and booking. */
public class UtilWebTest extends AppTest {
	/**
	 * The login hand-off adds userId and sign only to a URL on this host, which the last step of
	 * the first test relies on.
	 */
	static final String PAGE = "http://www.app-server.example/babypass-server/sku/5";

	/** Calls window.app.{@code name}(args) as the page's JavaScript would. */
	private static UtilWebActivity page(String title) {
		// Opens the activity with title and url extras, always pointing at PAGE.
		return start(UtilWebActivity.class, new Intent().putExtra("title", title).putExtra("url", PAGE));
	}

	@Test
	public void showsPageAndLogsInOnlyForItsHost() throws Exception {
		UtilWebActivity page = page("宝宝游泳馆的周末亲子游泳课");
		WebView web = page.findViewById(R.id.webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		ArrayList<View> titles = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(titles, "宝宝游泳馆的周末亲子", View.FIND_VIEWS_WITH_TEXT);
		// The 13-character title shows as its first 10 characters plus "...".
		assertEquals("宝宝游泳馆的周末亲子...", ((android.widget.TextView) titles.get(0)).getText().toString());

		js(web, "goProductList");
		assertEquals(ProductListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		js(web, "goLogin");
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A second goLogin before the first login screen returns starts nothing.
		js(web, "goLogin");
		assertNull(shadowOf(page).getNextStartedActivity());

		login("13800000013");
		int userId = stub.userIdOf("13800000013");
		// Result code 1 from the login screen makes the page reload itself with the new account's
		// id and a sign.
		shadowOf(page).receiveResult(login, 1, null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE + "?userId=" + userId + "&sign="));

		String other = "http://www.other.example/page?x=1";
		web.loadUrl(other);
		js(web, "goLogin");
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1, null);
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void bookingShowsServerMessageAndOkClosesPage() throws Exception {
		login("13800000014");
		UtilWebActivity page = page("课程");
		WebView web = page.findViewById(R.id.webview);
		js(web, "bookAppointment", "5", "2024-05-01");
		dialog("预约成功（2024-05-01）");
		js(web, "bookAppointment", "5", "2024-05-01");
		// The stub stores each user, skuId and date only once, so the repeat gets the duplicate
		// message; the first dialog is left open.
		dialog("您已经预约过该课程（2024-05-01）").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(page::isFinishing);
	}

	private static AlertDialog dialog(String message) {
		// Polls until the latest dialog shows this message, turning the CharSequence into a String
		// so that equals compares the text.
		await(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
