/*
 * Shows a picture passed in the launching intent and lets the user share it through the ShareSDK
 * one-key share panel. onCreate reads the path and action id from the intent, copies the path into
 * the static currentPicturePath that share() hands to the SDK, and loads the member id from the
 * user_info preferences. Share outcomes come back to the handler as message codes. A successful
 * share starts ShareUploadThread, which posts the share record and picture to uploadUrl. A
 * matching server reply sends code 104 back, and the handler then adds 10 points to the local
 * Summary.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/*根据传入的图片路径显示图片，并分享给其他平台或其他人*/
public class SharePictureActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener {
	private PhotoView photoView;
	private ImageView shareButton;
	private Bitmap bitmap;
	/**
	 * Path read from the intent. The upload thread sends this file, while share() reads the static
	 * copy instead.
	 */
	String picturePath;
	private String actionId;

	public static String defaultText = "";

	// 需要分享的图片的路径
	public static String currentPicturePath;

	/**
	 * Read from user_info in onCreate, and an empty string when absent. It is sent to the server
	 * and is also the key for the local Summary lookup.
	 */
	private String memberId;
	private String uploadUrl;

	@Override
	public void onUndo(Parcelable arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageV_share:
			// Opens the share panel non-silent with no preset platform, so the user picks the
			// target.
			share(false, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharepictureactivity);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// 初始化界面组件
		photoView = (PhotoView) findViewById(R.id.iv_runninginfo_picture);
		shareButton = (ImageView) findViewById(R.id.imageV_share);
		shareButton.setOnClickListener(this);

		// 从传入的intent中，取出图片的路径
		Intent intent = getIntent();
		picturePath = intent.getStringExtra("picture_path");
		actionId = intent.getStringExtra("action_id");

		// A missing or empty path shows the default portrait and leaves both bitmap and
		// currentPicturePath unchanged, so onDestroy has nothing to recycle.
		if (picturePath == null || picturePath.length() == 0) {
			photoView.setImageDrawable(getResources().getDrawable(R.drawable.portrait_male));
		} else {
			// Static, so the value outlives this instance. share() reads this field rather than
			// picturePath.
			currentPicturePath = picturePath;
			bitmap = BitmapFactory.decodeFile(picturePath);
			photoView.setImageBitmap(bitmap);
		}

		// 单击图片，直接将页面关闭
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});

		SharedPreferences userPrefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		memberId = userPrefs.getString("member_id", "");

		uploadUrl = "http://api.server.example/index.php?m=Interface&a=updateShareRecord";
	}

	// 分享方法
	private void share(boolean silent, String path) {
		final OnekeyShare oneKeyShare = new OnekeyShare();

		// 添加分享图片
		oneKeyShare.setImagePath(currentPicturePath);

		// The image URL comes from a static field on SportCompletedActivity, not from this
		// activity.
		oneKeyShare.setImageUrl(SportCompletedActivity.iconUrl);

		// 分享图片的路径
		oneKeyShare.setFilePath(currentPicturePath);

		// 为分享的内容添加内容
		oneKeyShare.setText("快来一起运动吧!");

		oneKeyShare.setTitleUrl("http://www.app.example/healthrun/download.html");

		// 设置静默分享
		oneKeyShare.setSilent(silent);

		// 根据不同的分享平台设置不同的分享内容
		oneKeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断分享平台的不同，为不同的平台设置不同的分享内容
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setAddress("12345678901");
					paramsToShare.setTitle(getResources().getString(
							R.string.app_name));
					paramsToShare.setComment(getString(R.string.share));
					paramsToShare.setSite(getString(R.string.app_name));
					paramsToShare.setVenueName(getResources().getString(
							R.string.app_name));
					paramsToShare
							.setVenueDescription("该应用通过实时获取天气信息,来提醒用户今天是否适合户外运动,并且才用GPS定位技术,追踪运动路线,实时监测运动里程等信息,来准确的计算出用户消耗的卡路里.用户还可以通过参加活动来获取相应的积分,并且通过积分的兑换以获取奖励,最终达到鼓励用户多多参加运动健身.");
				} else if (QQ.NAME.equals(platform.getName())) {
					// QQ gets its own text and links to the download page. WeChat and Moments get
					// no changes and keep the defaults set above.
					paramsToShare.setText("快来一起运动吧!");
					paramsToShare
							.setUrl("http://www.app.example/healthrun/download.html");
					paramsToShare
							.setTitleUrl("http://www.app.example/healthrun/download.html");// 跳转的URL
					paramsToShare
							.setSiteUrl("http://www.app.example/healthrun/download.html");
				} else if (Wechat.NAME.equals(platform.getName())) {

				} else if (WechatMoments.NAME.equals(platform.getName())) {

				}
			}
		});
		// 设置分享的监听器
		oneKeyShare.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// Each outcome posts a code to the handler and then passes the event on to the
				// OnekeyShare instance's own method. Codes 101 (error) and 103 (cancel) match no
				// case in handleMessage, so they do nothing further.
				handler.sendEmptyMessage(101);
				oneKeyShare.onError(arg0, arg1, arg2);
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				handler.sendEmptyMessage(102);
				oneKeyShare.onComplete(arg0, arg1, arg2);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				handler.sendEmptyMessage(103);
				oneKeyShare.onCancel(arg0, arg1);
			}
		});
		// A non-null name targets that one platform directly. Null leaves the choice to the panel.
		if (path != null) {
			oneKeyShare.setPlatform(path);
		}

		oneKeyShare.show(this);
	}

	/**
	 * Created as a field when the activity is built on the main thread, so it handles messages on
	 * that thread's looper. This lets the SDK callbacks and the upload thread hand work back to
	 * it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 102:
				// 当用户对分享的图片进行了分享，并且分享成功了，则调用此线程，向服务器发送信息让服务器更新“用户分享数据表”
				ShareUploadThread shareUploadThread = new ShareUploadThread();
				// A new thread runs for each successful share, so the network call stays off the
				// handler's thread.
				shareUploadThread.start();
				break;
			case 104:
				// 当用户成功分享数据到其他地方，并且服务器完成了对“用户分享数据表”的更新，则进行用户相应的积分的更新
				SummaryDao dao = SummaryDao.getInstance(SharePictureActivity.this);
				// Adds 10 to the stored score and writes the summary back. For example, a score of
				// 30 becomes 40.
				Summary summary = dao.getSummary(memberId);
				int score = summary.getScore();
				summary.setScore(score + 10);
				dao.updateSummary(summary);
				break;
			}
		}
	};

	// 当activity被摧毁时，调用该方法
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止分享sdk
		ShareSDK.stopSDK(this);
		// Only a bitmap decoded from a file is recycled. The drawable is cleared first so the view
		// no longer draws it.
		if (bitmap != null) {
			photoView.setImageDrawable(null);
			bitmap.recycle();
		}
	}

	private class ShareUploadThread extends Thread {
		@Override
		public void run() {
			// 如果网络可用，则访问服务器，如果不可用，则不访问服务器
			if (NetworkUtil.isNetworkAvailable(SharePictureActivity.this)) {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("member_id", memberId));// 向服务器传入用户id
				params.add(new BasicNameValuePair("share_type", "2"));// 向服务器传入用户分享类型（图片是2）
				params.add(new BasicNameValuePair("share_action_id", actionId));// 向服务器传入用户分享的活动id
				params.add(new BasicNameValuePair("share_time", DateUtils.getNowDateTime()));// 向服务器传入用户分享的时间（当前时间）

				// 向服务器共享用户的图片
				HashMap<String, File> files = new HashMap<String, File>();
				files.put("share_photo", new File(picturePath));

				// 向服务器传递信息，传递用户基本信息，以及要上传的图片文件
				String result = HttpUtil.postWithFiles(AppConfig.connectTimeout, AppConfig.connectTimeout, uploadUrl, params, files);
				try {
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						String r = jo.getString("result");
						// Only a result field equal to "8" triggers the score update. A null
						// result, any other code, or a JSON error ends the thread without a
						// message.
						if ("8".equals(r)) {
							handler.sendEmptyMessage(104);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
