/*
 * Simpler text wheel built on ScrollView: a vertical LinearLayout holds one fixed-height TextView
 * per string. When the finger lifts, a runnable polls the scroll position every 50 ms until it
 * stops changing, then smooth-scrolls to the nearest row, recolours the rows and reports the
 * choice. While scrolling, onScrollChanged moves the highlight to the row nearest the
 * top-plus-offset slot. Call setOffset before setItems, because setItems uses the offset for
 * padding and for the view's height.
 */
package velravo.vhs.healthrun.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 ScrollView 做的文字滚轮。上下各垫 offset 个空项，停下时对齐到一项并回调 onSelected。
 * 回调的下标含上方的 offset 个空项：第一项报 offset，第二项报 offset + 1，依此类推。
 */
public class WheelView2 extends ScrollView {

	public static final int OFF_SET_DEFAULT = 1;

	/** 选中项回调 */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = OFF_SET_DEFAULT;
	/**
	 * Visible row count, offset rows above and below plus the selected row, e.g. 3 for offset 1.
	 */
	private int displayItemCount;
	private int selectedIndex = OFF_SET_DEFAULT;
	private int itemHeight = 0;
	/**
	 * Scroll position at the last poll, compared with the current one to detect that scrolling has
	 * stopped.
	 */
	private int initialY;
	private OnWheelViewListener onWheelViewListener;
	private Paint linePaint;

	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newY = getScrollY();
			if (initialY - newY == 0) {
				// 已停下，对齐到最近的一项
				int h = getItemHeight();
				// Snaps to the nearest row. For h 120 and initialY 250: divided 2, remainder 10 ≤
				// 60, so it scrolls to 240 and selectedIndex becomes 2 + offset.
				int remainder = initialY % h;
				int divided = initialY / h;
				if (remainder == 0) {
					selectedIndex = divided + offset;
				} else if (remainder > h / 2) {
					smoothScrollTo(0, initialY - remainder + h);
					selectedIndex = divided + offset + 1;
				} else {
					smoothScrollTo(0, initialY - remainder);
					selectedIndex = divided + offset;
				}
				refreshItemView();
				onSelectedCallBack();
			} else {
				initialY = getScrollY();
				// Still moving, so it polls again in 50 ms from the new position.
				postDelayed(this, 50);
			}
		}
	};

	public WheelView2(Context context) {
		super(context);
		init(context);
	}

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF00B4FF);
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** 设置各项（前后各垫 offset 个空项） */
	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		// The padding rows let the first and last real items reach the middle slot.
		displayItemCount = offset * 2 + 1;
		views.removeAllViews();
		for (String item : items) {
			views.addView(createView(item));
		}
		selectedIndex = offset;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			// Sizes the view to show exactly displayItemCount rows. This is skipped if the view
			// has no layout params yet.
			lp.height = getItemHeight() * displayItemCount;
			setLayoutParams(lp);
		}
		refreshItemView();
	}

	/** 滚到第 position 项（不含空项） */
	public void setSeletion(int position) {
		final int p = position;
		// Position counts real items only, so offset is added to get the index into the padded
		// list.
		selectedIndex = p + offset;
		refreshItemView();
		// Posted so the scroll runs on a later pass of the message queue, after the freshly added
		// rows can be laid out.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, p * getItemHeight());
			}
		});
	}


	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
		tv.setSingleLine(true);
		tv.setTextSize(20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			// Only the selected row gets the highlight colour; all other rows are grey.
			tv.setTextColor(i == selectedIndex ? 0xFF0288CE : 0xFFBBBBBB);
		}
	}

	private void onSelectedCallBack() {
		if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int h = getItemHeight();
		// Rounds the scroll to the nearest row, e.g. t 170 and h 120 give (170+60)/120 = 1, plus
		// offset 1 gives index 2.
		int index = (t + h / 2) / h + offset;
		if (index != selectedIndex && index >= 0 && index < items.size()) {
			selectedIndex = index;
			refreshItemView();
		}
	}

	@Override
	public void fling(int velocityY) {
		// Flings run at a third of the reported speed so fewer rows fly past.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
		}
		return super.onTouchEvent(ev);
	}

	/** 手指抬起后等滚动停下 */
	private void startScrollerTask() {
		initialY = getScrollY();
		postDelayed(scrollerTask, 50);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 选中框
		int h = getItemHeight();
		// Drawing happens in scrolled content coordinates, so getScrollY is added to keep the
		// selection lines fixed on screen.
		int top = getScrollY() + h * offset;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}
}
