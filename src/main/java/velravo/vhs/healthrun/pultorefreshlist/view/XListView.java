/*
 * Wraps a ListView with a zero-height header that grows as the user drags down at the top, and a
 * footer that tracks upward drags at the bottom. onTouchEvent drives both: moves resize the header
 * or add to the footer pull, and the release decides whether to call startRefresh or
 * startLoadMore. Each of these sets a busy flag and calls the listener. Callers must end each
 * cycle with stopRefresh or stopLoadMore, because the busy flags block new triggers until then.
 * Scroll events are passed on to the caller's own scroll listener.
 */
package velravo.vhs.healthrun.pultorefreshlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。第 0 行是下拉头，所以列表项的 position 比数据下标大 1。
 * 下拉头拉过其内容高度后松手即刷新（onRefresh）；滑到底部、上拉底部或点按底部即加载更多（onLoadMore）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载的回调 */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag is damped by this factor: a 90 px finger move changes the header height by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Damped footer pull needed before a release loads more. That takes at least 92 px of raw
	 * upward drag, and more when many small moves lose fractions to int truncation.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private XListViewListener mListViewListener;
	/**
	 * The caller's scroll listener. The list registers itself as the real one, and
	 * setOnScrollListener only stores this one, so both see events.
	 */
	private OnScrollListener mScrollListener;

	// 下拉头
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header content height (60 dp). Pulling past it arms a refresh, and a running refresh
	 * holds the header at this height.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Damped upward drag gathered at the end of the list during one gesture. It is reset on down,
	 * on release and in stopLoadMore.
	 */
	private int mFooterPull;

	/**
	 * -1 means no touch position is known yet.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers through super so the override below does not store the list as the caller's
		// listener.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContentHeight = (int) (60 * density);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderTime = new TextView(context);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setTextSize(12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// The header starts at height 0, hidden. Its content is bottom-aligned, so as the header
		// grows the content is revealed from the bottom up.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable first row, which shifts every adapter position by one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The hint stays hidden until setPullLoadEnable(true).
		mFooterHint.setVisibility(View.GONE);
	}

	/** 把底部加到列表上（只加一次） */
	public void initFooterView() {
		// The flag keeps the footer from being added twice when setAdapter is called again.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adding the footer before the adapter covers callers that never call initFooterView.
		initFooterView();
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterHint.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any leftover loading state so the next trigger is accepted.
			mPullLoading = false;
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 隐藏底部 */
	public void hideFooter() {
		mFooterHint.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
		// Collapses the header even when no refresh was running, for example after a partial drag.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
		mFooterPull = 0;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so a fast upward drag cannot make the height negative.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Holds the header open at content height so the loading hint stays visible while the
		// listener works.
		setHeaderHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards against repeat calls from the tap, release and scroll paths while a load is
		// running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean atEnd() {
		// The wrapped adapter's count includes the header and footer rows. This becomes true once
		// the last row, the footer when attached, is on screen.
		return getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen since the last release, seed the position so the first move gives a
		// zero delta instead of a jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only at the top and only when it is already open or the drag is
			// downward. Once it is open, upward drags shrink it through the same path.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Example: with the header at 40 px and a 36 px downward move, the height becomes
				// 40 + 20 = 60.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the header row. Returning true skips the list's own
				// scrolling for this move.
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && atEnd() && deltaY < 0) {
				// An upward drag has a negative delta; a 45 px move adds 25 to the pull.
				mFooterPull += (int) (-deltaY / OFFSET_RADIO);
				mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Every other action, including up and cancel, is treated as a release and ends the
			// gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0 && !mPullRefreshing) {
				// Past the content height a refresh starts; otherwise the header snaps back to 0.
				// At density 2 the content is 120 px, so a release at 130 refreshes and a release
				// at 100 collapses.
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The parent still handles down, release and footer moves, so normal scrolling and taps
		// keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑到底部时加载更多
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
