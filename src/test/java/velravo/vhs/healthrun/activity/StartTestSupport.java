package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestSupport;

/** What the start area's job tests share beyond AppTestSupport: texts clicked, toasts awaited, new numbers. */
public abstract class StartTestSupport extends AppTestSupport {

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

	protected static String newMobile() {
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

}
