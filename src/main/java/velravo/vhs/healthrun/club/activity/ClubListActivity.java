/*
 * Shows the user's clubs and then other clubs in one pull-to-refresh list with pulling turned off,
 * and opens a club's web page when a row is tapped. loadClubs seeds clubList with a layout-type 1
 * row and requests the "me" list with tag 0. getClubListBack appends those rows, adds a type 3
 * separator and requests the "other" list with tag 1. Only that second response copies clubList
 * into the adapter. decrementMemberCount lets another screen edit the same list after the user
 * leaves a club.
 */
package velravo.vhs.healthrun.club.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.adapter.ClubAdapter;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.po.req.GetClubListReq;
import velravo.vhs.healthrun.club.po.resp.ClubResp;
import velravo.vhs.healthrun.club.web.WebNoticeActivity;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView pullRefreshListView;
    /**
     * Rows in display order, tagged by layoutType: 1 is the leading row, 2 a club, 4 the last club
     * of a response, and 3 the separator between the two groups. It stays null until loadClubs
     * runs.
     */
    private List<ClubResp> clubList = null;
    private ClubAdapter adapter;

    private void initView() {
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Item clicks and the adapter are set on the inner ListView, not on the pull-to-refresh
        // wrapper.
        ListView listView = pullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new ClubAdapter(this);
        listView.setAdapter(adapter);
        // 仅滚动不处理刷新
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_list);
        findViewById(R.id.backBtn).setOnClickListener(this);
        initView();
        loadClubs();
    }

    /**
     * Rebuilds clubList on every call, so earlier rows are dropped. Without a network only the
     * toast is shown: no request is sent and the adapter is never filled.
     */
    private void loadClubs() {
        clubList = new ArrayList<ClubResp>();
        ClubResp clubResp = new ClubResp();
        clubResp.setLayoutType(1);
        clubList.add(clubResp);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            GetClubListReq getClubListReq = new GetClubListReq();
            getClubListReq.setType("me");
            getClubListReq.setCurrentPageNum("1");
            // 0 is the type value that getClubListBack treats as the first of the two chained
            // requests.
            HttpHelper.invokeAsync("http://api.example/club/inter/getClubList.htm", getClubListReq, this, 0);
        }
    }

    /**
     * Moves the club with the given id to just after the separator, marks it as not a member
     * (memberType 0), lowers its count by one, then reloads the adapter. Example: [header, A,
     * separator, B] gives i = 2; removing A leaves [header, separator, B], and inserting at 2
     * yields [header, separator, A, B].
     */
    public void decrementMemberCount(String clubId) {
        if (clubList == null) return;
        // i ends at the separator's index, or at the list size if there is no separator.
        int i = 0;
        for (ClubResp t : clubList) {
            if (t.getLayoutType() == 3) break;
            i++;
        }
        for (ClubResp clubResp : clubList) {
            // Ids are compared as strings, so the numeric id is joined to "" first.
            if (("" + clubResp.getClubId()).equals(clubId)) {
                clubList.remove(clubResp);
                clubResp.setMemberType(0);
                clubResp.setMemberCount(clubResp.getMemberCount() - 1);
                clubList.add(i, clubResp);
                // Leaving the loop right after the remove and insert stops the for-each from going
                // on over a list it has just changed.
                break;
            }
        }
        adapter.clear();
        adapter.addClubs(clubList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles both list responses: type 0 is the user's own clubs and type 1 the others. A non-200
     * result shows result and info in a toast. A 200 response with no clubList, or with an empty
     * array, adds nothing.
     */
    public void getClubListBack(JSONObject jsonObj, Integer type) {
        try {
            dismissProgressDialog();
            String result = jsonObj.getString("result");
            if ("200".equals(result)) {
                if (jsonObj.has("clubList")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("clubList");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        ClubResp clubResp = null;
                        JSONObject jsonItem = null;
                        int total = jsonArray.length();
                        for (int i = 0; i < total; i++) {
                            jsonItem = jsonArray.getJSONObject(i);
                            clubResp = new ClubResp();
                            ReflectUtils.populateFromJson(jsonItem, clubResp);
                            // Only the final club of this response gets layout type 4; for
                            // example, three items become 2, 2, 4.
                            if (i + 1 == total)
                                clubResp.setLayoutType(4);
                            else
                                clubResp.setLayoutType(2);
                            clubList.add(clubResp);
                        }
                    }
                }
            } else {
                Toast.makeText(this, result + ":" + jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs after success, an error toast or an exception alike. So the "other"
            // request is always sent after the first response, and the adapter is refreshed only
            // after the second.
            if (type == 0) {
                ClubResp sepetor = new ClubResp();
                sepetor.setLayoutType(3);
                clubList.add(sepetor);
                GetClubListReq getClubListReq = new GetClubListReq();
                getClubListReq.setType("other");
                getClubListReq.setCurrentPageNum("1");
                // The second request asks for up to 100 clubs on one page.
                getClubListReq.setEveryPageNum("100");
                HttpHelper.invokeAsync("http://api.example/club/inter/getClubList.htm", getClubListReq, this, 1);
            } else {
                adapter.clear();
                adapter.addClubs(clubList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i is shifted down by one before the adapter lookup.
        ClubResp clubResp = (ClubResp) adapter.getItem(i - 1);
        // The leading row and the separator are not clubs, so taps on them do nothing.
        if (clubResp.getLayoutType() == 1 || clubResp.getLayoutType() == 3) return;
        Intent intent = null;
        // memberType 0 opens the club page without a menu. 1 and 2 open the notice page with the
        // menu. Any other value does nothing.
        switch (clubResp.getMemberType()) {
            case 0:
                intent = new Intent();
                intent.setClass(ClubListActivity.this, WebNoticeActivity.class);
                intent.putExtra("clubId", "" + clubResp.getClubId());
                intent.putExtra("loadUrl", "" + clubResp.getClubUrl());
                intent.putExtra("isShowMenu", false);
                startActivity(intent);
                break;
            case 1:
            case 2:
                intent = new Intent();
                intent.setClass(ClubListActivity.this, WebNoticeActivity.class);
                intent.putExtra("clubId", "" + clubResp.getClubId());
                intent.putExtra("loadUrl", clubResp.getNoticeUrl());
                intent.putExtra("isShowMenu", true);
                startActivity(intent);
                break;
        }
    }
}
