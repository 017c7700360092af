package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.msgshow.UndoBarController;

/** What the start area's job tests share beyond AppTestSupport: a seeded member, texts clicked, toasts and bars awaited, new numbers. */
public abstract class StartTestSupport extends AppTestSupport {

	/** a seeded member with a complete profile (stubs/seed.json) */
	protected static final String MOBILE = "13800000001";
	protected static final String PASSWORD = "Run2024go";

	/** Clicks the view that shows this text (a button with no id of its own). */
	protected static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		assertTrue(found.get(0).performClick());
		ShadowLooper.idleMainLooper();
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

	protected static String newMobile() {
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

}
