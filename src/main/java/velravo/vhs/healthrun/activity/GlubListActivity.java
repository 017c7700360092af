/*
 * Shows a paged list of clubs and opens a group chat for the club that is tapped. On create it
 * reads the member and company ids from preferences. If the network is available, it starts a
 * background ClubListLoader; otherwise it hides the loading layout, shows the company layout and
 * an undo bar with the network error hint. updateHandler, the loader and the refresh listener are
 * each built around this activity, so the package-private fields and the finishLoading and
 * resetAndReload methods are within their reach. glubList holds the rows that item clicks index
 * into.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.ClubListAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.ClubInfo;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;

public class GlubListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UndoBarController.UndoListener {
    static final TagLogger helper = LoggerProvider.getLogger();
    ImageView failImage;
    TextView sjjzsbText, djcsText;
    Button backButton;
    RelativeLayout companyLoadLayout, companyLayout, myClubLayout;
    ClubListAdapter adapter;
    List<ClubInfo> glubList;
    private SharedPreferences userInfo;
    private SharedPreferences conversationInfo;
    String memberId, companyId;
    String clubListUrl;
    /**
     * The page counter starts at 1, and resetAndReload sets it back to 1.
     */
    int page = 1;
    XListView xListView;
    Handler mHandler;

    Handler updateHandler = new ClubListHandler(this);

    /**
     * Each call starts a new thread running a fresh ClubListLoader over this activity; onCreate,
     * the retry tap and resetAndReload all reach here.
     */
    private void loadClubs() {
        Thread loadThread = new Thread(new ClubListLoader(this));
        loadThread.start();
    }

    /**
     * Ends both the pull-refresh and the load-more indicators, then stamps the list header with
     * the current time in locale format.
     */
    final void finishLoading() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(new Date().toLocaleString());
    }


    /**
     * Pull-load is turned off and the list is cleared and redrawn before page returns to 1, so the
     * view shows no stale rows while page one loads again.
     */
    final void resetAndReload() {
        xListView.setPullLoadEnable(false);
        companyLoadLayout.setVisibility(View.VISIBLE);
        glubList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadClubs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the failure image shows the loading layout again and reloads, but keeps the
            // current list and page.
            case R.id.iv_company_fail:
                companyLoadLayout.setVisibility(View.VISIBLE);
                loadClubs();
                break;
            case R.id.groupListBackBtn:
                finish();
                break;
            default:
                break;

        }
    }

    private XListView.XListViewListener refreshListener = new ClubListRefreshListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        App.getInstance().addActivity(this);

        adapter = new ClubListAdapter(this);
        glubList = new ArrayList<ClubInfo>();
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setXListViewListener(refreshListener);
        // Both pull modes start off, and nothing in this class turns them on.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        mHandler = new Handler();
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
        // Mode 0 is Context.MODE_PRIVATE.
        userInfo = getSharedPreferences("user_info", 0);
        conversationInfo = getSharedPreferences("conversation_info", 0);
        failImage = (ImageView) findViewById(R.id.iv_company_fail);
        sjjzsbText = (TextView) findViewById(R.id.tv_company_sjjzsb);
        djcsText = (TextView) findViewById(R.id.tv_company_djcs);
        backButton = (Button) findViewById(R.id.groupListBackBtn);
        backButton.setOnClickListener(GlubListActivity.this);
        companyLoadLayout = (RelativeLayout) findViewById(R.id.layout_company_jz);
        companyLayout = (RelativeLayout) findViewById(R.id.layout_company);
        myClubLayout = (RelativeLayout) findViewById(R.id.myClubRL);
        companyLayout.setVisibility(View.GONE);
        companyLayout.setOnClickListener(this);
        failImage.setOnClickListener(GlubListActivity.this);
        memberId = userInfo.getString("member_id", "");
        // If no company_id is stored, "102" is used; member_id falls back to an empty string.
        companyId = userInfo.getString("company_id", "102");
        clubListUrl = "https://server.example/japi/club/getClubList";
        if (NetworkUtil.isNetworkAvailable(GlubListActivity.this)) {
            loadClubs();
        } else {
            companyLoadLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.VISIBLE);
            UndoBarController.showUndoBar(GlubListActivity.this,
                    AppConfig.netErrorHint,
                    GlubListActivity.this, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Before the chat opens, the input extensions for every group conversation are replaced
        // with just image and camera providers.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(
                io.rong.imlib.model.Conversation.ConversationType.GROUP,
                provider);
        // position 0 is taken by the list header
        ClubInfo club = glubList.get(position - 1);
        // For example, tapping position 3 reads glubList index 2. The chat is opened by the club's
        // group id, while its numeric club id is saved as "clubId" in conversation_info; apply
        // writes it in the background.
        String clubID = club.getGroupId();
        SharedPreferences.Editor ed = conversationInfo.edit();
        ed.putInt("clubId", club.getClubId());
        ed.apply();
        RongIM.getInstance().startGroupChat(GlubListActivity.this, clubID,
                club.getName());
    }

    @Override
    public void onUndo(Parcelable token) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("HealthRun", " club onresume ");
        // Redraws the rows from the current glubList when the activity comes back into view.
        adapter.notifyDataSetChanged();
    }

}
