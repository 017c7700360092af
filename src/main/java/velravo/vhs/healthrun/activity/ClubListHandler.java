/*
 * Applies ClubListLoader's results on the thread whose looper this Handler was created on, writing
 * directly into GlubListActivity's fields. Message 1 appends the page, refreshes the adapter and
 * advances page. Message 2 shows the empty-state layout only when nothing has been loaded yet.
 * Both hide the loading layout and call finishLoading.
 */
package velravo.vhs.healthrun.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

import velravo.vhs.healthrun.entity.ClubInfo;

/**
 * 俱乐部列表加载结果：1 追加一页，2 加载失败(显示重试)
 */
class ClubListHandler extends Handler {
	private GlubListActivity activity;

	ClubListHandler(GlubListActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		activity.companyLoadLayout.setVisibility(View.GONE);
		switch (msg.what) {
		case 1:
			List<ClubInfo> clubs = (List<ClubInfo>) msg.obj;
			activity.companyLayout.setVisibility(View.GONE);
			activity.glubList.addAll(clubs);
			activity.adapter.setItems(activity.glubList);
			activity.adapter.notifyDataSetChanged();
			// page advances only on success, so after a failure the next load asks for the same
			// page again.
			activity.page++;
			activity.xListView.setPullRefreshEnable(true);
			// 本页为空则没有更多
			activity.xListView.setPullLoadEnable(clubs.size() > 0);
			activity.finishLoading();
			break;
		case 2:
			if (activity.glubList.size() == 0) {
				activity.companyLayout.setVisibility(View.VISIBLE);
			}
			activity.finishLoading();
			break;
		default:
			break;
		}
	}
}
