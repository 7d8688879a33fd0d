/*
 * Logs in through LoginTest's helpers, then fills FinishPersonalInfoActivity with a nickname, a
 * sex button and a birthday from the date picker. The stub keeps the last code it sent, so logIn
 * asks for a code only when none exists and reuses it after that. One test checks that, after one
 * failed submit, the profile reaches both the stub and prefs. The other checks the first-run rules
 * and that a later login with a complete profile skips the profile screen.
 */
package com.veltanor.babypass;

import static com.veltanor.babypass.LoginTest.*;
import static com.veltanor.babypass.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.launch.*;

import org.junit.Test;
import org.robolectric.shadows.*;

/** Finishing the profile (FinishPersonalInfoActivity), its rules, and logging in again once it is complete. */
public class ProfileTest extends AppTest {

	/** Logs in on a new login screen with the code the stub sent, asking for one first if none was. */
	private LoginActivity logIn(Intent intent) {
		LoginActivity l = start(LoginActivity.class, intent);
		// lastCode is null until a code has been asked for in this test.
		if (stub.lastCode(M) == null)
			askCode(l);
		signIn(l, stub.lastCode(M));
		// Once the login screen is finishing, whatever it starts next has already been started.
		await(l::isFinishing);
		return l;
	}

	@Test
	public void submitsSignedProfileAndReturns() {
		FinishPersonalInfoActivity f = next(logIn(new Intent()), FinishPersonalInfoActivity.class);
		type(f, R.id.input_name, "小明");
		click(f, R.string.female);
		f.findViewById(R.id.input_age).requestFocus();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 5 is June and the stub later receives
		// 2015-06-09.
		d.updateDate(2015, 5, 9);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's pending callback, so the chosen date is in the form before it is
		// submitted.
		ShadowLooper.idleMainLooper();
		reach(false);
		click(f, R.string.submit);
		// While reach(false) is in effect the first submit opens a dialog that is then closed; the
		// profile is only sent by the second submit.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		reach(true);
		click(f, R.string.submit);
		await(f::isFinishing);
		assertEquals(1, shadowOf(f).getResultCode());
		// Female is sent as sex 2, the same value MyTest maps to the female image.
		assertEquals("{nickName=小明, sex=2, birthDay=2015-06-09}", stub.profile(stub.userIdOf(M)).toString());
		// The three stored values are joined into one string: 小明, then 2015-06-09, then 2.
		assertEquals("小明2015-06-092", prefs().getString(MS_NICKNAME, "") + prefs().getString(MS_BIRTHDAY, "")
				+ prefs().getInt(MS_SEX, 0));
	}

	@Test
	public void firstRunRulesThenCompleteProfileLogsStraightIn() {
		Intent firstRun = new Intent().putExtra("preActivity", "BoxOpenActivity");
		FinishPersonalInfoActivity f = next(logIn(firstRun), FinishPersonalInfoActivity.class);
		View male = f.findViewById(R.id.btn_male), female = f.findViewById(R.id.btn_female);
		female.performClick();
		assertTrue(female.isSelected() && !male.isSelected());
		male.performClick();
		assertTrue(male.isSelected() && !female.isSelected());
		// A one-character nickname is refused with a toast.
		type(f, R.id.input_name, "A");
		click(f, R.string.submit);
		assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
		type(f, R.id.input_name, "小红");
		click(f, R.string.submit);
		await(f::isFinishing);
		started(f, MainActivity.class);

		// Once the profile is complete, a first-run login goes straight to MainActivity, while a
		// plain login finishes with result 1 and starts nothing.
		started(logIn(firstRun), MainActivity.class);
		LoginActivity l = logIn(new Intent());
		assertEquals(1, shadowOf(l).getResultCode());
		assertNull(shadowOf(l).getNextStartedActivity());
	}
}
