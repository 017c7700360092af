/*
 * Runs a club's group chat screen. It reads the group id and title from the intent's data URI and
 * the club id from shared preferences. It then fires three independent requests for the member
 * list, the "more" menu entries and the latest notice. Each reply lands in the method named after
 * its endpoint plus Back, which fills the chat library's user cache, fills moreList and sets the
 * red dot, or sets the notice banner. Menu clicks find their page in moreList by display name, and
 * quitting the club also updates a running ClubListActivity before this screen closes.
 */
package velravo.vhs.healthrun.club.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.club.menu.ClubPopupMenu;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.po.req.CommonReq;
import velravo.vhs.healthrun.club.po.req.GetClubMemberListReq;
import velravo.vhs.healthrun.club.po.resp.ClubMemberResp;
import velravo.vhs.healthrun.club.po.resp.GetClubMoreResp;
import velravo.vhs.healthrun.club.web.WebChildActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity{
    private ClubPopupMenu menuDialog;
    private View noticeLayout;
    private TextView noticeText;
    private String noticeUrl;
    private String groupId;//群组ID
    private View moreRedDot;//有新消息时显示的红点
    /**
     * Filled only by getClubMoreBack. Before that reply arrives, menu lookups find nothing and the
     * popup gets an empty list.
     */
    private List<GetClubMoreResp> moreList = new ArrayList<GetClubMoreResp>();
    private String clubId;
    /**
     * Linear search by display name. It returns null when no entry matches or the list has not
     * loaded yet, and callers pass that null on as the page url.
     */
    private String getMoreUrl(String type){
        for(GetClubMoreResp resp : moreList){
            if(type.equals(resp.getMoreName())){
                return resp.getUrl();
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        findViewById(R.id.backBtn).setOnClickListener(this);
        // GlubListActivity keeps the club id in prefs; the RongIM conversation URI carries only targetId and title
        clubId = "" + getSharedPreferences("conversation_info", 0).getInt("clubId", 0);
        TextView titleText = (TextView)findViewById(R.id.titleText);
        // getData() must be set. The query parameter may be null, and a null title is passed
        // through unchanged.
        String title = getIntent().getData().getQueryParameter("title");
        // Example: a 15-character title shows its first 12 characters followed by two dots.
        titleText.setText((title != null && title.length() > 12) ? title.substring(0, 12) + ".." : title);//标题超过12个字时截断
        moreRedDot = findViewById(R.id.moreRedCircle);
        noticeLayout = findViewById(R.id.newNoticeLayout);
        noticeText = (TextView)findViewById(R.id.notificationText);
        // The three requests go out together with no order between their replies. Each handler
        // touches only its own views and fields.
        loadMembers();
        loadMore();
        loadNotice();
    }

    private void loadMembers(){
        // groupId is set here, before the request that needs it.
        groupId = getIntent().getData().getQueryParameter("targetId");
        GetClubMemberListReq req = new GetClubMemberListReq();
        req.setRongGroupId(groupId);
        req.setCurrentPageNum("1");
        // One page of up to 500 members.
        req.setEveryPageNum("500");
        HttpHelper.requestAsync("http://api.example/club/inter/getClubMemberList.htm", req, this);
    }

    private void loadMore(){
        CommonReq req = new CommonReq();
        req.setClubId(clubId);
        HttpHelper.requestAsync("http://api.example/club/inter/getClubMore.htm", req, this);
    }

    private void loadNotice(){
        CommonReq req = new CommonReq();
        req.setClubId(clubId);
        HttpHelper.requestAsync("http://api.example/club/inter/getNewClubNotice.htm", req, this);
    }

    private void quitClub(){
        CommonReq req = new CommonReq();
        req.setClubId(clubId);
        HttpHelper.requestAsync("http://api.example/club/inter/doClubQuit.htm", req, this);
    }

    @SuppressLint("InflateParams")
    public void showMenu() {
        menuDialog = new ClubPopupMenu(this);
        menuDialog.setupItems(moreList, this);
        menuDialog.show();
    }

    public void clubMenu(View view) {
        showMenu();
    }

    /**
     * Only on result 200 does it tell a running ClubListActivity to move this club out of the
     * user's group, then close the chat. Any other result shows result and info.
     */
    public void doClubQuitBack(JSONObject jsonObj){
        try {
            String result = jsonObj.getString("result");
            if("200".equals(result)){
                ClubListActivity activity = (ClubListActivity)App.getInstance().findActivity(ClubListActivity.class);
                if(activity != null){
                    activity.decrementMemberCount(clubId);
                }
                finish();
            }else{
                Toast.makeText(this, result+":"+jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts every member into the chat library's user info cache so messages can show names and
     * avatars. The avatar URI is photourl + memberId + "/" + headerUrl; for example, base "p/", id
     * 7 and "a.png" give "p/7/a.png".
     */
    public void getClubMemberListBack(JSONObject jsonObj){
        try {
            String result = jsonObj.getString("result");
            if("200".equals(result)){
                if(jsonObj.has("clubMemberList")){
                    JSONArray jsonArray = jsonObj.getJSONArray("clubMemberList");
                    // An empty or missing list returns without touching the cache.
                    if(jsonArray == null || jsonArray.length() == 0) return;
                    JSONObject jsonItem = null;
                    int total = jsonArray.length();
                    String photoUrl = jsonObj.getString("photourl");
                    for(int i=0; i<total; i++){
                        jsonItem = jsonArray.getJSONObject(i);
                        ClubMemberResp member = new ClubMemberResp();
                        ReflectUtils.populateFromJson(jsonItem, member);
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(""+member.getMemberId(), member.getName(), Uri.parse(photoUrl+member.getMemberId()+"/"+member.getHeaderUrl())));
                    }
                }
            }else{
                Toast.makeText(this, result+":"+jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every entry to moreList and counts those with newMsg equal to 1. Any such entry
     * shows the red dot on the menu button, and none hides it. A non-200 result is ignored without
     * a toast.
     */
    public void getClubMoreBack(JSONObject jsonObj){
        try {
            String result = jsonObj.getString("result");
            if("200".equals(result)){
                if(jsonObj.has("moreList")){
                    JSONArray jsonArray = jsonObj.getJSONArray("moreList");
                    if(jsonArray == null || jsonArray.length() == 0) return;
                    JSONObject jsonItem = null;
                    GetClubMoreResp resp = null;
                    int newStrick = 0;//有新消息的项数
                    int total = jsonArray.length();
                    for(int i=0; i<total; i++){
                        jsonItem = jsonArray.getJSONObject(i);
                        resp = new GetClubMoreResp();
                        ReflectUtils.populateFromJson(jsonItem, resp);
                        // newMsg is a boxed value, so null is checked before comparing it to 1.
                        if(resp.getNewMsg() != null && resp.getNewMsg() == 1){
                            newStrick++;
                        }
                        moreList.add(resp);
                    }
                    if(newStrick > 0){
                        moreRedDot.setVisibility(View.VISIBLE);
                    }else{
                        moreRedDot.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the banner, with the notice label in front, only when noticeContent is present and
     * non-empty, and stores noticeUrl only in that case. An empty notice or a non-200 result hides
     * the banner.
     */
    public void getNewClubNoticeBack(JSONObject jsonObj){
        try {
            String result = jsonObj.getString("result");
            if("200".equals(result)){
                if(jsonObj.has("noticeContent") && jsonObj.getString("noticeContent") != null && !jsonObj.getString("noticeContent").equals("")){
                    noticeText.setText("公告：" + jsonObj.getString("noticeContent"));
                    noticeLayout.setVisibility(View.VISIBLE);
                    noticeUrl = jsonObj.getString("noticeUrl");
                }else{
                    noticeLayout.setVisibility(View.GONE);
                }
            }else{
                noticeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the stored noticeUrl, which stays null if no notice was ever shown.
     */
    public void getNotification(View view){
        Intent intent = new Intent();
        intent.setClass(ConversationActivity.this, WebChildActivity.class);
        intent.putExtra("url", noticeUrl);
        ConversationActivity.this.startActivity(intent);
    }

    /**
     * The base handler runs first, then the clicked id picks a menu action. Whatever was clicked,
     * the popup is dismissed and the reference dropped.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()){
            case R.id.quitClubLayout://退出俱乐部
                // Quitting needs confirmation: only the positive button sends the quit request,
                // and cancel just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("确定要退出俱乐部吗");
                dialog.setTitle("提示");//Hint
                dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        quitClub();
                    }
                });
                dialog.setNegativeButton("取消",
                        null);
                dialog.create().show();
                break;
            case R.id.newfriendLayout://新朋友
                intent = new Intent();
                intent.setClass(ConversationActivity.this, WebChildActivity.class);
                // Each menu entry looks up its url in moreList by the same display name the server
                // sends.
                intent.putExtra("url", getMoreUrl("新成员申请"));
                ConversationActivity.this.startActivity(intent);
                break;
            case R.id.clubDescLayout://俱乐部简介
                intent = new Intent();
                intent.setClass(ConversationActivity.this, WebChildActivity.class);
                intent.putExtra("url", getMoreUrl("俱乐部简介"));
                ConversationActivity.this.startActivity(intent);
                break;
            case R.id.clubPeronLayout://俱乐部成员
                intent = new Intent();
                intent.setClass(ConversationActivity.this, WebChildActivity.class);
                intent.putExtra("url", getMoreUrl("俱乐部成员"));
                ConversationActivity.this.startActivity(intent);
                break;
            case R.id.noticeLayout://公告
                intent = new Intent();
                intent.setClass(ConversationActivity.this, WebChildActivity.class);
                intent.putExtra("url", getMoreUrl("公告"));
                ConversationActivity.this.startActivity(intent);
                break;
            case R.id.noteLayout://帖子
                intent = new Intent();
                intent.setClass(ConversationActivity.this, WebChildActivity.class);
                intent.putExtra("url", getMoreUrl("帖子"));
                ConversationActivity.this.startActivity(intent);
                break;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }
}
