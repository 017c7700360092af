package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import java.util.Map;

import localserver.LocalServer;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.util.PreferenceStore;

/** What the home area's job tests share beyond AppTestSupport: member rows put back, the home screen, alert dialogs. Its waits run the app's clock (waitAdvancing). */
public abstract class HomeTestBase extends AppTestSupport {
	/** member rows as they were before a test changed them (the store lives as long as the JVM) */
	private final Map<String, Map<String, Object>> kept = new java.util.HashMap<>();

	/** The screens closed first, then the member rows put back. */
	@After
	@Override
	public void closeScreens() {
		super.closeScreens();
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
	protected Intent loginNext(String mobile, String password) {
		PreferenceStore.setAgreementRead(org.robolectric.RuntimeEnvironment.getApplication(), true);
		LoginActivity login = login(mobile, password);
		waitAdvancing(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected TabHomeActivity home() {
		Intent intent = loginNext(MOBILE, PASSWORD);
		assertEquals(TabHomeActivity.class.getName(), intent.getComponent().getClassName());
		return start(TabHomeActivity.class, intent);
	}

	/** A tap on a view that acts through its checked state (radio, check box), not a click listener. */
	protected static void check(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The showing alert dialog with this message, once it shows. */
	protected static AlertDialog dialog(String message) {
		AlertDialog[] found = new AlertDialog[1];
		waitAdvancing(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
