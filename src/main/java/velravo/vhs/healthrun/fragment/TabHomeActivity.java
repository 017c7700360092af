/*
 * Runs the app's main screen: four fragment tabs under a bottom icon bar, plus a slide-up "plus"
 * menu of shortcuts. TabSwitcher swaps the fragments, and selectTab only recolors the icons, so
 * the click listener always calls both. onCreate reads the member id, user type and company id
 * from the "user_info" preferences. It then starts a background member check and connects the
 * RongIM client with a cached or freshly fetched token. Background work reports back by message
 * codes sent to messageHandler, which ends the loading overlay, shows undo-bar notices or forces a
 * re-login.
 */
package velravo.vhs.healthrun.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.activity.BaseActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.step.StepCounter;
import velravo.vhs.healthrun.util.ActionUploader;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.util.SyncController;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeActivity extends BaseActivity {
    /**
     * Created in onCreate only after the fragment list is filled, so click handling relies on
     * onCreate having completed.
     */
    private TabSwitcher tabSwitcher;
    /**
     * List order defines the tab index: 0 and 1 are MenuFragment and DiscoverFragment, 2 is
     * PaperListFragment and 3 is MeFragment. Both TabSwitcher and currentTab index into it.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private boolean hasLoaded = false;
    /**
     * Holds 4 while the plus menu is open. selectTab has no case for 4 and TabSwitcher is not
     * called, so the icons and the visible fragment stay as they were.
     */
    private int currentTab = 0; // 0首页tab，1发现tab，2微讯tab, 3我的tab
    private ImageView mainTabIcon, discoverTabIcon, plusIcon, newsTabIcon, meTabIcon;
    private ImageView closePlusButton, plusRankingIcon, plusSynchronousIcon, plusActiveIcon, memberWorkIcon;
    private RelativeLayout prePageLayout, loadingLayout;
    private LinearLayout prePageContent;
    private TextView loadingMessage;
    private SharedPreferences userPrefs;
    private SharedPreferences loginPrefs;
    private SharedPreferences singleInfoPrefs;
    private String memberId; // 用户id
    private String userType = ""; // 用户类型
    private String companyId; // 用户公司ID
    /**
     * The back key and the click listener read this flag. It flips at the start of the show and
     * hide animations, not at their end.
     */
    boolean plusMenuShown = false; // 菜单是否正在显示，如果正在显示，回退与点此处隐藏加号菜单
    private String checkDownloadUrl; // 检查是否下载云端数据
    private String downloadCloudDataUrl; // 下载云端数据
    private String uploadSportDataUrl; // 上传手机中的数据到云端
    private String signScoreUrl;
    private String checkMemberEnableUrl;
    private String rongTokenUrl;
    private String rongToken;
    String sessionId, sdKey;
    /**
     * Static, so it is shared by every instance, but onCreate resets it to 1. With a start of 1,
     * fetchRongToken connects on the values 1 and 2, then stops connecting once the count reaches
     * 3.
     */
    private static int rongTokenRetryCount;
    private ActionUploader activityHelper;

    /**
     * 联接融云服务器，token被刷新时重新获取token
     * 
     * @param newToken
     *            融云token
     */
    private void connectRong(final String newToken) {
        /**
         * IMKit SDK调用第一步 连接融云服务器
         */
        RongIM.connect(newToken, new RongIMClient.ConnectCallback() {
            // A rejected token triggers a server fetch, which may call connectRong again; the
            // retry counter in fetchRongToken caps how often that chain reconnects.
            @Override
            public void onTokenIncorrect() {
                Log.d("TabHomeActivity", "--onTokenIncorrect");
                fetchRongToken();
            }

            // Success and errors are only logged; no state changes in this activity.
            @Override
            public void onSuccess(String arg0) {
                Log.d("TabHomeActivity", "--onSuccess" + arg0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("TabHomeActivity", "--errorCode" + errorCode);
            }
        });

    }

    /**
     * 处理push到应用
     * 
     * @param newIntent
     */
    private void handleRongPush(Intent newIntent) {
        // Only intents whose data URI has the "rong" scheme get past the early return; intents
        // with no data do nothing.
        if (newIntent != null) {
            Uri data = newIntent.getData();
            if (data == null || !data.getScheme().equals("rong"))
                return;
            // -----------获取推送内容和推送id
            String exit = data.getQueryParameter("pushContent");
            String exit1 = data.getQueryParameter("pushId");
            // -----------获取自定义值
            String exit2 = data.getQueryParameter("extra");
        }
    }

    /**
     * 同步数据
     */
    private void startCloudSync() {
        // messageHandler is passed in so results come back on the main thread; the handler cases
        // 4, 5, 103 and 104 are the ones that hide the loading overlay.
        SyncController.syncAndNotify(this, loadingMessage, loadingLayout, messageHandler, memberId,
                uploadSportDataUrl, checkDownloadUrl, downloadCloudDataUrl, false, userType);
    }

    /**
     * 校验用户是否可用
     */
    private void checkMemberEnable() {
        // Without network the check is skipped, so an offline start never forces a logout.
        if (!NetworkUtil.isNetworkAvailable(this))
            return;
        // The blocking HTTP post runs on a plain thread. Its only UI effect is sent as code 402
        // through messageHandler, because views must not be touched off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String loginPassword = loginPrefs.getString("login_password", "");

                    List<NameValuePair> data = new ArrayList<NameValuePair>();
                    data.add(new BasicNameValuePair("member_id", memberId));
                    // The stored password is hashed with md5 before it is sent, never sent as
                    // stored.
                    data.add(new BasicNameValuePair("login_password", CommonUtils.md5(loginPassword)));

                    String strResult = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
                            "https://service.example/japi/member/checkMemberIdIsEnable", data);
                    // A null response, a missing "status" or any status other than "FAIL" leaves
                    // the session alone; parse and network exceptions are printed and ignored.
                    if (strResult != null) {
                        JSONObject jsonResult = new JSONObject(strResult);
                        if (jsonResult.has("status")) {
                            String status = jsonResult.getString("status");
                            if ("FAIL".equals(status)) {
                                // 校验失败强制重新登录
                                Message msg = Message.obtain();
                                // 402 maps to the non-cancelable re-login dialog in
                                // messageHandler.
                                msg.what = 402;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示加号菜单
     */
    private void showPlusMenu() {
        // The flag is set before the animation, so a back press during the slide-in already closes
        // the menu.
        plusMenuShown = true;
        prePageLayout.setVisibility(View.VISIBLE);
        // Stops any animation still running on the menu content before the new one starts.
        prePageContent.clearAnimation();
        Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.from_bottom_in);
        prePageContent.startAnimation(showAnimation);
    }

    /**
     * 隐藏点击加号出现的菜单
     */
    private void hidePlusMenu() {
        // The overlay stays visible while the slide-out runs; menuAnimationListener sets it GONE
        // when the animation ends.
        plusMenuShown = false;
        prePageContent.clearAnimation();
        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.to_bottom_out);
        hideAnimation.setAnimationListener(menuAnimationListener);
        prePageContent.startAnimation(hideAnimation);
    }

    /**
     * 隐藏同步 loading界面
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 从服务器中获取融云Token
     */
    private void fetchRongToken() {
        // doInBackground does the network call off the main thread. onPostExecute runs on the main
        // thread, where connectRong and the preference write happen.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // 获取融云token
                List<NameValuePair> data = new ArrayList<NameValuePair>();
                String memberIdEncrypt = "";
                try {
                    // If encryption throws, the request is still sent, with memberIdEncrypt left
                    // as initialized.
                    memberIdEncrypt = (new DesCipher()).encrypt(memberId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.add(new BasicNameValuePair("memberId", memberIdEncrypt));
                String strResult = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, rongTokenUrl, data);
                Log.d("Conversation", "getRongCloudTokenTimes " + rongTokenRetryCount);
                return strResult;
            }

            @Override
            protected void onPostExecute(String strResult) {
                try {
                    if (strResult != null) {
                        JSONObject jsonResult = new JSONObject(strResult);
                        // getJSONObject throws if "result" is missing or not an object; the catch
                        // below swallows this and no token is stored.
                        JSONObject resultContent = jsonResult.getJSONObject("result");
                        if (resultContent.has("token")) {
                            rongToken = resultContent.getString("token");
                            // Tokens of six characters or fewer are ignored. For an accepted token
                            // with the counter at 2, the count becomes 3 and connectRong runs; the
                            // next accepted token only gets cached.
                            if (rongToken != null && rongToken.length() > 6) {
                                if (rongTokenRetryCount < 3) {
                                    rongTokenRetryCount++;
                                    connectRong(rongToken);
                                }
                                // The token is cached even when the retry cap skips connecting, so
                                // the next onCreate connects with it directly instead of fetching.
                                PreferenceStore.setRongcloudToken(rongToken);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Only updates the four bottom icons: the chosen one gets its pressed image and the other
     * three their normal image. Callers switch the fragment separately, and a value outside 0–3
     * changes no icon.
     */
    public void selectTab(int currentTab) {
        this.currentTab = currentTab;
        switch (currentTab) {
        case 0:
            mainTabIcon.setImageResource(R.drawable.icon_main_pressed);
            discoverTabIcon.setImageResource(R.drawable.icon_discover_normal);
            newsTabIcon.setImageResource(R.drawable.icon_news_normal);
            meTabIcon.setImageResource(R.drawable.icon_me_normal);
            break;
        case 1:
            discoverTabIcon.setImageResource(R.drawable.icon_discover_pressed);
            mainTabIcon.setImageResource(R.drawable.icon_main_normal);
            newsTabIcon.setImageResource(R.drawable.icon_news_normal);
            meTabIcon.setImageResource(R.drawable.icon_me_normal);
            break;
        case 2:
            newsTabIcon.setImageResource(R.drawable.icon_news_pressed);
            mainTabIcon.setImageResource(R.drawable.icon_main_normal);
            discoverTabIcon.setImageResource(R.drawable.icon_discover_normal);
            meTabIcon.setImageResource(R.drawable.icon_me_normal);
            break;
        case 3:
            meTabIcon.setImageResource(R.drawable.icon_me_pressed);
            mainTabIcon.setImageResource(R.drawable.icon_main_normal);
            discoverTabIcon.setImageResource(R.drawable.icon_discover_normal);
            newsTabIcon.setImageResource(R.drawable.icon_news_normal);
        default:
            break;
        }
    }

    /**
     * One listener serves the ten views registered in onCreate, dispatching on the view id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_main:
                // Each tab click records the index, shows that fragment and then recolors the
                // icons, in that order.
                currentTab = 0;
                tabSwitcher.switchTo(currentTab);
                // -----------------------选中的tab
                selectTab(currentTab);
                break;
            case R.id.iv_discover:
                currentTab = 1;
                tabSwitcher.switchTo(currentTab);
                selectTab(currentTab);
                break;
            // Opens the menu without changing the visible fragment; currentTab stays 4 until a tab
            // icon is clicked again.
            case R.id.iv_plus:
                // ------------------------展示更多运动
                showPlusMenu();
                currentTab = 4;
                selectTab(currentTab);
                break;
            case R.id.iv_news:
                currentTab = 2;
                tabSwitcher.switchTo(currentTab);
                selectTab(currentTab);
                break;
            case R.id.iv_me:
                currentTab = 3;
                tabSwitcher.switchTo(currentTab);
                selectTab(currentTab);
                break;
            case R.id.memberWorkIV:
                // If encryption fails, cipherId keeps its initial value and the page is still
                // opened.
                String cipherId = ""; // 加密的会员ID
                try {
                    DesCipher cipher = new DesCipher();
                    cipherId = cipher.encrypt(memberId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The query carries the encrypted member id, the platform, the current locale code
                // and the companyId read from preferences in onCreate.
                String url = "http://service.example/"
                        + "index.php?m=RedirectInterface&a=CorpWalkEvent"
                        + "&memberId=" + cipherId 
                        + "&device=Android"
                        + "&locale=" + AppConfig.getLocaleCode(TabHomeActivity.this)
                        + "&companyId=" + companyId;
                Intent memberIntent = new Intent();
                memberIntent.putExtra("pageTitle", "");
                memberIntent.putExtra("urlStr", url);
                memberIntent.putExtra("returnType", 12);
                memberIntent.setClass(TabHomeActivity.this, WebMainTwoActivity.class);
                TabHomeActivity.this.startActivity(memberIntent);
                break;
            // Closes the menu before leaving, so it is already hidden on return; the "campaign"
            // shortcut below follows the same pattern.
            case R.id.iv_plus_ranking:
                hidePlusMenu();
                // --------------------------直接打开活动排名
                Intent intent = new Intent();
                intent.setClass(TabHomeActivity.this, HealthRunActivity.class);
                intent.putExtra("tag", "ranking");
                startActivity(intent);
                break;
            // The menu stays open during sync. Message code 5 closes it 2.5 s after the success
            // notice, while code 4 leaves it open.
            case R.id.iv_plus_synchronous:
                // 统计-云同步
                StatService.onEvent(TabHomeActivity.this, "sync_id", "云同步");
                startCloudSync();
                break;
            case R.id.iv_plus_active:
                hidePlusMenu();
                Intent intent1 = new Intent();
                intent1.setClass(TabHomeActivity.this, HealthRunActivity.class);
                intent1.putExtra("tag", "campaign");
                startActivity(intent1);
                break;
            case R.id.btn_close_plus:
                hidePlusMenu();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_home);
        // Registered with App here and removed again in onDestroy.
        App.getInstance().addActivity(this);
        plusMenuShown = false;
        Intent intent = this.getIntent();
        // The "pageIndex" extra picks the starting tab, defaulting to 0. It indexes the fragment
        // list in TabSwitcher, so it must be 0–3.
        if (intent != null)
            currentTab = intent.getIntExtra("pageIndex", 0);
        
        activityHelper=ActionUploader.getInstance(this, this);

        // Each fragment is a fresh instance not yet attached, so isAdded is false and all four are
        // appended in tab order.
        Fragment fragment = null;
        fragment = new MenuFragment();
        if (!fragment.isAdded()) {
            fragments.add(fragment); // 第一个fragment健康本
        }
        fragment = new DiscoverFragment();
        if (!fragment.isAdded()) {
            fragments.add(fragment); // 第二个fragment发现
        }
        fragment = new PaperListFragment();
        if (!fragment.isAdded()) {
            fragments.add(fragment); // 第三个fragment微讯
        }
        fragment = new MeFragment();
        if (!fragment.isAdded()) {
            fragments.add(fragment); // 第四个fragment我的
        }
        mainTabIcon = (ImageView) findViewById(R.id.iv_main);
        discoverTabIcon = (ImageView) findViewById(R.id.iv_discover);
        plusIcon = (ImageView) findViewById(R.id.iv_plus);
        newsTabIcon = (ImageView) findViewById(R.id.iv_news);
        meTabIcon = (ImageView) findViewById(R.id.iv_me);
        prePageLayout = (RelativeLayout) findViewById(R.id.rl_pre_activity);
        prePageContent = (LinearLayout) findViewById(R.id.ll_pre_content);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        closePlusButton = (ImageView) findViewById(R.id.btn_close_plus);
        plusRankingIcon = (ImageView) findViewById(R.id.iv_plus_ranking);
        plusSynchronousIcon = (ImageView) findViewById(R.id.iv_plus_synchronous);
        plusActiveIcon = (ImageView) findViewById(R.id.iv_plus_active);
        memberWorkIcon = (ImageView) findViewById(R.id.memberWorkIV);
        loadingMessage = (TextView) findViewById(R.id.tv_loading_msg);
        mainTabIcon.setOnClickListener(tabClickListener);
        discoverTabIcon.setOnClickListener(tabClickListener);
        plusIcon.setOnClickListener(tabClickListener);
        newsTabIcon.setOnClickListener(tabClickListener);
        meTabIcon.setOnClickListener(tabClickListener);
        closePlusButton.setOnClickListener(tabClickListener);
        plusRankingIcon.setOnClickListener(tabClickListener);
        plusSynchronousIcon.setOnClickListener(tabClickListener);
        plusActiveIcon.setOnClickListener(tabClickListener);
        memberWorkIcon.setOnClickListener(tabClickListener);
        // 加载用户信息
        userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login_info", Activity.MODE_PRIVATE);
        singleInfoPrefs = getSharedPreferences("singleInfo_file", Activity.MODE_PRIVATE);
        memberId = userPrefs.getString("member_id", "");
        userType = userPrefs.getString("user_type", "");
        companyId = userPrefs.getString("company_id", "");

        plusRankingIcon.setImageResource(R.drawable.plus_ranking);
        plusSynchronousIcon.setImageResource(R.drawable.plus_synchronous);

        checkDownloadUrl = "http://service.example/index.php?m=Interface&a=checkIsDownload";
        downloadCloudDataUrl = "http://service.example/index.php?m=Interface&a=downloadCloudData";
        uploadSportDataUrl = "http://service.example/japi/actionLst/uploadSportData";
        signScoreUrl = "http://service.example/japi/actionLst/signGetScore";
        checkMemberEnableUrl = "http://service.example/index.php?m=TwoInterface&a=checkMemberIdIsEnable";
        rongTokenUrl = "http://service.example/japi/message/getRongCloudCorpToken";

        // Resetting here means each new activity instance gets its own two automatic connect
        // attempts from fetched tokens.
        rongTokenRetryCount = 1;
        sdKey = "SD" + memberId;
        sessionId = DateUtils.getToday();
        // Built after setContentView and the fragment list, because its constructor adds the
        // starting fragment into R.id.tab_content right away.
        tabSwitcher = new TabSwitcher(this, fragments, R.id.tab_content, currentTab);
        selectTab(currentTab);
        // 检验用户合法性
        checkMemberEnable();
        // 从服务器中获取融云Token
        if ("".equals(PreferenceStore.getRongcloudToken())) {
            fetchRongToken();
        } else {
            connectRong(PreferenceStore.getRongcloudToken());
        }
        handleRongPush(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it closes the plus menu if open, otherwise it finishes the
        // activity; other keys go to the superclass.
        boolean rstKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plusMenuShown) {
                hidePlusMenu();
            } else {
                finish();
            }
        } else {
            rstKeyDown = super.onKeyDown(keyCode, event);
        }

        return rstKeyDown;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Accepts a response whose "result" is the string "200" and caches and connects with
     * "rongcloudToken". Any other result shows a toast of result and "info". Exceptions, such as a
     * missing "info", are only printed.
     */
    public void getRongcloudTokenBack(JSONObject jsonResult) {
        try {
            String result = jsonResult.getString("result");
            if ("200".equals(result)) {
                if (jsonResult.has("rongcloudToken")) {
                    PreferenceStore.setRongcloudToken(jsonResult.getString("rongcloudToken"));
                    /**
                     * IMKit SDK调用第一步 连接融云服务器
                     */
                    connectRong(PreferenceStore.getRongcloudToken());
                }
            } else {
                Toast.makeText(this, result + ":" + jsonResult.getString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * plus menu动画监听
     */
    private Animation.AnimationListener menuAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding the overlay only at animation end keeps it visible during the slide-out.
            prePageLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Created on the main thread, so background senders use it to reach the UI. The codes are 5
     * for sync success, 4 for sync failure, 103 for a server error, 104 for an unknown user name
     * and 402 for forced re-login.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 5:
                hideLoading();
                UndoBarController.showUndoBar(TabHomeActivity.this, AppConfig.syncOkMsg, 2);
                // Both sync outcomes reset the app-wide sport flag; the 103 and 104 cases leave it
                // unchanged.
                App.getInstance().setSportStarted(false);
                Handler okHandler = new Handler();
                // The 2500 ms delay lets the success notice show before the plus menu slides away.
                okHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePlusMenu();
                    }
                }, 2500);
                break;
            case 4:
                hideLoading();
                UndoBarController.showUndoBar(TabHomeActivity.this, AppConfig.syncFailMsg, 1);
                App.getInstance().setSportStarted(false);
                break;
            case 103:
                hideLoading();
                UndoBarController.showUndoBar(TabHomeActivity.this, "服务器发生错误", 1);
                break;
            case 104:
                hideLoading();
                UndoBarController.showUndoBar(TabHomeActivity.this, "用戶名不存在", 1);
                break;
            case 402:
                // Not cancelable, so the only way out is confirming. That clears the stored
                // password, credit number and points, wipes "user_info", logs off the step
                // counter, opens LoginActivity and finishes this screen.
                new AlertDialog.Builder(TabHomeActivity.this).setTitle("提示").setMessage("登陆校验失败，请重新登陆")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                SharedPreferences loginPreferences = getSharedPreferences(
                                        "login_info", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = loginPreferences.edit();
                                editor.putString("login_password", "");
                                editor.putString("credit_number", "");
                                editor.putInt("store_points", 0);
                                // commit writes synchronously, so the cleared credentials are
                                // stored before LoginActivity starts.
                                editor.commit();
                                SharedPreferences.Editor e = userPrefs.edit();
                                e.clear();
                                e.commit();
                                StepCounter.getInstance(TabHomeActivity.this).onLogoff();
                                Intent loginIntent = new Intent(TabHomeActivity.this,
                                        LoginActivity.class);
                                Bundle bundle = new Bundle();
                                loginIntent.putExtras(bundle);
                                startActivity(loginIntent);
                                TabHomeActivity.this.finish();
                            }
                        }).setCancelable(false).show();
                break;
            default:
                break;
            }
        }
    };

}
