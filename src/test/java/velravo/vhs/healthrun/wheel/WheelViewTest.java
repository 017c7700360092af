package velravo.vhs.healthrun.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.wheel.adapters.AbstractWheelTextAdapter;

@RunWith(AppTestRunner.class)
public class WheelViewTest {

	/** 与 SportTargetActivity 的 NumberAdapter 同形：第 index 项为 min + index，后接标签 */
	static class NumberAdapter extends AbstractWheelTextAdapter {
		NumberAdapter(Context context, int min, int max) {
			super(context, min, max);
		}
	}

	@Test
	public void numericAdapterLabelsAreMinPlusIndexWithLabel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NumberAdapter months = new NumberAdapter(activity, 1, 6);
		months.setLabel("个月");
		assertEquals(6, months.getItemsCount());
		assertEquals("1个月", months.getItemText(0).toString());
		assertEquals("6个月", months.getItemText(5).toString());
		// HeightPopup: 身高 h 在第 h - 120 项
		NumberAdapter heights = new NumberAdapter(activity, 120, 250);
		assertEquals("170", heights.getItemText(170 - 120).toString());
	}

	@Test
	public void draggingTheWheelReportsTheItemItStopsOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		WheelView wheel = new WheelView(activity);
		root.addView(wheel, new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		wheel.setViewAdapter(new NumberAdapter(activity, 0, 9));
		final List<Integer> changes = new ArrayList<Integer>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(newValue);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		int itemHeight = wheel.getHeight() / 5;

		// 手指慢慢上移两项多一点，松手后对齐到第 2 项
		long t = SystemClock.uptimeMillis();
		float y = 300;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			t += 100;
			wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y - i * itemHeight * 0.21f, 0));
		}
		t += 300;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - 10 * itemHeight * 0.21f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Arrays.asList(1, 2), changes);
	}

	@Test
	public void wheel2ReportsTheStoppedItemWithItsOffset() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		WheelView2 wheel = new WheelView2(activity);
		root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		final List<String> names = Arrays.asList("a0", "a1", "a2", "a3", "a4", "a5");
		wheel.setOffset(4);
		wheel.setItems(names);
		final int[] reported = {-1};
		final String[] item = {null};
		wheel.setOnWheelViewListener(new WheelView2.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String text) {
				reported[0] = selectedIndex;
				item[0] = text;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		int itemHeight = wheel.getChildAt(0).getHeight() / (names.size() + 8);

		// 停在第 2 项和第 3 项之间、偏第 3 项：对齐到第 3 项，报 3 + 4
		wheel.scrollTo(0, itemHeight * 2 + itemHeight * 3 / 4);
		wheel.startScrollerTask();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertEquals(7, reported[0]);
		assertEquals("a3", item[0]);
		// OrganShipActivity 减去 offset 得回列表下标
		assertEquals("a3", names.get(reported[0] - 4));
	}
}
