package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.msgshow.UndoBarController;

/** What the social area's job tests share: the server, a logged-in member, screens started and awaited. */
public abstract class SocialTestSupport {

	private final List<ActivityController<?>> controllers = new ArrayList<>();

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

	/** The prefs LoginActivity writes for a member of the store (user_info, login_info). */
	protected static void login(String memberId) {
		Map<String, Object> m = LocalServer.store().find("members", "memberId", memberId);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.putString("login_name", String.valueOf(m.get("mobile"))).putString("login_password", String.valueOf(m.get("password"))).commit();
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("member_id", memberId).putString("user_type", String.valueOf(m.get("userType")))
				.putString("nickname", String.valueOf(m.get("nickname"))).putString("sex", m.containsKey("sex") ? String.valueOf(m.get("sex")) : "1")
				.putString("company_id", "102").putString("company_name", "公司").putString("company_logo", "")
				.putString("photo", "").putString("meeting_status", "0").putString("isForeign", "0").commit();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** Starts what the activity started last, checking its class. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		return start(type, next(from, type));
	}

	protected static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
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

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the message bar UndoBarController shows, or null. */
	protected static String bar(Activity a) {
		View bar = ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag(UndoBarController.class);
		return bar == null ? null : ((TextView) bar).getText().toString();
	}

	protected static String awaitBar(Activity a) {
		waitFor(() -> bar(a) != null);
		return bar(a);
	}
}
