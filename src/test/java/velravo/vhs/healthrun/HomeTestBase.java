package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.PreferenceStore;

/** What the home area's job tests share: the local server, a login through LoginActivity, waits and clicks. */
public abstract class HomeTestBase {
	protected final List<ActivityController<?>> controllers = new ArrayList<>();
	/** member rows as they were before a test changed them (the store lives as long as the JVM) */
	private final Map<String, Map<String, Object>> kept = new java.util.HashMap<>();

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
		kept.forEach((id, row) -> {
			Map<String, Object> now = member(id);
			now.clear();
			now.putAll(row);
		});
	}

	/** The member's row, put back as it is now once the test ends. */
	protected Map<String, Object> keep(String memberId) {
		Map<String, Object> row = LocalServer.store().find("members", "memberId", memberId);
		kept.putIfAbsent(memberId, new java.util.LinkedHashMap<>(row));
		return row;
	}

	protected static Map<String, Object> member(String memberId) {
		return LocalServer.store().find("members", "memberId", memberId);
	}

	/** Logs in through LoginActivity as the user would and answers the screen it opens (TabHome). */
	protected Intent login(String mobile, String password) {
		PreferenceStore.setAgreementRead(org.robolectric.RuntimeEnvironment.getApplication(), true);
		LoginActivity login = start(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.et_username_login)).setText(mobile);
		((TextView) login.findViewById(R.id.et_password_login)).setText(password);
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected TabHomeActivity home() {
		Intent intent = login("13800000001", "Run2024go");
		assertEquals(TabHomeActivity.class.getName(), intent.getComponent().getClassName());
		return start(TabHomeActivity.class, intent);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// the app's clock goes on as the wait does (messages sent for a time to come)
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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

	/** A tap on a view that acts through its checked state (radio, check box), not a click listener. */
	protected static void check(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The showing alert dialog with this message, once it shows. */
	protected static AlertDialog dialog(String message) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The text of the message bar (UndoBarController) the screen shows, or null. */
	protected static String undoBar(Activity a) {
		View bar = a.findViewById(android.R.id.content).findViewWithTag(UndoBarController.class);
		return bar == null ? null : text(bar);
	}

	/** The next screen the activity started, checked to be of the type. */
	protected static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
