/*
 * Custom vertical picker that draws adapter-supplied item views around a centred selection band.
 * Touch moves go into doScroll, which adds to a pixel offset and shifts currentItem once the
 * offset passes half an item. On release, a fast swipe starts a Scroller fling that computeScroll
 * feeds back into doScroll frame by frame. A slow release, or the end of a fling, goes to justify,
 * which animates the leftover offset to zero. Every change of currentItem, by touch or by
 * setCurrentItem, reaches the registered listeners.
 */
package velravo.vhs.healthrun.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.wheel.adapters.WheelViewAdapter;

/**
 * 竖向滚轮。上下拖动或甩动换项，停下时对齐到一项；当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Length in milliseconds of the snap-back animation started by justify.
	 */
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	/**
	 * Cached row height; 0 means it has not been measured yet, and getItemHeight fills it lazily.
	 */
	private int itemHeight = 0;
	/**
	 * Pixel shift of the current row from the centre band; positive means dragged down, so earlier
	 * items move toward the centre.
	 */
	private int scrollingOffset = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Last Scroller y already applied, so computeScroll passes only the change since the previous
	 * frame.
	 */
	private int lastScrollY;
	private float lastTouchY;
	/**
	 * True only while the Scroller drives motion (fling or snap); computeScroll ignores the
	 * Scroller otherwise.
	 */
	private boolean isScrolling;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF00B4FF);
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Clearing the cache makes the row height be measured again from the new adapter's first
		// item.
		itemHeight = 0;
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			// Clamps a stale index, e.g. currentItem 10 with a 6-item adapter becomes 5; an empty
			// adapter gives 0.
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy so a listener may register another listener during the callback
		// without breaking the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 设置当前项；越界时循环滚轮取模，否则不变 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		// An out-of-range index wraps on a cyclic wheel, e.g. -1 with 12 items becomes 11 and 12
		// becomes 0. A non-cyclic wheel ignores the request.
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				index %= itemCount;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			// Zeroing the offset centres the new item exactly. doScroll saves its own offset
			// beforehand and restores it after this call.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
		}
		// Falls back to 40dp when there is no item to measure or it measures 0 high.
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (80 * getResources().getDisplayMetrics().density);
		}
		// Wanted height is the number of visible rows times the row height, e.g. 5 × 120px =
		// 600px. EXACTLY overrides it and AT_MOST caps it.
		int height = getItemHeight() * visibleItems;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int itemCount = viewAdapter.getItemsCount();
		int centerTop = (getHeight() - h) / 2;
		// Draws one extra row past each edge so rows sliding in during a scroll are already
		// painted; 5 visible rows give i from -3 to 3, seven rows in all.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			View item;
			if (isCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				item = viewAdapter.getItem(index % itemCount, null, null);
			} else if (index < 0 || index >= itemCount) {
				// Positions past either end of a non-cyclic wheel get the adapter's blank view,
				// which may be null and is then skipped.
				item = viewAdapter.getEmptyItem(null, null);
			} else {
				item = viewAdapter.getItem(index, null, null);
			}
			if (item == null) {
				continue;
			}
			// Item views are not children of this view, so each is measured and laid out by hand
			// before it is drawn.
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), h);
			canvas.save();
			// Row i sits i row heights from the centre band, shifted by the live scroll offset.
			canvas.translate(0, centerTop + i * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// 选中框
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch stops any running fling or snap at once.
			scroller.forceFinished(true);
			isScrolling = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY = event.getY();
				// Manual dragging takes over from the Scroller, so computeScroll stops applying
				// it.
				isScrolling = false;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second. Above 300 in either direction it flings, otherwise it
			// snaps to the nearest row.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > 300) {
				// The fling starts at y 0 with very wide limits, so it runs until friction stops
				// it, and only per-frame deltas are used.
				lastScrollY = 0;
				isScrolling = true;
				scroller.fling(0, 0, 0, velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!isScrolling) {
			return;
		}
		// The framework calls this while drawing. Each step hands the Scroller's movement to
		// doScroll, and justify runs once the Scroller is done.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		} else {
			justify();
		}
	}

	/** 停下后对齐到最近的一项 */
	private void justify() {
		// A leftover offset smaller than one row is animated back to zero; any other value is
		// simply cleared.
		if (scrollingOffset != 0 && Math.abs(scrollingOffset) < getItemHeight()) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			isScrolling = true;
			invalidate();
		} else {
			scrollingOffset = 0;
			isScrolling = false;
			invalidate();
		}
	}

	/** 滚动 delta 像素，过半项即换当前项 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int h = getItemHeight();
		// count is how many whole rows the offset covers. pos is the item those rows bring to the
		// centre, before rounding for a partial row.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		int fixPos = scrollingOffset % h;
		// A remainder of more than half a row moves one more item into the centre.
		if (Math.abs(fixPos) <= h / 2) {
			fixPos = 0;
		}
		if (isCyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else {
			// Non-cyclic wheels clamp at both ends. For example, with h 100, currentItem 5, 20
			// items and offset 160: count 1, pos 4, remainder 60 > 50, so pos becomes 3 and count
			// 2.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		// Saved because setCurrentItem zeroes scrollingOffset. In the example the new offset is
		// 160 - 2×100 = -40, so item 3 sits 40px above the centre.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset - count * h;
		if (!isCyclic) {
			// 两端不再越过半项
			if (currentItem == 0 && scrollingOffset > h / 2) {
				scrollingOffset = h / 2;
			} else if (currentItem == itemCount - 1 && scrollingOffset < -h / 2) {
				scrollingOffset = -h / 2;
			}
		}
		invalidate();
	}
}
