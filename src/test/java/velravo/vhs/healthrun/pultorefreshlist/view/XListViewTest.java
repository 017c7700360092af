package velravo.vhs.healthrun.pultorefreshlist.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import velravo.vhs.healthrun.AppTestRunner;

@RunWith(AppTestRunner.class)
public class XListViewTest {

	@Test
	public void headerRowShiftsItemPositionsByOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		final List<String> rows = Arrays.asList("r0", "r1", "r2");
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		final List<String> clicked = new ArrayList<String>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 调用处都用 position - 1 取数据
				clicked.add(rows.get(position - 1));
			}
		});
		assertEquals(1, list.getHeaderViewsCount());
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("r0"), clicked);
		assertEquals("r0", list.getItemAtPosition(1));
	}

	@Test
	public void pullingTheHeaderRefreshesAndTappingTheFooterLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		XListView list = new XListView(activity);
		root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
		activity.setContentView(root);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("r0", "r1")));
		final List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 40, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 410, 0));
		assertEquals(Arrays.asList("refresh"), calls);

		shadowOf(Looper.getMainLooper()).idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);
	}
}
