/*
 * Base class for the app's Robolectric tests. Before each test it starts a BackendStub and points
 * the JVM's HTTP proxy at it, so the app's plain HTTP requests reach the stub; the stub is stopped
 * after the test. The helpers start screens, follow the Intents those screens start, click views
 * by their text, call a page's JavaScript bridge and wait on the main looper for background work.
 * login goes through the whole login flow using the code the stub received.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanor.babypass.activity.launch.LoginActivity;
import com.veltanor.babypass.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Starts the stub backend for each test and points the app's hosts at it; helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendStub stub;

	@Before
	public void startStub() throws Exception {
		stub = BackendStub.start();
		// The proxy properties apply to every http URL opened with HttpURLConnection, so every
		// host name ends at the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		reach(true);
	}

	/** Points the app's hosts at the stub or, when not, at a port where nothing listens, so that requests fail. */
	protected void reach(boolean stubAnswers) {
		// Nothing listens on port 1, so connections are refused and the app sees a network
		// failure.
		System.setProperty("http.proxyPort", stubAnswers ? String.valueOf(stub.port()) : "1");
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Runs the main looper until the condition holds, e.g. a background request was answered. */
	protected static void await(BooleanSupplier done) {
		// Gives up after 10 s with a failed assertion.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs posted main-thread work, such as callbacks from finished background
			// requests, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The pause lets background threads make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the Activity through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the screen that {@code from} started last, checked to be {@code cls}. */
	protected static Intent started(Activity from, Class<?> cls) {
		// Takes the Intent off the shadow's queue, so each started screen can be checked only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that {@code from} started last, checking it is {@code cls}. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, started(from, cls));
	}

	/** Calls window.app.name(args) of the page, as its JavaScript would. */
	protected static void js(WebView web, String name, Object... args) throws Exception {
		Object app = shadowOf(web).getJavascriptInterface("app");
		// Every declared method with that name is invoked with the same arguments, overloads
		// included; a name with no match does nothing.
		for (Method m : app.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(app, args);
			}
		}
	}

	protected static SharedPreferences prefs() {
		// The same preferences file that DeviceUtils writes its install id to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("babypass", 0);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the shown view whose text is the string {@code res}, as a user would. */
	protected static void click(Activity activity, int res) {
		View view = find(activity.getWindow().getDecorView(), activity.getString(res));
		assertNotNull("no view " + activity.getString(res), view);
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here.
		assertTrue(view.performClick());
	}

	private static View find(View view, String text) {
		// An invisible view hides its whole subtree. The search is depth first and returns the
		// first match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in through LoginActivity with the code the stub sent; returns the finished login screen. */
	protected LoginActivity login(String mobile) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.input_mobile, mobile);
		// The code button is clicked directly because it is found by id. The stub then holds the
		// code it was asked to send to that number.
		login.findViewById(R.id.btn_code).performClick();
		await(() -> stub.lastCode(mobile) != null);
		type(login, R.id.input_code, stub.lastCode(mobile));
		click(login, R.string.login);
		// The login screen finishes on success, which ends the wait.
		await(login::isFinishing);
		return login;
	}
}
