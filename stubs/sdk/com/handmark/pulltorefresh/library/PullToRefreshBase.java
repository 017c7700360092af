// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), which no registry
// serves. A vertical layout of a header and the refreshable view. In a mode other than DISABLED, a
// downward drag that starts with the view at its top shows the header; past the threshold the header
// says "release", and letting go there starts a refresh (header shows the refreshing label, the
// OnRefreshListener runs) until onRefreshComplete(). The OnPullEventListener hears each state change.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only these two modes exist here, so a pull from the end of the view is never handled, unlike
	 * the library, whose Mode also offers PULL_FROM_END and BOTH.
	 */
	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final int threshold;
	/**
	 * The default labels are fixed here, where the library takes them from its string resources
	 * chosen by locale.
	 */
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "释放刷新";
	private CharSequence refreshingLabel = "正在刷新...";
	private CharSequence lastUpdatedLabel;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private State state = State.RESET;
	private OnRefreshListener<T> refreshListener;
	private OnPullEventListener<T> pullEventListener;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				showHeader();
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				refreshingLabel = label;
				showHeader();
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				releaseLabel = label;
				showHeader();
			}
		};
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		if (mode == Mode.DISABLED && pulling) {
			pulling = false;
			setState(State.RESET);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullEventListener = listener;
	}

	public final void onRefreshComplete() {
		if (state != State.RESET) {
			setState(State.RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (!pulling && dy > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			// Only the header's text and visibility change during a drag; the content does not
			// follow the finger, unlike the library, which scrolls the header into view as the
			// pull grows.
			if (pulling) {
				State next = dy >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (next != state) {
					setState(next);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (state == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(State.REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
				} else {
					setState(State.RESET);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void setState(State newState) {
		state = newState;
		showHeader();
		if (pullEventListener != null) {
			pullEventListener.onPullEvent(this, newState, mode);
		}
	}

	private void showHeader() {
		CharSequence label;
		switch (state) {
		case PULL_TO_REFRESH:
			label = pullLabel;
			break;
		case RELEASE_TO_REFRESH:
			label = releaseLabel;
			break;
		case REFRESHING:
			label = refreshingLabel;
			break;
		default:
			header.setVisibility(View.GONE);
			return;
		}
		header.setText(lastUpdatedLabel != null ? label + "\n" + lastUpdatedLabel : label);
		header.setVisibility(View.VISIBLE);
	}
}
