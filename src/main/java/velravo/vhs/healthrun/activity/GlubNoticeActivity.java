/*
 * Shows a club notice in a text box and lets a manager edit it and send the new text to the
 * server. onCreate reads the notice text, manager flag, edit-on-open flag and notice id from the
 * launching intent, and the club id and member id from shared preferences. The edit button toggles
 * the box between read-only and editable, and pressing it while editing sends the text.
 * submitNotice posts the form on a worker thread and reports back only through noticeHandler, with
 * what 1 for success or 2 for any failure. On success the new text goes back to the caller as the
 * noticeBack result extra and the screen closes.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.score.DesCipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 俱乐部通告
 */
public class GlubNoticeActivity extends Activity implements View.OnClickListener,
        UndoBarController.UndoListener {
    /**
     * Shared logger that the worker thread uses to record each post's reply together with the
     * parameters it sent.
     */
    private static final TagLogger logger = LoggerProvider.getLogger();

    /** 顶部的返回按钮 */
    Button backButton;

    /**顶部文本框*/
    TextView titleText;
    TextView subtitleText;
    /** 顶部右侧的编辑按钮 */
    Button editButton;

    /** 加载布局 */
    RelativeLayout loadingLayout; // 上传的对话框

    /**
     * Text last shown or last submitted. Cancel restores the box to it, the worker thread sends
     * it, and the success branch returns it to the caller. It starts as the intent's notifyContent
     * extra, which is null when that extra is absent.
     */
    String notifyContent = "";

    /** 用户信息和群会话的sharepreference */
    private SharedPreferences userPrefs, conversationPrefs;

    /**
     * Read from the conversation_info preferences in onCreate; it is 0 if that key was never
     * stored.
     */
    private int clubId;

    /** 通告详细内容编辑框 */
    private EditText notifyEditText;

    /**
     * True while the box accepts input. Both button branches and onCreate's isFromInput path set
     * it, and it decides what each button does.
     */
    private boolean isEditing;

    /** 是否能操作文本框 */
    private boolean isManager;

    /**
     * updateUrl is fixed in onCreate. memberId is an empty string when user_info holds no
     * member_id, and it is encrypted before sending.
     */
    String memberId, companyId, updateUrl;
    /**
     * Comes from the noticeId intent extra, or 0 when that extra is absent; it is sent unchanged
     * with the update.
     */
    private int noticeId;
    /**
     * When the intent sets isFromInput, onCreate opens the screen already in edit mode.
     */
    private boolean isFromInput;

    /**
     * Created without a Looper argument on the thread that builds the activity, so handleMessage
     * runs on the UI thread. That lets it touch views, which the worker thread must not do.
     */
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Success: the edited text is attached with RESULT_OK before finish, so the calling
            // activity receives it in its result.
            case 1:
                loadingLayout.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("noticeBack", notifyContent);
                setResult(RESULT_OK, intent);
                UndoBarController.showUndoBar(GlubNoticeActivity.this, "修改成功",
                        2);
                finish();
                break;
            // Failure leaves the screen open in read-only mode. notifyContent already holds the
            // edited text, so the box keeps showing it and a later edit or cancel starts from it.
            case 2:
                loadingLayout.setVisibility(View.GONE);
                UndoBarController.showUndoBar(GlubNoticeActivity.this, "修改失败",
                        1);
                break;
            default:
                break;
            }
        }
    };

    // 提交修改通告
    private void submitNotice() {

        // Network work runs off the UI thread. The thread reads fields that onClick set just
        // before, including notifyContent captured from the box.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only the member id is encrypted with DesCipher. The club id and notice id
                    // are turned into text by string concatenation, and all of them are sent with
                    // the notice text.
                    DesCipher desCipher = new DesCipher();
                    String memberIdDes = desCipher.encrypt(memberId);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("memberId", memberIdDes));
                    pairs.add(new BasicNameValuePair("clubId", clubId + ""));
                    pairs.add(new BasicNameValuePair("noticeId", noticeId
                            + ""));
                    pairs.add(new BasicNameValuePair("noticeContent",
                            notifyContent));
                    // AppConfig.connectTimeout is passed for both timeout arguments.
                    String strResult = HttpUtil.post(AppConfig.connectTimeout,
                            AppConfig.connectTimeout, updateUrl, pairs);
                    logger.infoIfEnabled(" updateClubNotifyThread strResult" + strResult + " memberIdDes "
                            + memberIdDes + " clubId "
                            + clubId + " notifyContent "
                            + notifyContent + " urlEditorNotify "
                            + updateUrl);
                    // Only a non-null reply whose JSON has a status exactly equal to OK counts as
                    // success. A null reply, a missing status, any other status, or an exception
                    // such as unparsable JSON all send what 2.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.has("status")) {
                            if (jsonObject.getString("status").equals("OK")) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                noticeHandler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                noticeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            noticeHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        noticeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 2;
                    noticeHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.groupListBackBtn:
            // Cancel while editing resets the box to notifyContent, which discards unsent typing.
            // It also makes the box unfocusable, hides the keyboard and reverts both labels.
            // Outside edit mode the same button just closes the screen.
            if (isEditing) {
                // 查看模式返回
                notifyEditText.setText(notifyContent);
                notifyEditText.setFocusable(false);
                notifyEditText.setFocusableInTouchMode(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        notifyEditText.getWindowToken(),
                        0);
                editButton.setText("编辑");
                backButton.setText("返回");
                isEditing = false;
            } else {
                finish();
            }
            break;
        // 编辑按钮
        case R.id.editorNotifiBtn:
            // Done: the text is captured into notifyContent before the worker starts so that the
            // new text is sent, and the loading layout stays visible until noticeHandler hides it.
            if (isEditing) {
                // 获得当前修改后的通告
                notifyContent = notifyEditText.getText().toString();
                loadingLayout.setVisibility(View.VISIBLE);

                // 取消文本框编辑状态
                notifyEditText.setFocusable(false);
                notifyEditText.setFocusableInTouchMode(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        notifyEditText.getWindowToken(),
                        0);

                // 设置当前非编辑状态
                isEditing = false;
                // 提交通告的修改给服务端
                submitNotice();

            } else {
                // Enter edit mode with the same steps as onCreate's isFromInput path: make the box
                // focusable, force the keyboard, focus the box, relabel both buttons and put the
                // cursor after the last character.
                notifyEditText.setFocusable(true);
                notifyEditText.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(
                        0,
                        InputMethodManager.SHOW_FORCED);
                // 获取焦点
                notifyEditText.requestFocus();
                // 设置编辑按钮变成完成
                editButton.setText("完成");
                backButton.setText("取消");
                isEditing = true;
                if (notifyEditText.getText() != null) {
                    notifyEditText.setSelection(notifyEditText.getText()
                            .length());// 定位光标到文字最后
                }

            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_notifycation);
        // The box and the edit button are looked up before the intent is read, because the button
        // is hidden and the box filled right afterwards.
        notifyEditText = (EditText) this.findViewById(R.id.clubNotifyET);

        editButton = (Button) findViewById(R.id.editorNotifiBtn);
        // Registers with App's activity list; onDestroy removes it again.
        App.getInstance().addActivity(this);

        // 获取传递的详细通告内容

        Intent intent = getIntent();
        if (intent != null) {
            notifyContent = intent.getStringExtra("notifyContent");
            isManager = intent.getBooleanExtra("isManager", false);
            isFromInput = intent.getBooleanExtra("isFromInput", false);
            // Without these extras the defaults are null text, not a manager, not from input, and
            // notice id 0.
            noticeId = intent.getIntExtra("noticeId", 0);
        }
        // 不是社长则没有编辑通告的权限
        if (!isManager) {
            // Without the button, non-managers cannot enter edit mode by tapping. The isFromInput
            // branch below does not check isManager.
            editButton.setVisibility(View.GONE);
        }
        notifyEditText.setText(notifyContent);

        userPrefs = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);// 用户个人参数
        conversationPrefs = getSharedPreferences("conversation_info",
                Context.MODE_PRIVATE);// 群聊天会话的相关参数
        clubId = conversationPrefs.getInt("clubId", 0);
        titleText = (TextView) this.findViewById(R.id.tv_company_sjjzsb);
        subtitleText = (TextView) this.findViewById(R.id.tv_company_djcs);

        backButton = (Button) findViewById(R.id.groupListBackBtn);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingLayout.setVisibility(View.GONE);
        memberId = userPrefs.getString("member_id", "");
        companyId = userPrefs.getString("company_id", "102");
        updateUrl = "http://service.example/japi/club/updateNotice";
        if (isFromInput) {
            notifyEditText.setFocusable(true);
            notifyEditText.setFocusableInTouchMode(true);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(
                    0,
                    InputMethodManager.SHOW_FORCED);
            // 获取焦点
            notifyEditText.requestFocus();
            // 设置编辑按钮变成完成
            editButton.setText("完成");
            backButton.setText("取消");
            isEditing = true;
            if (notifyEditText.getText() != null) {
                notifyEditText.setSelection(notifyEditText.getText()
                        .length());// 定位光标到文字最后
            }
        } else {
            // Otherwise the box stays read-only until the edit button is pressed.
            isEditing = false;
            notifyEditText.setFocusable(false);
            notifyEditText.setFocusableInTouchMode(false);
        }

    }

    /**
     * Callback required by UndoBarController.UndoListener; nothing happens when it fires.
     */
    @Override
    public void onUndo(Parcelable token) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
