/*
 * Launches SplashActivity under different network states and stub answers to check the version
 * check, the tips and where the launch leads. launch() clears the stored device id and sets the
 * active network; when online, it waits for the id to be stored again. On wifi, a newer
 * newestVersion first asks through a dialog, while a newer availableVersion opens the APK link at
 * once. On mobile or offline, only the tips show. After an error answer the hint panel still
 * shows, and its sure button leads to MainActivity or BoxOpenActivity depending on login state.
 */
package com.veltanor.babypass;

import static android.net.ConnectivityManager.*;
import static com.veltanor.babypass.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.TextView;

import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.launch.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The launch's rules: the version check's answers on and off wifi; offline, "don't show again" and logged in. */
public class SplashRulesTest extends AppTest {

	/** Launches on that network (-1: offline) and, online, waits for the version check's answer. */
	private SplashActivity launch(int type) {
		// Removed first, so the await below sees the id written by this launch rather than an
		// earlier one.
		prefs().edit().remove(MS_DEVICEID).commit();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, true));
		SplashActivity s = start(SplashActivity.class, new Intent());
		if (type >= 0)
			await(() -> prefs().contains(MS_DEVICEID));
		return s;
	}

	private void showsTipsOnly(SplashActivity s) {
		assertNull(shadowOf(s).getNextStartedActivity());
		// The screen shows the first tip's content, and nothing has been started.
		assertEquals(stub.tips.get(0)[1], ((TextView) s.findViewById(R.id.illustrator_content)).getText().toString());
	}

	@Test
	public void versionCheckOnAndOffWifi() {
		showsTipsOnly(launch(TYPE_WIFI));
		// With the stub's default versions, no update dialog is left showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		stub.newestVersion = "1.0.1";
		SplashActivity s = launch(TYPE_WIFI);
		assertNull(shadowOf(s).getNextStartedActivity());
		// Button -1 is DialogInterface.BUTTON_POSITIVE; accepting the dialog opens stub.apkUrl.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(stub.apkUrl, shadowOf(s).getNextStartedActivity().getDataString());

		stub.availableVersion = "1.0.1";
		// Once availableVersion is newer as well, wifi opens the APK with ACTION_VIEW without any
		// dialog click, while the mobile launch after it still starts nothing.
		Intent view = shadowOf(launch(TYPE_WIFI)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + stub.apkUrl, view.getAction() + view.getData());
		showsTipsOnly(launch(TYPE_MOBILE));

		// parts compare as numbers: 1.10.0 is newer than 1.9.0
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The installed versionName is changed through the package manager's shadow, so the launch
		// compares 1.9.0 with 1.10.0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.9.0";
		stub.availableVersion = "1.10.0";
		assertEquals(stub.apkUrl, shadowOf(launch(TYPE_WIFI)).getNextStartedActivity().getDataString());
	}

	@Test
	public void errorAnswerOrNoAnswerStillShowsHint() {
		stub.failing.add("version/check");
		// Started directly rather than through launch(), so the test awaits the error toast
		// instead of the device id.
		SplashActivity s = start(SplashActivity.class, new Intent());
		await(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_hint).getVisibility());

		reach(false);
		start(SplashActivity.class, new Intent());
		// While reach(false) is in effect, a dialog is shown and then closed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlinePanelDontShowAgainAndLoggedIn() {
		SplashActivity s = launch(-1);
		// Offline, no dialog is ever created.
		assertNull(ShadowDialog.getLatestDialog());
		View hint = s.findViewById(R.id.hint_btn);
		click(s, R.string.no_more_hint);
		assertTrue(hint.isSelected());
		click(s, R.string.no_more_hint);
		assertFalse(hint.isSelected());
		// A third click selects it again, so don't-show-again is on when sure is pressed.
		click(s, R.string.no_more_hint);
		prefs().edit().putBoolean(MS_HASLOGIN, true).commit();
		click(s, R.string.sure);
		started(s, MainActivity.class);
		// launch(-1) removed the device id and nothing stored it while offline.
		assertFalse(prefs().contains(MS_DEVICEID));

		prefs().edit().putBoolean(MS_HASLOGIN, false).commit();
		s = launch(TYPE_MOBILE);
		// After don't-show-again was chosen, the hint panel stays hidden even online, and the
		// logged-out launch goes to BoxOpenActivity on its own; offline does the same.
		assertEquals(View.GONE, s.findViewById(R.id.layout_hint).getVisibility());
		started(s, BoxOpenActivity.class);
		started(launch(-1), BoxOpenActivity.class);
	}
}
