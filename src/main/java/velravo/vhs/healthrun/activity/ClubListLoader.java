/*
 * Runs on a background thread to fetch one page of clubs. It posts memberId (encrypted with
 * DesCipher), companyId and the current page number. If the reply's status is OK, it turns each
 * clubList entry into a ClubInfo and sends message 1 with the list. Any other outcome sends
 * message 2: a null reply, a non-OK status or an exception.
 */
package velravo.vhs.healthrun.activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.ClubInfo;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.util.HttpUtil;

/**
 * 加载俱乐部列表的一页（第 activity.page 页），结果交给 updateHandler：1 成功(obj 为列表)，2 失败
 */
class ClubListLoader implements Runnable {
	private GlubListActivity activity;

	ClubListLoader(GlubListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			DesCipher desCipher = new DesCipher();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("memberId", desCipher.encrypt(activity.memberId)));
			pairs.add(new BasicNameValuePair("companyId", activity.companyId));
			pairs.add(new BasicNameValuePair("currentPageNum", String.valueOf(activity.page)));
			String strResult = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
					activity.clubListUrl, pairs);
			if (strResult != null) {
				JSONObject jsonObject = new JSONObject(strResult);
				if ("OK".equals(jsonObject.optString("status"))) {
					List<ClubInfo> clubs = new ArrayList<ClubInfo>();
					// A missing clubList yields an empty list that is still sent as a success, and
					// ClubListHandler then turns load-more off.
					JSONArray clubArray = jsonObject.optJSONArray("clubList");
					if (clubArray != null) {
						for (int i = 0; i < clubArray.length(); i++) {
							// getJSONObject throws if an element is not an object, which turns the
							// whole page into message 2.
							JSONObject item = clubArray.getJSONObject(i);
							ClubInfo club = new ClubInfo();
							// The opt getters return defaults instead of throwing: an empty string
							// for a missing group id or name, and 0 for a missing clubId.
							club.setGroupId(item.optString("rongGroupId"));
							club.setClubId(item.optInt("clubId"));
							club.setName(item.optString("clubName"));
							clubs.add(club);
						}
					}
					activity.updateHandler.obtainMessage(1, clubs).sendToTarget();
					// This return is what stops a success from also sending the failure message
					// below.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.updateHandler.sendEmptyMessage(2);
	}
}
