package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.msgshow.UndoBarController;

/** What the start area's job tests share: the local server, screens started and closed, waits for replies, login through LoginActivity. */
public abstract class StartTestSupport {

	/** a seeded member with a complete profile (stubs/seed.json) */
	protected static final String MOBILE = "13800000001";
	protected static final String PASSWORD = "Run2024go";

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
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

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view that shows this text (a button with no id of its own). */
	protected static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		assertTrue(found.get(0).performClick());
		ShadowLooper.idleMainLooper();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The next screen the activity starts, waited for while its request runs. */
	protected static Intent next(Activity a, Class<?> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	protected static String toastAfterRequest() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the undo bar the screen shows (UndoBarController), waited for; the bar is taken away. */
	protected static String undoBar(Activity a) {
		View[] bar = new View[1];
		waitFor(() -> (bar[0] = a.getWindow().getDecorView().findViewWithTag(UndoBarController.class)) != null);
		((ViewGroup) bar[0].getParent()).removeView(bar[0]);
		return ((TextView) bar[0]).getText().toString();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static String newMobile() {
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

	protected LoginActivity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username_login, account);
		type(login, R.id.et_password_login, password);
		click(login, R.id.btn_login);
		return login;
	}

}
