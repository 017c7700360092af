/*
 * Posts a reply: replyNote checks the text, then sends it with the clubId and bbsId extras from
 * the intent. addClubbbsReplyBack closes the screen on a 200 result. Visits to the screen are
 * reported through ReflectUtils.recordEvent on resume and pause.
 */
package velravo.vhs.healthrun.club.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.po.req.ReplyNoteReq;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.json.JSONObject;

public class ReplyNoteActivity extends BaseActivity {
    private EditText noteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replynote);
        findViewById(R.id.backBtn).setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        noteEdit = (EditText) findViewById(R.id.noteText);
        ReflectUtils.hideKeyboardOnDone(this, noteEdit);
    }

    /**
     * Rejects empty text, text over 150 characters and a missing network, each with a toast and no
     * request. The progress dialog appears only when the request is sent.
     */
    public void replyNote(View view) {
        String content = noteEdit.getText().toString();
        if ("".equals(content)) {
            Toast.makeText(this, "输入信息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 150) {
            Toast.makeText(this, "字数超出限制", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        ReplyNoteReq replyNoteReq = new ReplyNoteReq();
        replyNoteReq.setReplyContent(content);
        replyNoteReq.setClubId(getIntent().getStringExtra("clubId"));
        replyNoteReq.setBbsId(getIntent().getStringExtra("bbsId"));
        // Every reply from this screen is sent with replyType "1".
        replyNoteReq.setReplyType("1");
        HttpHelper.requestAsync("http://api.example/club/inter/addClubbbsReply.htm", replyNoteReq, this);
    }

    /**
     * Dismisses the progress dialog before reading the result. On 200 it shows info and finishes;
     * otherwise it shows result and info and keeps the typed text for another try.
     */
    public void addClubbbsReplyBack(JSONObject jsonObj) {
        try {
            dismissProgressDialog();
            String result = jsonObj.getString("result");
            if ("200".equals(result)) {
                Toast.makeText(this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, result + ":" + jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReflectUtils.recordEvent(ReplyNoteActivity.this, false, R.string.title_replynote);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReflectUtils.recordEvent(ReplyNoteActivity.this, true, R.string.title_replynote);
    }
}
