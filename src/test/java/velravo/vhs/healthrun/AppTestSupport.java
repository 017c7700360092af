package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;

/** What every area's job tests share: the local server, screens started and closed, waits, clicks, a login. */
public abstract class AppTestSupport {

	/** a seeded member with a complete profile (stubs/seed.json) */
	protected static final String MOBILE = "13800000001";
	protected static final String PASSWORD = "Run2024go";

	/** the screens started, in order (closed once the test ends) */
	protected final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		LocalServer.start();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed
			}
		}
	}

	/** The screen built and set up, closed once the test ends; the looper is not idled. */
	protected <T extends Activity> ActivityController<T> setUpScreen(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = setUpScreen(type, intent);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts what the activity started last, checking its class. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		return start(type, next(from, type));
	}

	/** The next screen the activity started (already), checked to be of the type. */
	protected static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next screen the activity starts, waited for (waitFor) while its request runs. */
	protected static Intent awaitNext(Activity a, Class<?> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Polls for up to 15 s, running what is due on the main looper; the app's clock stands still. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 0, 15000);
	}

	/** Polls for up to 30 s; the app's clock goes on 20 ms a round (messages sent for a time to come). */
	protected static void waitAdvancing(BooleanSupplier condition) {
		waitFor(condition, 20, 30000);
	}

	private static void waitFor(BooleanSupplier condition, long advanceMillis, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (advanceMillis > 0) {
				ShadowLooper.idleMainLooper(advanceMillis, TimeUnit.MILLISECONDS);
			} else {
				ShadowLooper.idleMainLooper();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void click(View v) {
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** A finger's tap (down, then up) on the view's centre, and the double-tap timeout gone by, so a single tap is confirmed. */
	protected static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 1, TimeUnit.MILLISECONDS);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The text of the message bar (UndoBarController) the screen shows, or null. */
	protected static String bar(Activity a) {
		View bar = a.findViewById(android.R.id.content).findViewWithTag(UndoBarController.class);
		return bar == null ? null : text(bar);
	}

	/** The message bar's text, waited for; the bar is taken away, so that the next one can be awaited. */
	protected static String awaitBar(Activity a) {
		View[] bar = new View[1];
		waitFor(() -> (bar[0] = a.findViewById(android.R.id.content).findViewWithTag(UndoBarController.class)) != null);
		((ViewGroup) bar[0].getParent()).removeView(bar[0]);
		return text(bar[0]);
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Logs in through LoginActivity as the user would: the account and password typed, login tapped. */
	protected LoginActivity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username_login, account);
		type(login, R.id.et_password_login, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** The prefs LoginActivity writes for a member of the store (user_info, login_info). */
	protected static void login(String memberId) {
		Map<String, Object> m = LocalServer.store().find("members", "memberId", memberId);
		prefs("login_info").edit()
				.putString("login_name", String.valueOf(m.get("mobile"))).putString("login_password", String.valueOf(m.get("password"))).commit();
		prefs("user_info").edit()
				.putString("member_id", memberId).putString("user_type", String.valueOf(m.get("userType")))
				.putString("nickname", String.valueOf(m.get("nickname"))).putString("sex", m.containsKey("sex") ? String.valueOf(m.get("sex")) : "1")
				.putString("company_id", "102").putString("company_name", "公司").putString("company_logo", "")
				.putString("photo", "").putString("meeting_status", "0").putString("isForeign", "0").commit();
	}
}
