/*
 * Routes XListView gestures. Pull-down resets through the activity, and pull-up starts a new
 * thread running ClubListLoader for the current page; results come back through the activity's
 * handler.
 */
package velravo.vhs.healthrun.activity;

import velravo.vhs.healthrun.pultorefreshlist.view.XListView;

/**
 * 俱乐部列表下拉刷新、上拉加载
 */
class ClubListRefreshListener implements XListView.XListViewListener {
	private GlubListActivity activity;

	ClubListRefreshListener(GlubListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.resetAndReload();
	}

	@Override
	public void onLoadMore() {
		new Thread(new ClubListLoader(activity)).start();
	}
}
