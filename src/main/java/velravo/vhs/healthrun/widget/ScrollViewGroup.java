/*
 * Pages its children horizontally, one full-size page each, through the View scroll offset.
 * onMeasure forces every child to this view's size, and onLayout places child i at i widths. Touch
 * drags move the scroll directly. On release, the velocity or the nearest page picks a target,
 * which snapToScreen animates through the Scroller and computeScroll. changeScreen records the
 * page and notifies listeners only when the index really changes.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向分页的容器：每个子视图占满一屏，左右滑动翻页，松手时停在最近的一页。
 */
public class ScrollViewGroup extends ViewGroup {

	/**
	 * Pixels per second, compared with the tracker velocity computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	/** 翻页回调（PageControlView 用来跟着换点） */
	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	private final Scroller scroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled at ACTION_UP or ACTION_CANCEL.
	 */
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float lastMotionX;
	private boolean dragging;
	private int currentScreenIndex = 0;
	private final List<OnScreenChangeListener> listeners = new ArrayList<OnScreenChangeListener>();

	public ScrollViewGroup(Context context) {
		this(context, null);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnScreenChangeListener(OnScreenChangeListener listener) {
		listeners.add(listener);
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	/** 直接显示第 index 页 */
	public void setCurrentScreenIndex(int index) {
		// Clamps into 0..childCount-1; with no children, max(0, min(index, -1)) gives 0.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		scroller.forceFinished(true);
		// Jumps without animation. Before the first layout getWidth is 0, but onLayout scrolls to
		// currentScreenIndex once the layout changes.
		scrollTo(index * getWidth(), 0);
		changeScreen(index);
	}

	/** 滑到第 index 页 */
	public void snapToScreen(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int delta = index * getWidth() - getScrollX();
		// Duration is twice the distance in ms, capped at 600: a 200 px move takes 400 ms, and a
		// 1080 px page takes 600 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		// Listeners hear of the new page when the animation starts, not when it ends.
		changeScreen(index);
		invalidate();
	}

	private void changeScreen(int index) {
		if (index != currentScreenIndex) {
			currentScreenIndex = index;
			for (OnScreenChangeListener l : listeners) {
				l.onScreenChange(index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the page is realigned to the new width, but only when no animation
		// is running, so a snap in progress is not cut off.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreenIndex * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch landing during a snap is taken at once, so onTouchEvent can stop the
			// animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once horizontal travel passes the touch slop, the rest of the gesture goes to
			// onTouchEvent instead of the child.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages. lastMotionX
			// may come from onInterceptTouchEvent when the down went to a child.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped between the first and the last page offsets.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, max));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Replaces a zero width (before layout) with 1 to avoid dividing by zero.
			int width = Math.max(1, getWidth());
			// A fast rightward swipe (positive velocity) goes back one page and a fast leftward
			// one goes forward. Otherwise the nearest page wins: width 1000 and scrollX 1600 give
			// (1600 + 500) / 1000 = 2.
			if (velocityX > SNAP_VELOCITY && currentScreenIndex > 0) {
				snapToScreen(currentScreenIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreenIndex < getChildCount() - 1) {
				snapToScreen(currentScreenIndex + 1);
			} else {
				snapToScreen((getScrollX() + width / 2) / width);
			}
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps coming here.
		return true;
	}
}
