/*
 * Lets a user write a club notice with a title, a body and a pinned flag, then send it. addNotice
 * validates the input and fills a ClubNoticeReq with the club id taken from the launching intent.
 * It then shows a loading indicator and hands the request to HttpHelper.requestAsync.
 * addClubNoticeBack reads a JSON reply and closes the screen when result is "200".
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

/**
 * 添加公告
 * 
 */
@SuppressWarnings("static-access")
public class AddNoticeActivity extends BaseActivity {

	private EditText titleEdit; // 标题
	private EditText contentEdit; // 公告内容
	private ImageView stickyImg; // 置顶
	/**
	 * Holds 0 or 1, toggled only by clickSticky and sent as the string "0" or "1" via setTop;
	 * starts unpinned to match the unchecked image set in initViews.
	 */
	private int sticky = 0; // 置顶

	/**
	 * 初始化
	 */
	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.notice_title);
		ReflectUtils.hideKeyboardOnDone(this, titleEdit);

		contentEdit = (EditText) findViewById(R.id.noticeText);
		ReflectUtils.hideKeyboardOnDone(this, contentEdit);

		stickyImg = (ImageView) findViewById(R.id.check_sticky_img);
		stickyImg.setImageResource(R.drawable.add_notice_unchecked);
	}

	/**
	 * 添加公告返回
	 * 
	 * @param jsonObject
	 */
	public void addClubNoticeBack(JSONObject jsonObject) {
		try {
			// Hidden before parsing so a malformed reply still clears the indicator; a missing key
			// throws and is only logged.
			hideLoading();
			String result = jsonObject.getString("result");

			if ("200".equals(result)) {
				Toast.makeText(this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, result + ":" + jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击确定
	 * 
	 * @param view
	 */
	public void addNotice(View view) {
		// Checks run in order and stop at the first failure: blank title, title over 16 chars,
		// empty body, body over 150 chars, no network. The body check rejects only an exactly
		// empty string, while the title uses CommonUtils.isBlank.
		String content = contentEdit.getText().toString();
		String title = titleEdit.getText().toString();
		// 标题
		if (CommonUtils.isBlank(title)) {
			Toast.makeText(this, "请输入公告标题", Toast.LENGTH_SHORT).show();
		} else if (title.length() > 16) {
			Toast.makeText(this, "标题最多16个字", Toast.LENGTH_SHORT).show();
		} else if ("".equals(content)) {
			Toast.makeText(this, "请输入公告信息", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 150) {
			Toast.makeText(this, "公告信息最多150个字", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			ClubNoticeReq req = new ClubNoticeReq();
			req.setClubId(getIntent().getStringExtra("clubId"));
			req.setNoticeContent(content);
			req.setNoticeTitle(title);
			req.setTop("" + sticky);

			HttpHelper.requestAsync("http://api.example/club/inter/addClubNotice.htm", req, this);
		}
	}

	/**
	 * 置顶
	 */
	public void clickSticky(View v) {
		// The image and the value change together, so the icon always shows what will be sent.
		if (sticky == 1) {
			stickyImg.setImageResource(R.drawable.add_notice_unchecked);
			sticky = 0;
		} else if (sticky == 0) {
			stickyImg.setImageResource(R.drawable.add_notice_checked);
			sticky = 1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnotice);
		// Back button clicks go to this activity through the listener it inherits from
		// BaseActivity.
		findViewById(R.id.backBtn).setOnClickListener(this);

		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ReflectUtils.recordEvent(this, false, R.string.title_addnotice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReflectUtils.recordEvent(this, true, R.string.title_addnotice);
	}

}
