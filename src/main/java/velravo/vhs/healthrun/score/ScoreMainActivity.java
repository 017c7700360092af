/*
 * Shows up to six function tiles whose titles, icons and targets come from the server. onCreate
 * reads the member id, finds six icon/text pairs and, if the network is available, calls
 * loadFunctions. loadFunctions posts on a worker thread, parses a JSON array into CardInfo items
 * appended to functionList, and sends message 1 or 3 to messageHandler. Message 1 hides the
 * progress bar and runs showFunctions, which fills the slots in list order, loads each icon and
 * binds a click action chosen by card type. Message 3 shows the failure layout; tapping it clears
 * functionList and calls loadFunctions again.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.CardInfo;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreMainActivity extends Activity implements View.OnClickListener,
		UndoBarController.UndoListener {

	private Button backButton;
	private RelativeLayout failedBgLayout;
	private LinearLayout failedLayout;
	private ProgressBar progressBar;
	
	private LinearLayout mainLayout;

	// 6个功能图标
	private ImageView functionIcon1;
	private ImageView functionIcon2;
	private ImageView functionIcon3;
	private ImageView functionIcon4;
	private ImageView functionIcon5;
	private ImageView functionIcon6;

	private TextView functionText1;
	private TextView functionText2;
	private TextView functionText3;
	private TextView functionText4;
	private TextView functionText5;
	private TextView functionText6;

	/**
	 * Written by the worker thread and read on the main thread only after message 1; it is cleared
	 * before each retry.
	 */
	private List<CardInfo> functionList;

	private String memberId;
	
	private SharedPreferences preferences;

	private TagLogger logger = new TagLogger("des");

	private static int shortTimeout = 1000;
	private static int longTimeout = 2 * 1000;
	private String functionListUrl;

	/**
	 * Uses the layout_bg2 drawable when the URL is empty or loading fails, caches in memory and on
	 * disk, scales exactly, decodes to RGB_565 and fades in over 300 ms.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.layout_bg2).showImageOnFail(R.drawable.layout_bg2).cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	/**
	 * what 1 means the list was parsed into functionList; what 3 means a null reply or an
	 * exception.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				showFunctions();
				break;
			case 3:
				failedBgLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(ScoreMainActivity.this,
						AppConfig.netBadRetryHint, ScoreMainActivity.this, 1);
			}
		}
	};
	
	/**
	 * 加载功能块设置
	 */
	@SuppressWarnings("deprecation")
	private void loadFunctions() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Sends a fixed company value together with the member id exactly as read from
					// preferences.
					params.add(new BasicNameValuePair("company", "102"));
					params.add(new BasicNameValuePair("member_id", memberId));

					String jsonResponse = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							functionListUrl, params);
					if (jsonResponse != null) {
						// The reply must be a top-level JSON array; anything else throws
						// JSONException and leads to message 3.
						JSONArray jsonArray = new JSONArray(jsonResponse);

						for (int i = 0; i < jsonArray.length(); i++) {
							// name becomes the title, web_url the url, image_url is stored as the
							// subtitle, and type is parsed to an int; a non-numeric type throws
							// and fails the whole load.
							final CardInfo banner = new CardInfo();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							if (jsonObject.has("name")) {
								banner.setTitle(jsonObject.getString("name"));
							}
							if (jsonObject.has("web_url")) {
								banner.setUrl(jsonObject.getString("web_url"));
							}
							if (jsonObject.has("image_url")) {
								banner.setSubtitle(jsonObject
										.getString("image_url"));
							}
							if (jsonObject.has("type")) {
								banner.setType(Integer.parseInt(jsonObject
										.getString("type")));
							}
							// Items are appended to whatever the list already holds, which is why
							// the retry path clears it first.
							functionList.add(banner);
						}
						Message msg = Message.obtain();
						msg.what = 1;
						messageHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 3;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Message msg = Message.obtain();
					msg.what = 3;
					messageHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Type 1 opens the web screen with a fixed title and type 1; type 2 opens
	 * StoreRedPaperActivity; type 4 opens ScoreDetailActivity; any other type opens the web screen
	 * with the card's own title and type.
	 */
	private void bindFunction(final CardInfo card, final ImageView icon) {
		switch (card.getType()) {
		case 1:
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ScoreMainActivity.this, ScoreWebActivity.class);
					intent.putExtra("webUrl", card.getUrl());
					intent.putExtra("title", "积分兑换");
					intent.putExtra("type", 1);
					startActivity(intent);
					// Records a statistics page start for the exchange page at the moment of the
					// click.
					com.baidu.mobstat.StatService.onPageStart(ScoreMainActivity.this, "积分兑换");
				}
			});
			break;
		case 2:
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ScoreMainActivity.this, StoreRedPaperActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 4:
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ScoreMainActivity.this, ScoreDetailActivity.class);
					startActivity(intent);
				}
			});
			break;
		default:
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ScoreMainActivity.this,
							ScoreWebActivity.class);
					intent.putExtra("webUrl", card.getUrl());
					intent.putExtra("title", card.getTitle());
					intent.putExtra("type", card.getType());
					startActivity(intent);
				}
			});
			break;
		}
	}

	/**
	 * 展示功能块
	 */
	private void showFunctions() {
		// The list index picks the slot, so the first six cards fill slots 1 to 6 and any later
		// ones are ignored; for example, four cards fill slots 1 to 4 and leave 5 and 6 untouched.
		for (int i = 0; i < functionList.size(); i++) {
			CardInfo card = functionList.get(i);
			switch (i) {
			case 0:
				functionIcon1.setVisibility(View.VISIBLE);
				functionText1.setVisibility(View.VISIBLE);
				functionText1.setText(card.getTitle());
				// The subtitle holds the icon's image URL, which is loaded with the shared
				// displayImageOptions.
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon1, displayImageOptions);
				bindFunction(card, functionIcon1);
				break;
			case 1:
				functionIcon2.setVisibility(View.VISIBLE);
				functionText2.setVisibility(View.VISIBLE);
				functionText2.setText(card.getTitle());
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon2, displayImageOptions);
				bindFunction(card, functionIcon2);
				break;
			case 2:
				functionIcon3.setVisibility(View.VISIBLE);
				functionText3.setVisibility(View.VISIBLE);
				functionText3.setText(card.getTitle());
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon3, displayImageOptions);
				bindFunction(card, functionIcon3);
				break;
			case 3:
				functionIcon4.setVisibility(View.VISIBLE);
				functionText4.setVisibility(View.VISIBLE);
				functionText4.setText(card.getTitle());
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon4, displayImageOptions);
				bindFunction(card, functionIcon4);
				break;
			case 4:
				functionIcon5.setVisibility(View.VISIBLE);
				functionText5.setVisibility(View.VISIBLE);
				functionText5.setText(card.getTitle());
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon5, displayImageOptions);
				bindFunction(card, functionIcon5);
				break;
			case 5:
				functionIcon6.setVisibility(View.VISIBLE);
				functionText6.setVisibility(View.VISIBLE);
				functionText6.setText(card.getTitle());
				App.getInstance().displayImage(card.getSubtitle(),
						functionIcon6, displayImageOptions);
				bindFunction(card, functionIcon6);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 刷新当前页面数据
		 */
		case R.id.layout_page_failed_banner_detail:
			// On retry the failure views are hidden and the progress bar is shown before
			// reloading.
			if (NetworkUtil.isNetworkAvailable(this)) {
				progressBar.setVisibility(View.VISIBLE);
				failedBgLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				// An exception partway through the array leaves earlier cards in the list, so it
				// is emptied before the reload to avoid duplicate tiles.
				functionList.clear();
				loadFunctions();
			} else {
				// This overload of showUndoBar is called without an undo listener.
				UndoBarController.showUndoBar(this,
						AppConfig.netErrorHint, 1);
			}
			break;
		/**
		 * 返回按钮
		 */
		case R.id.btn_back_banner_detail:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_main);
		
		App.getInstance().addActivity(this);
		
		// The same "user_info" preferences and "member_id" key are read by ScoreDetailActivity.
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = preferences.getString("member_id", "");

		backButton = (Button) findViewById(R.id.btn_back_banner_detail);
		backButton.setOnClickListener(this);
		failedBgLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedLayout = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		mainLayout = (LinearLayout) findViewById(R.id.scoreMainLL);

		functionIcon1 = (ImageView) findViewById(R.id.funcationBtnID1);
		functionIcon2 = (ImageView) findViewById(R.id.funcationBtnID2);
		functionIcon3 = (ImageView) findViewById(R.id.funcationBtnID3);
		functionIcon4 = (ImageView) findViewById(R.id.funcationBtnID4);
		functionIcon5 = (ImageView) findViewById(R.id.funcationBtnID5);
		functionIcon6 = (ImageView) findViewById(R.id.funcationBtnID6);

		functionText1 = (TextView) findViewById(R.id.funcationTVID1);
		functionText2 = (TextView) findViewById(R.id.funcationTVID2);
		functionText3 = (TextView) findViewById(R.id.funcationTVID3);
		functionText4 = (TextView) findViewById(R.id.funcationTVID4);
		functionText5 = (TextView) findViewById(R.id.funcationTVID5);
		functionText6 = (TextView) findViewById(R.id.funcationTVID6);

		progressBar = (ProgressBar) findViewById(R.id.pb_banner_detail);

		functionList = new ArrayList<CardInfo>();

		// The address is logged when logging is enabled.
		functionListUrl = "http://score-service.example/index.php?m=TwoInterface&a=getScoreFuncationList";
		logger.infoIfEnabled(functionListUrl);

		// Taps on the failure layout go to onClick, which retries the load.
		failedLayout.setOnClickListener(this);
		
		if (NetworkUtil.isNetworkAvailable(this)) {
			progressBar.setVisibility(View.VISIBLE);
			// 请求服务器，返回功能列表
			loadFunctions();
		} else {
			// Without a network no request is made; the failure layout stays visible so a tap can
			// retry.
			failedBgLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the App activity list.
		App.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the statistics page that onResume started, using the main-screen page name.
		com.baidu.mobstat.StatService.onPageEnd(this,
				getString(R.string.health_score_main));
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onPageStart(this, getString(R.string.health_score_main));
	}
	
	@Override
	public void onUndo(Parcelable token) {
	}
}
