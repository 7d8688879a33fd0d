/*
 * Drives BoxOpenActivity and LoginActivity through typed text and clicks, signing in with the last
 * code the stub sent to a number. askCode and signIn are shared helpers that ProfileTest imports
 * statically, and askCode must run before stub.lastCode(M) holds a code. The tests check where
 * each screen leads and what a first-run login stores in prefs. They also check that a short phone
 * number, a short code, a failed request and a wrong code are each refused without logging in.
 */
package com.veltanor.babypass;

import static com.veltanor.babypass.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.View;

import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.launch.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The first run (BoxOpenActivity) and the login with an SMS code (LoginActivity), with the login's refusals. */
public class LoginTest extends AppTest {
	/**
	 * Eleven digits; the refusal test types the first ten of them to get the phone-number toast.
	 */
	static final String M = "13800138000";

	/** Asks for a code for M and waits until the screen says it was sent. */
	static void askCode(LoginActivity l) {
		type(l, R.id.input_mobile, M);
		l.findViewById(R.id.btn_code).performClick();
		await(() -> l.getString(R.string.send_sms_success).equals(getTextOfLatestToast()));
	}

	/**
	 * Types both fields every time, so nothing left from an earlier call matters; it does not wait
	 * for the answer, so callers await the outcome they expect.
	 */
	static void signIn(LoginActivity l, String code) {
		type(l, R.id.input_mobile, M);
		type(l, R.id.input_code, code);
		click(l, R.string.login);
	}

	@Test
	public void boxOpenSkipsToMainOrOpensFirstTimeLogin() {
		BoxOpenActivity box = start(BoxOpenActivity.class, new Intent());
		click(box, R.string.skip);
		started(box, MainActivity.class);
		click(box, R.string.login);
		// The preActivity extra marks LoginActivity as opened from the first-run screen; the next
		// test passes the same extra to reach FinishPersonalInfoActivity.
		assertEquals("BoxOpenActivity", started(box, LoginActivity.class).getStringExtra("preActivity"));
	}

	@Test
	public void firstRunLoginStoresAccountThenAsksForProfile() {
		// With preActivity set to BoxOpenActivity, a successful login goes on to the profile
		// screen, which receives sourceActivity with the same value.
		LoginActivity l = start(LoginActivity.class, new Intent().putExtra("preActivity", "BoxOpenActivity"));
		askCode(l);
		signIn(l, stub.lastCode(M));
		// The login answer arrives asynchronously, so MS_HASLOGIN is awaited before the stored
		// user id and public key are read.
		await(() -> prefs().getBoolean(MS_HASLOGIN, false));
		assertEquals(stub.userIdOf(M), prefs().getInt(MS_USERID, 0));
		assertNotNull(prefs().getString(MS_PUBLICKEY, null));
		assertEquals("BoxOpenActivity", started(l, FinishPersonalInfoActivity.class).getStringExtra("sourceActivity"));
	}

	@Test
	public void refusesShortPhoneShortCodeAndWrongCode() {
		LoginActivity l = start(LoginActivity.class, new Intent());
		View code = l.findViewById(R.id.btn_code);
		// Ten digits, one short of M, so the code button refuses the number and stays clickable.
		type(l, R.id.input_mobile, "1380013800");
		code.performClick();
		assertEquals("请输入正确的手机号", getTextOfLatestToast());
		assertTrue(code.isClickable());
		// A five-digit code is refused with the code toast at once, with no await, before any
		// answer could arrive.
		signIn(l, "12345");
		assertEquals("请输入正确的验证码", getTextOfLatestToast());
		askCode(l);
		// the code button waits a minute for the SMS, and comes back at once when the request fails
		assertFalse(code.isClickable());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(code.isClickable());
		reach(false);
		code.performClick();
		await(code::isClickable);
		reach(true);
		// Picks a code that surely differs from the one sent: if the stub sent 000000 the test
		// types 111111, otherwise 000000.
		signIn(l, stub.lastCode(M).equals("000000") ? "111111" : "000000");
		await(() -> "验证码错误".equals(getTextOfLatestToast()));
		assertFalse(prefs().getBoolean(MS_HASLOGIN, false));
	}
}
