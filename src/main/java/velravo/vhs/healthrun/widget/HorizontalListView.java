/*
 * Lays out adapter items side by side in one row and scrolls them by shifting each child's
 * position by mScrollX, not by View scrolling. reset rebuilds every child from the adapter
 * whenever the adapter is set or reports a change. onMeasure and onLayout then size and place the
 * children, and onLayout also derives mMaxX, the largest offset the content allows. Drags, flings
 * and taps reach a GestureDetector through dispatchTouchEvent. Drags and each fling frame end in
 * scrollToX, which clamps the offset and requests a new layout.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：各项从左到右排开，左右拖动或甩动滚动，点按一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixel offset subtracted from every child's left edge in onLayout; scrollToX keeps it between
	 * 0 and mMaxX.
	 */
	private int mScrollX;
	/**
	 * Total child width minus this view's width, or 0 when the items fit. It is set only in
	 * onLayout, so it is 0 until the first layout, and a drag before then is clamped to 0.
	 */
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Any change or invalidation of the adapter data rebuilds all children; mScrollX is kept, and
	 * onLayout pulls it back if the row got shorter.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so the new touch takes over from where the row is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous X minus the current X, so a finger moving left gives a
				// positive value and moves further into the row.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (negative velocityX) must raise
				// mScrollX. The fling is bounded to 0..mMaxX, and invalidate starts the
				// computeScroll loop that applies each frame.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Child bounds already include the mScrollX shift, so this hits the item under the
				// finger. The child index equals the adapter position because reset adds one child
				// per position, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		reset();
	}

	private void reset() {
		// Children are recreated with no convertView, so no view is reused between rebuilds.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// Items without layout params get wrap-content width and the parent's height.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Passing true to preventRequestLayout avoids a layout pass per child; the single
				// requestLayout below covers all of them.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxHeight = 0;
		// Children get the exact height when this view's height is fixed, and an unspecified
		// height otherwise. Width is always unspecified, so each item takes its natural width.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With a non-exact height the row is as tall as its tallest item, capped by an AT_MOST
		// limit: items of 80 and 120 px under AT_MOST 100 give 100.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = maxHeight;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Children sit at the running x minus mScrollX: widths 100, 150 and 200 with mScrollX
			// 120 are placed at -120, -20 and 130.
			child.layout(x - mScrollX, 0, x - mScrollX + w, child.getMeasuredHeight());
			x += w;
		}
		// In that example, 450 px of content in a 300 px view gives mMaxX 150; content narrower
		// than the view gives 0.
		mMaxX = Math.max(0, x - (right - left));
		if (mScrollX > mMaxX) {
			scrollToX(mMaxX);
		}
	}

	private void scrollToX(int x) {
		mScrollX = Math.max(0, Math.min(x, mMaxX));
		// The offset is applied in onLayout, so moving the row needs a new layout pass.
		requestLayout();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first. The gesture detector also sees every event, and the event
		// counts as handled if either side used it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
