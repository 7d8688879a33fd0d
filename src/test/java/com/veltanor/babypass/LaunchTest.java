/*
 * Launches whatever activity the manifest names as the launcher. It checks which tip texts the
 * screen shows and that the hint panel is visible, then checks that pressing sure starts
 * BoxOpenActivity. Before reading the screen, the test waits for the device id to appear in prefs.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.babypass.activity.launch.BoxOpenActivity;
import com.veltanor.babypass.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start, from the manifest's launcher to the first-run screen. */
public class LaunchTest extends AppTest {

	@Test
	public void launcherShowsServerTipsThenFirstRunScreen() throws Exception {
		// Clearing first makes the stub's tip list exactly these two entries, so each expected
		// text below comes from a known entry.
		stub.tips.clear();
		stub.tips.add(new String[] {"报名须知", "请提前十分钟到场"});
		stub.tips.add(new String[] {"安全提示", "请看护好宝宝"});
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is resolved from the launch intent rather than named, so the test follows
		// whichever activity the manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(cls, launch).setup().get();

		await(() -> prefs().contains(SharedPreferencesUtils.MS_DEVICEID));
		// The content is the first tip's second element, while the title checked next is the
		// second tip's first element, so the two views take their text from different entries.
		assertEquals("请提前十分钟到场", ((TextView) splash.findViewById(R.id.illustrator_content)).getText().toString());
		assertEquals("安全提示", ((TextView) splash.findViewById(R.id.type_title)).getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_hint).getVisibility());

		click(splash, R.string.sure);
		assertEquals(BoxOpenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
