/*
 * Edits a club notice. The title, content, sticky flag, club id and notice id come in as intent
 * extras, and the user's input is checked on the device. upClubNoticeBack closes the screen once
 * the server answers with 200. The sticky flag top is shown as a checked or unchecked image and is
 * sent with the request. onResume and onPause report the start and end of the screen through
 * ReflectUtils.recordEvent.
 */
package velravo.vhs.healthrun.club.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.po.req.ClubNoticeReq;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.json.JSONObject;

public class EditNoticeActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView stickyImage;
    /**
     * Overwritten in onCreate by the "top" extra, which is null when the caller sends none.
     */
    private String top = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist, because initViews uses it to pick the sticky image.
        top = getIntent().getStringExtra("top");
        setContentView(R.layout.activity_editnotice);
        findViewById(R.id.backBtn).setOnClickListener(this);
        stickyImage = (ImageView)findViewById(R.id.check_sticky_img);
        initViews();
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.notice_title);
        titleEdit.setText(getIntent().getStringExtra("noticeTitle"));//公告标题
        ReflectUtils.hideKeyboardOnDone(this, titleEdit);
        contentEdit = (EditText) findViewById(R.id.noticeText);
        contentEdit.setText(getIntent().getStringExtra("noticeContent"));//公告内容
        ReflectUtils.hideKeyboardOnDone(this, contentEdit);
        // Any value other than "0" or "1" leaves the image unchanged.
        if("0".equals(top)){
            stickyImage.setImageResource(R.drawable.add_notice_unchecked);
        }else if("1".equals(top)){
            stickyImage.setImageResource(R.drawable.add_notice_checked);
        }
        // The row with id ll_top is hidden whatever top holds.
        findViewById(R.id.ll_top).setVisibility(View.GONE);
    }

    /**
     * Checks in this order: content not empty, content at most 150 characters, title not blank per
     * CommonUtils.isBlank, title at most 16 characters, network available. The first failure shows
     * a toast and stops. The progress dialog appears only when the request is actually sent.
     */
    public void addNotice(View view) {
        String content = contentEdit.getText().toString();
        if ("".equals(content)) {
            Toast.makeText(this, "请输入公告信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 150) {
            Toast.makeText(this, "公告信息最多150个字", Toast.LENGTH_SHORT).show();
            return;
        }
        String noticetTitle = titleEdit.getText().toString();
        if(CommonUtils.isBlank(noticetTitle)){
            Toast.makeText(this, "请输入公告标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if(noticetTitle.length() > 16){
            Toast.makeText(this, "标题最多16个字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        ClubNoticeReq clubNoticeReq = new ClubNoticeReq();
        clubNoticeReq.setClubId(getIntent().getStringExtra("clubId"));
        clubNoticeReq.setNoticeId(getIntent().getStringExtra("noticeId"));
        clubNoticeReq.setNoticeContent(content);
        clubNoticeReq.setNoticeTitle(noticetTitle);
        clubNoticeReq.setTop("" + top);
        HttpHelper.requestAsync("http://api.example/club/inter/upClubNotice.htm", clubNoticeReq, this);
    }

    /**
     * Dismisses the progress dialog first. On 200 it shows the server's info and finishes;
     * otherwise it shows result and info and stays open for another try.
     */
    public void upClubNoticeBack(JSONObject jsonObj) {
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

    /**
     * Flips top between "0" and "1" together with its image. A null or any other value makes
     * clicks do nothing.
     */
    public void clickSticky(View view) {
        if("1".equals(top)){
            stickyImage.setImageResource(R.drawable.add_notice_unchecked);
            top = "0";
        }else if("0".equals(top)){
            stickyImage.setImageResource(R.drawable.add_notice_checked);
            top = "1";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: false marks the screen leaving and true its return, both under the
        // same title string.
        ReflectUtils.recordEvent(EditNoticeActivity.this, false, R.string.title_editnotice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReflectUtils.recordEvent(EditNoticeActivity.this, true, R.string.title_editnotice);
    }
}
