/*
 * Shows one finished workout and lets the user share it. onCreate starts a background thread that
 * reads the action, its detail records and its step counters through the DAOs. That thread then
 * posts message 1 to the handler, which on the main thread fills the summary text views and builds
 * a three-page ViewPager kept in step with a RadioGroup. The share button captures the window,
 * composited with a map screenshot when a track exists, into a PNG on external storage and opens
 * the ShareSDK one-key dialog. A completed share triggers ShareThread to upload the record, and
 * result code "8" adds 10 points to the local summary.
 */
package velravo.vhs.healthrun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.maps.AMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionDao;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.ActionStepDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own click, radio, page-change and map-screenshot listener, so every UI callback
 * lands in this one object and shares its fields.
 */
public class SportCompletedActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AMap.OnMapScreenShotListener,
		UndoBarController.UndoListener {
	private static final TagLogger logger = LoggerProvider.getLogger();

	public static String iconUrl = "http://healthrun.vendor.example/VHS-RUN/uploads/scoreFunIcons/healthrun_icon.png";
	private ImageView shareButton;

	private TextView titleText;
	private TextView timeText;
	private TextView distanceText;
	private TextView calorieText;
	private TextView stepLabel;
	private TextView stepText;

	private Button backButton;

	private ViewPager viewPager;

	private RadioGroup radioGroup;

	private RadioButton locusRadio;
	private RadioButton statisticRadio;
	private RadioButton pictureRadio;

	private RelativeLayout firstArrowLayout;
	private RelativeLayout secondArrowLayout;
	private RelativeLayout thirdArrowLayout;

	private SharedPreferences userPrefs;

	private String actionId;
	private String memberId;
	private String shareUrl;
	private String startTime;

	/**
	 * Filled by readScreenWidth in onCreate; the 700-pixel test on it picks both the map scale
	 * height and the overlay offset.
	 */
	int screenWidth;
	/**
	 * Stays null until message 1 is handled, and onClick ignores the share button until then.
	 */
	MovementLoucsFragment movementFragment;

	private DecimalFormat distanceFormat;

	private LoadingDialog loadingDialog;

	/**
	 * screenBitmap holds the latest window capture and mapScreenBitmap the latest map screenshot;
	 * saveComposedScreenshot needs both set before it runs.
	 */
	Bitmap screenBitmap;
	Bitmap mapScreenBitmap;
	/**
	 * Same file that captureWindowToScreen2 and saveComposedScreenshot write, and that share and
	 * ShareThread read back as the shared image.
	 */
	private String screenshotPath = Environment.getExternalStorageDirectory() + "/pic_screen2.png";

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Written on the loader thread and read by the handler after message 1 arrives.
	 */
	private int durationSeconds = 0;

	// 数据存储相关变量
	private ActionLst actionLst;
	/**
	 * loadActionData replaces this reference with the DAO result rather than filling the list
	 * created in onCreate.
	 */
	private ArrayList<MixedRecord> mixedRecords; // 存储action_detail
	private ArrayList<MixedCounter> mixedCounters; // 存储action_step
	private ActionDao actionDao;
	private ActionLstDao actionLstDao;
	private ActionStepDao stepDao;

	/**
	 * Stretches each axis on its own, so aspect ratio is not kept; a 500x400 bitmap scaled to
	 * 1000x200 gets factors 2.0 and 0.5. A null bitmap returns null without scaling.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
		if (bitmap == null) {
			return null;
		}

		int bitmap1Width = bitmap.getWidth();
		int bitmap1Height = bitmap.getHeight();
		float scaledWidth = targetWidth;
		float scaledHeight = targetHeight;

		Matrix matrix = new Matrix();
		// scaledWidth and scaledHeight are floats, so these are float divisions; int division
		// would truncate 1000/500 correctly but 200/400 to 0.
		matrix.postScale(scaledWidth / bitmap1Width, scaledHeight / bitmap1Height);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap1Width, bitmap1Height, matrix, true);
		return bitmap;
	}

	/**
	 * Returns a copy of bitmap1 with bitmap2 drawn right-aligned over it, or null when bitmap1 is
	 * null; bitmap2 is dereferenced whenever bitmap1 is non-null.
	 */
	private Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2) {
		Bitmap retBitmap = null;
		if (bitmap1 != null) {
			int width1 = bitmap1.getWidth();
			int height1 = bitmap1.getHeight();
			int width2 = bitmap2.getWidth();
			int height2 = bitmap2.getHeight();

			retBitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBitmap);
			canvas.drawBitmap(bitmap1, 0, 0, null);
			if (screenWidth < 700) {
				// For a 700-pixel-high map image on a narrow screen the top edge lands at 700/4 -
				// 5 = 170.
				canvas.drawBitmap(bitmap2, width1 - width2, height2 / 4 - 5, null);
			} else {
				// For an 800-pixel-high map image on a wide screen the top edge lands at 800/5 -
				// 30 = 130.
				canvas.drawBitmap(bitmap2, width1 - width2, height2 / 5 - 30, null);
			}
			// save and restore are paired at once, so no canvas state change outlives the drawing
			// already done.
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return retBitmap;
	}

	/** 快捷分享 */
	private void share(boolean silent, String platformToShare) {
		// startTime is set in the same message 1 handling that creates movementFragment, and
		// onClick needs that fragment before sharing, so it is filled by now.
		String stime = startTime;

		// Reads the already formatted text views, so the shared message matches what the screen
		// shows.
		String text = "我在" + stime + ",使用“" + getResources().getString(R.string.app_name) + "”运动了"
				+ distanceText.getText() + "公里,用时" + timeText.getText() + "。";

		final cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
		oks.setText(text);
		oks.setImageUrl(iconUrl);
		oks.setFilePath(screenshotPath);
		oks.setTitleUrl("http://dev.vendor.example/healthrun/download.html");
		oks.setSilent(silent);

		oks.setTitle(getResources().getString(R.string.app_name));
		oks.setImagePath(screenshotPath);

		// Adjusts parameters per target platform just before sending; the two WeChat branches
		// leave the parameters as built above.
		oks.setShareContentCustomizeCallback(new cn.sharesdk.onekeyshare.ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				if (SinaWeibo.NAME.equals(platform.getName())) {
					shareParams.setAddress("12345678901");
					shareParams.setTitle(getResources().getString(R.string.app_name));
					shareParams.setComment(getString(R.string.share));
					shareParams.setSite(getString(R.string.app_name));
					shareParams.setVenueName(getResources().getString(R.string.app_name));
					shareParams.setVenueDescription("该应用通过实时获取天气信息," + "来提醒用户今天是否适合户外运动,"
							+ "并且才用GPS定位技术,追踪运动路线,实时监测运动里程等信息," + "来准确的计算出用户消耗的卡路里."
							+ "用户还可以通过参加活动来获取相应的积分,并且通过积分的兑换以获取奖励,最终达到鼓励用户多多参加运动健身.");
				} else if (QQ.NAME.equals(platform.getName())) {
					// For QQ, text and all links are cleared, leaving the title and image to be
					// shared.
					shareParams.setText(null);
					shareParams.setUrl(null);
					shareParams.setTitleUrl(null);
					shareParams.setSiteUrl(null);
				} else if (Wechat.NAME.equals(platform.getName())) {

				} else if (WechatMoments.NAME.equals(platform.getName())) {

				}
			}
		});

		// Each outcome is posted to the handler as 101, 102 or 103; the handler acts only on 102,
		// which starts the upload thread.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
				handler.sendEmptyMessage(101);
				// Forwarding to oks lets the one-key share object run its own outcome handling as
				// well.
				oks.onError(platform, action, arg2);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
				handler.sendEmptyMessage(102);
				oks.onComplete(platform, action, arg2);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.sendEmptyMessage(103);
				oks.onCancel(platform, action);
			}
		});

		// With no platform given, the dialog offers the platform list instead of sharing straight
		// to one.
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.show(this);
	}

	/**
	 * 从数据库中读取数据
	 */
	private void loadActionData() {
		// An action id from the intent wins; otherwise the member's latest action is used. This
		// runs on the loader thread, not the main thread.
		if (actionId != null && actionId.length() > 0) {
			logger.errorIfEnabled("check_DB get action_id not null " + actionId);
		} else {
			actionId = actionLstDao.getLatestActionId(memberId);
			logger.errorIfEnabled("check_DB get action_id from laste ad " + actionId);
		}
		logger.infoIfEnabled("check_DB action_id为" + actionId);
		logger.infoIfEnabled("check_DB time_start为" + System.currentTimeMillis());
		mixedRecords.clear();
		// The clear affects only the list made in onCreate; the field then points at the list
		// returned by getDetails.
		mixedRecords = actionDao.getDetails(actionId);

		logger.infoIfEnabled("check_DB actionDetail_lst size =" + mixedRecords.size());
		logger.infoIfEnabled("check_DB time_end为" + System.currentTimeMillis());

		logger.infoIfEnabled("check_DB Step_time_start为" + System.currentTimeMillis());
		mixedCounters.clear();
		mixedCounters = stepDao.listStepsByAction(actionId);
		logger.infoIfEnabled("check_DB Step_time_end为" + System.currentTimeMillis());

		// The loader thread dereferences actionLst right after this call; the test method is
		// published through App for other screens.
		actionLst = actionLstDao.getAction(memberId, actionId);
		App.getInstance().sportTypeCode = actionLst.getTest_method();
	}

	/**
	 * Used on the map path: the window capture kept here becomes the base image that
	 * saveComposedScreenshot draws the map onto.
	 */
	public void captureWindowToScreen1() {
		View dView = getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(dView.getWidth(), dView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		dView.draw(canvas);
		screenBitmap = bmp;

		File file = new File(Environment.getExternalStorageDirectory(), "pic_screen1.png");
		try {
			FileOutputStream bos = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 90 has no effect.
				screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
				bos.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws;
				// IOException is then only logged.
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used when there is no track: the plain window capture written to screenshotPath is the image
	 * shared.
	 */
	public void captureWindowToScreen2() {

		View dView = getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(dView.getWidth(), dView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		dView.draw(canvas);
		screenBitmap = bmp;

		File file = new File(Environment.getExternalStorageDirectory(), "pic_screen2.png");
		try {
			FileOutputStream bos = new FileOutputStream(file);
			try {
				screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales the map screenshot to the full window width and to about 7/12 or 2/3 of its height,
	 * overlays it, and overwrites the shared PNG. captureWindowToScreen1 must run first to set
	 * screenBitmap.
	 */
	public void saveComposedScreenshot() {
		Bitmap composedBitmap = null;
		if (screenWidth < 700) {
			// Integer halves and fractions: for a window 1200 high the map becomes 600 + 100 = 700
			// high here and 600 + 200 = 800 on wide screens.
			composedBitmap = overlayBitmap(
					this.screenBitmap,
					scaleBitmap(this.mapScreenBitmap, screenBitmap.getWidth(),
							screenBitmap.getHeight() / 2 + screenBitmap.getHeight() / 12));
		} else {
			composedBitmap = overlayBitmap(
					this.screenBitmap,
					scaleBitmap(this.mapScreenBitmap, screenBitmap.getWidth(),
							screenBitmap.getHeight() / 2 + screenBitmap.getHeight() / 6));
		}

		File file = new File(Environment.getExternalStorageDirectory(), "pic_screen2.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				composedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the display width in pixels; onCreate calls it before any capture can happen.
	 */
	public void readScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	/**
	 * Runs off the main thread because HttpUtil.postWithFiles is a blocking network upload.
	 */
	private class ShareThread extends Thread {
		@Override
		public void run() {
			// When offline nothing is sent and no points are granted.
			if (NetworkUtil.isConnected(SportCompletedActivity.this)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("member_id", memberId));
				params.add(new BasicNameValuePair("share_type", "1"));
				params.add(new BasicNameValuePair("share_action_id", actionId));
				params.add(new BasicNameValuePair("share_time", DateUtils.getNowDateTime()));
				HashMap<String, File> files = new HashMap<String, File>();
				// Uploads whatever image screenshotPath holds at this moment, which is the one
				// just shared.
				files.put("share_photo", new File(screenshotPath));
				// connectTimeout is passed for both timeout arguments.
				String resultStr = HttpUtil.postWithFiles(AppConfig.connectTimeout, AppConfig.connectTimeout, shareUrl,
						params, files);

				if (resultStr != null) {
					try {
						JSONObject resultObj = new JSONObject(resultStr);
						String errorCode;
						errorCode = resultObj.getString("result");

						// Only result "8" grants points; other codes, a null reply and JSON errors
						// are dropped silently.
						if ("8".equals(errorCode)) {
							// The summary update is handed to the handler so the database write
							// runs on the main thread.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {

					}

				}

			}

		}
	}

	/**
	 * Keeps arrow markers, tab labels, share button and pager page in step; the checked tab shows
	 * an empty label, and the share button shows only on the track tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

		switch (arg1) {
		case R.id.rb_movement_locus_sport_completed:
			shareButton.setVisibility(View.VISIBLE);
			firstArrowLayout.setVisibility(View.VISIBLE);
			secondArrowLayout.setVisibility(View.GONE);
			thirdArrowLayout.setVisibility(View.GONE);

			locusRadio.setText("");
			statisticRadio.setText("统计分析");
			pictureRadio.setText("沿途拍照");

			// setCurrentItem fires onPageSelected, which checks the already checked button, so no
			// second change event follows.
			viewPager.setCurrentItem(0);

			break;
		case R.id.rb_statistical_analysis_sport_completed:
			shareButton.setVisibility(View.GONE);
			firstArrowLayout.setVisibility(View.GONE);
			secondArrowLayout.setVisibility(View.VISIBLE);
			thirdArrowLayout.setVisibility(View.GONE);

			locusRadio.setText("运动轨迹");
			statisticRadio.setText("");
			pictureRadio.setText("沿途拍照");

			viewPager.setCurrentItem(1);
			break;
		case R.id.rb_taking_pictures_along_the_way_sport_completed:
			shareButton.setVisibility(View.GONE);
			firstArrowLayout.setVisibility(View.GONE);
			secondArrowLayout.setVisibility(View.GONE);
			thirdArrowLayout.setVisibility(View.VISIBLE);

			locusRadio.setText("运动轨迹");
			statisticRadio.setText("统计分析");
			pictureRadio.setText("");

			viewPager.setCurrentItem(2);

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_completed:
			SportCompletedActivity.this.finish();
			break;
		case R.id.iv_btn_share:
			// Before message 1 there is no fragment to query, so the tap is ignored.
			if (movementFragment == null) {
				break;
			}
			loadingDialog.show();
			// With a track, the map screenshot arrives later through onMapScreenShot, which
			// composes and shares. Without one, the plain window capture is shared at once.
			if (movementFragment.hasLocus()) {
				movementFragment.getMap().getMapScreenShot(this);
			} else {
				captureWindowToScreen2();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				share(false, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Views, DAOs and lists must exist before the loader thread starts, because loadActionData and
	 * the handler use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_completed);

		App.getInstance().addActivity(this);

		readScreenWidth();

		// Initialised here and stopped in onDestroy, so its life matches this activity.
		ShareSDK.initSDK(this);
		shareButton = (ImageView) findViewById(R.id.iv_btn_share);
		shareButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title_sport_completed);

		timeText = (TextView) findViewById(R.id.tv_sport_time_sport_completed);
		distanceText = (TextView) findViewById(R.id.tv_sport_distance_sport_completed);
		calorieText = (TextView) findViewById(R.id.tv_burn_sport_completed);

		stepLabel = (TextView) findViewById(R.id.text_step_number_sport_completed);
		stepText = (TextView) findViewById(R.id.tv_step_number_sport_completed);

		backButton = (Button) findViewById(R.id.btn_back_sport_completed);
		radioGroup = (RadioGroup) findViewById(R.id.rg_sport_completed);
		radioGroup.setOnCheckedChangeListener(this);
		locusRadio = (RadioButton) findViewById(R.id.rb_movement_locus_sport_completed);
		statisticRadio = (RadioButton) findViewById(R.id.rb_statistical_analysis_sport_completed);
		pictureRadio = (RadioButton) findViewById(R.id.rb_taking_pictures_along_the_way_sport_completed);
		backButton.setOnClickListener(this);

		firstArrowLayout = (RelativeLayout) findViewById(R.id.layout_arrow_select_first_sport_completed);
		secondArrowLayout = (RelativeLayout) findViewById(R.id.layout_arrow_select_second_sport_completed);
		thirdArrowLayout = (RelativeLayout) findViewById(R.id.layout_arrow_select_third_sport_completed);
		viewPager = (ViewPager) findViewById(R.id.vp_sport_completed);

		loadingDialog = new LoadingDialog(this, "请稍等...");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		distanceFormat = new DecimalFormat("0.00");

		// init the data structures here!
		mixedRecords = new ArrayList<MixedRecord>();
		mixedCounters = new ArrayList<MixedCounter>();
		actionDao = ActionDao.getInstance(this);
		stepDao = ActionStepDao.getInstance(this);
		actionLstDao = ActionLstDao.getInstance(this);

		Intent intent = getIntent();
		// Only whether these extras exist matters; their values are not read.
		if (intent != null && intent.getStringExtra("title") != null) {
			titleText.setText("运动详细");
		}

		if (intent != null && intent.getStringExtra("back") != null) {
			backButton.setText("运动历史");
		}

		if (intent != null && intent.getStringExtra("action_id") != null) {
			actionId = intent.getStringExtra("action_id");
			logger.errorIfEnabled("intent get action_id = " + actionId);
		}

		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// memberId is the empty string when no user is stored, and it is passed to the DAOs as is.
		memberId = userPrefs.getString("member_id", "");

		locusRadio.setText("");

		// Stays up until the handler processes message 1 and dismisses it.
		loadingDialog.show();

		// 开启線程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Database reads run here, off the main thread; results reach the UI only through
				// the fields and message 1.
				loadActionData();
				logger.infoIfEnabled("time_start为" + System.currentTimeMillis());

				App.getInstance().setSportInfos(mixedRecords);
				App.getInstance().setActionInfos(mixedCounters);
				logger.infoIfEnabled("time_start为" + System.currentTimeMillis());

				durationSeconds = actionLst.getSeconds();

				logger.infoIfEnabled("time_start为" + System.currentTimeMillis());
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
		// Set after the loader thread starts, but it is read only by ShareThread, which cannot
		// start until a share completes.
		shareUrl = "http://client.example/index.php?m=Interface&a=updateShareRecord";
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);

		App.getInstance().removeActivity(this);

	}

	/**
	 * Created during activity construction on the main thread, so every case here runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				/**
				 * 三个菜单
				 */
				movementFragment = new MovementLoucsFragment();
				StatisticalAnalysisFragment statisticalFragment = new StatisticalAnalysisFragment();
				TakingPictureFragment takingPictureFragment = new TakingPictureFragment();
				fragments.add(movementFragment);
				fragments.add(statisticalFragment);
				fragments.add(takingPictureFragment);

				logger.infoIfEnabled("mHandler time_start为" + System.currentTimeMillis());
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				logger.infoIfEnabled("mHandler actionDetail_lst size " + mixedRecords.size() + " action id ="
						+ actionId);

				logger.infoIfEnabled(" mHandler time_start为" + System.currentTimeMillis());
				timeText.setText(DateUtils.formatDuration(durationSeconds));
				distanceText.setText(distanceFormat.format(actionLst.getDistance()));
				calorieText.setText(new StringBuilder().append(actionLst.getCalorie()).toString());
				// Type "2" shows the step count and type "3" shows average speed; any other type
				// leaves both step views as laid out.
				if ("2".equals(actionLst.getAction_type())) {
					stepLabel.setText("步数(步)");
					stepText.setText(new StringBuilder().append(actionLst.getStep()).toString());
				} else if ("3".equals(actionLst.getAction_type())) {
					stepLabel.setText("时速(公里/时)");
					// Example: 5.0 km over 1800 s gives 0.5 hours and a speed of 10.00 km/h.
					double hours = actionLst.getSeconds() / 3600.0;
					// Zero seconds would make the division give Infinity or NaN, so "0" is shown
					// instead.
					if (hours == 0) {
						stepText.setText("0");
					} else {
						double hourSpeed = actionLst.getDistance() / hours;
						DecimalFormat df = new DecimalFormat("######0.00");
						stepText.setText(df.format(hourSpeed));
					}
				}
				startTime = actionLst.getStart_time();

				viewPager.setAdapter(new SportPagerAdapter(getSupportFragmentManager(), fragments));
				// With three pages, a limit of 3 keeps every fragment alive while the user
				// switches tabs.
				viewPager.setOffscreenPageLimit(3);
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(SportCompletedActivity.this);
				locusRadio.setText("");
				statisticRadio.setText("统计分析");
				pictureRadio.setText("沿途拍照");

				break;
			case 102:
				new ShareThread().start();
				break;
			case 104:
				SummaryDao sDao = SummaryDao.getInstance(SportCompletedActivity.this);
				Summary summary = sDao.getSummary(memberId);
				// Adds 10 points to the member's local score after the server confirms the share.
				summary.setScore(summary.getScore() + 10);
				sDao.updateSummary(summary);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Syncs the radio tab when the user swipes; checking it runs onCheckedChanged for labels and
	 * markers.
	 */
	@Override
	public void onPageSelected(int arg0) {

		switch (arg0) {
		case 0:
			locusRadio.setChecked(true);
			break;
		case 1:
			statisticRadio.setChecked(true);
			break;
		case 2:
			pictureRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Serves the activity's fragment list directly, so page count and order follow that list.
	 */
	class SportPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> fragments;

		public SportPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

	}

	@Override
	public void onMapScreenShot(Bitmap arg0) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "pic_screen.png");
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is ignored for PNG as well; the return value reports whether encoding
			// succeeded.
			boolean retVal = arg0.compress(Bitmap.CompressFormat.PNG, 100, fos);
			mapScreenBitmap = arg0;
			try {
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (retVal) {
				captureWindowToScreen1();
				saveComposedScreenshot();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				share(false, null);
			} else {
				Toast.makeText(this, "截屏失败!", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions, so the loading dialog never stays up after
			// a capture attempt.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	}

	/**
	 * Same flow as the one-argument callback; the state argument is not read.
	 */
	@Override
	public void onMapScreenShot(Bitmap screenShot, int state) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "pic_screen.png");
			FileOutputStream fos = new FileOutputStream(file);
			boolean retVal = screenShot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			mapScreenBitmap = screenShot;
			try {
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (retVal) {
				captureWindowToScreen1();
				saveComposedScreenshot();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				share(false, null);
			} else {
				Toast.makeText(this, "截屏失败!", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	}

	@Override
	public void onUndo(Parcelable token) {
	}
}
