/*
 * Runs the app's home screen: a rotating banner, a paged grid of menu tiles that open activities
 * or web pages, and a weather and air-quality strip. It also makes daily version and server-time
 * checks, uploads client info, runs a once-per-version step correction, and starts location and
 * the step service. Worker threads do the network and database work, store results in fields and
 * SharedPreferences, and post integer codes to the main-thread handler, which alone touches views.
 * onCreateView wires views and reads the cached user data. onStart paints the cached banner,
 * refreshes it from the server and starts auto-scroll. onStop and onDestroy stop location and the
 * scroll scheduler.
 */
package velravo.vhs.healthrun.fragment;

import agree.agree.vhs.healthrun.activity.TestHomeActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taltator.vhealth.company.coodoo.AccelerometerService;
import com.taltator.vhealth.company.coodoo.CoolActionActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.update.AppUpdater;
import velravo.vhs.healthrun.util.DateFormatter;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.DesBase64Encoder;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.MenuItem;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.meeting.MetingMainActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.score.ScoreMainActivity;
import velravo.vhs.healthrun.score.ScoreWebActivity;
import velravo.vhs.healthrun.web.HealthBaidongActivity;
import velravo.vhs.healthrun.web.InviteWebActivity;
import velravo.vhs.healthrun.web.WebMainTwoActivity;
import velravo.vhs.healthrun.widget.ActionSheet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements DialogInterface.OnCancelListener,
		View.OnClickListener, View.OnTouchListener, AMapLocationListener,
		LocationSource, UndoBarController.UndoListener, ActionSheet.OnActionSheetListener {

	private static final TagLogger logger = LoggerProvider.getLogger();
	private ViewPager bannerPager;
	private FrameLayout bannerContainer;

	private AppUpdater updateManager;
	/**
	 * Page size constant; the menu adapter below hard-codes its own six tiles per page.
	 */
	private final int pageLimit = 5;
	private Button detailButton;// 详情按钮
	private ViewFlipper bannerFlipper; // 广告轮播实例
	private DisplayImageOptions imageOptions;
	private ImageView bannerImageView;
	private RadioGroup indicatorGroup;
	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Single-thread executor that posts code 1 to the handler; rebuilt only by startScheduler when
	 * null or shut down, so repeated starts never stack tasks.
	 */
	private ScheduledExecutorService scheduler; // 自动滚动线程池
	/**
	 * X position of the last ACTION_DOWN on the flipper, compared with the ACTION_UP position to
	 * classify a swipe.
	 */
	private float touchX = 0f; // 手指触摸位置

	/**
	 * Set false by a manual swipe so the next scheduled tick waits an extra two seconds;
	 * BannerAutoScrollTask resets it to true.
	 */
	private boolean autoScrollEnabled = true; // 自动滚动开关
	private boolean hasBanner = true;
	/**
	 * Read by the detail button and the animation listener; both do nothing in static mode,
	 * because bannerLinkIds and bannerTitles are filled only for server banners.
	 */
	private boolean bannerMode = false; // banner模式开关：true-动态模式；false-静态模式
	/**
	 * Built in the constructor with no explicit Looper, so it binds to the constructing thread's
	 * looper; worker threads post codes here so view updates run on that thread.
	 */
	private Handler handler;
	private int pageIndex = 0;
	private int bannerCount = 0; // banner个数
	private int calorieTarget; // 卡路里目标值
	private int age; // 用户年龄
	/**
	 * Resource ids used only by showStaticBanner, which reads index 0.
	 */
	private int drawableIds[]; // banner图片id
	private Integer heightValue; // 用户身高
	private Float weightValue; // 用户体重
	private SharedPreferences scorePrefs;
	/**
	 * Assigned only when the network is up in onCreateView; its users (checkVersion's code 4 and
	 * fetchIconDates) are started only from that same branch.
	 */
	private SharedPreferences versionPrefs;
	private SharedPreferences modifyPrefs;
	private SharedPreferences userPrefs;
	private SharedPreferences devicePrefs;
	private SharedPreferences iconDatePrefs;
	private SharedPreferences weatherPrefs;

	/**
	 * Semicolon-separated lists from the banner JSON, written by handleBannerResponse (possibly on
	 * a worker thread) and split on the handler under code 5.
	 */
	private String bannerImagesRaw = null;
	private String bannerLinkIdsRaw = null;
	private String bannerTitlesRaw = null;

	private String[] bannerImageNames; // 广告图片名称数组
	private String[] bannerLinkIds; // 广告链接id数组
	private String[] bannerTitles;// 广告标题链接
	private String resultCode;
	private String memberId;
	private String companyId;
	private String weightText;
	private String heightText;
	private String sexValue;
	private String cityName;
	private String pm25Value;
	private String todayDate;
	private String weatherText;
	private String temperature;
	private String weatherCode;
	private String birthDate;
	private String appVersion;
	/**
	 * Versions at or below this count as a forced update in handler code 4; checkVersion
	 * overwrites it when the server sends force_version.
	 */
	private String forceVersion = "1.0";
	private String userType;// 用户类型
	private String versionCheckDate;
	private String lastAlertDate;
	private String updateContent;
	private String imageBaseUrl;// 广告图片的基地址
	// 文本框
	private TextView cityText;
	private TextView tempText;
	private TextView pm25Text;
	private ImageView weatherIcon;
	private String dialogTitle;// 更新提示
	private String dialogMessage;// 更新提示
	private String gpsUrl;
	private String versionUrl;// 检查版本接口
	private String systemTimeUrl;// 校验服务器时间接口
	private String companyBannerUrl;// 获取公司轮播图接口

	private String clientInfoUrl; // 更新终端信息接口
	private String iconDateUrl; // 获取图标生效日期接口
	private double latitude;// 纬度
	private double longitude; // 经度
	private String locationTime; // 定位时间
	private AMapLocationClient locationClient;
	// 高德地图定位
	private AMapLocationClientOption locationOption;
	/**
	 * Created in onCreateView; a creation failure is only logged, leaving this null.
	 */
	DesCipher scoreService;
	/**
	 * "1" or "3" adds the meeting-news tile in loadMenuItems; read from user_info with a default
	 * of "0".
	 */
	String meetingStatus;

	/**
	 * 轮播图片自动切换监听
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The listener is attached only to in-animations, so this runs after each swipe or
			// auto-advance settles. The flipper index is always within bannerLinkIds, because
			// splitPadded makes that array at least bannerCount long.
			if (bannerMode) {
				String bannerLinkId = bannerLinkIds[bannerFlipper
						.getDisplayedChild()];
				if (bannerLinkId.equals("null")) {
					detailButton.setVisibility(View.GONE);
				} else {
					detailButton.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 构造函数
	 */
	public MenuFragment() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive after the fragment is detached, for example a late weather
				// or version reply; without this check getActivity() calls below would fail.
				if (getActivity() == null) { // fragment是否存在
					return;
				}

				switch (msg.what) {

				// Posted by BannerAutoScrollTask on each tick.
				case 1:
					showNextPage();
					break;
				case 3: // 显示空气质量信息
					pm25Text.setText("PM2.5 "
							+ weatherPrefs.getString("pm25", ""));
					cityText.setText(weatherPrefs.getString("city", ""));
					tempText.setText(weatherPrefs.getString("temperature", "")
							+ "°");
					weatherIcon
							.setImageResource(getWeatherIcon(weatherPrefs
									.getString("tianqi_code", "")));

					// This is the same weather_info file as weatherPrefs, fetched again here;
					// info_date records the day the pollution alert was last shown.
					SharedPreferences prefs = getActivity()
							.getSharedPreferences("weather_info",
									Context.MODE_PRIVATE);
					todayDate = DateUtils.getToday();
					int aqi = 0;
					try {
						// Uses the pm25Value field set by onCreateView or fetchWeather, not the
						// preference just displayed; a non-numeric value such as an empty string
						// ends the case with no alert.
						aqi = Integer.parseInt(pm25Value);
					} catch (NumberFormatException e) {
						break;
					}

					// The alert shows at most once per day when the AQI is 150 or more. For
					// example, with aqi 160 and info_date holding yesterday's date, today is
					// stored and the dialog appears; a second location fix the same day finds a
					// match and stays silent.
					if (aqi >= 150) {
						lastAlertDate = prefs.getString("info_date", "");
						// A stored value that is not exactly 10 characters is treated as no
						// earlier alert, the same as a fresh install.
						if (lastAlertDate == null
								|| lastAlertDate.length() != 10) { // 如果为空，那么表示本次安装后第一次进入首页，提示
							prefs.edit().putString("info_date", todayDate)
									.commit();
							new AlertDialog.Builder(getActivity())
									.setTitle("天气提醒")
									.setMessage("今天外面空气污染有点严重,为了您的健康,尽量减少在户外活动的时间呦!")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											}).show();
						} else {
							if (!lastAlertDate.equals(todayDate)) {
								prefs.edit().putString("info_date", todayDate)
										.commit();
								new AlertDialog.Builder(getActivity())
										.setTitle("天气提醒")
										.setMessage("今天外面空气污染有点严重,为了您的健康,尽量减少在户外活动的时间呦!")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.cancel();
													}
												}).show();
							}
						}
					}

					break;

				case 4: // 获取版本升级信息后，是否显示
					String currentVersion = App.getInstance().getAppVersion();
					boolean isForce = false;
					try {
						// Forced when compareVersion(current, forceVersion) returns zero or less.
						// Clearing version_check_date makes onCreateView run checkVersion again on
						// the next launch instead of waiting a day.
						if (TestHomeActivity.compareVersion(currentVersion, forceVersion) <= 0) {
							isForce = true;
							versionPrefs.edit()
									.putString("version_check_date", "")
									.commit();
						}
					} catch (Exception e) {
						// If the comparison throws, the update is offered as optional.
						e.printStackTrace();
						isForce = false;
					}

					// checkVersion sets updateContent to the server's text or to an empty string;
					// empty falls back to the generic message from AppConfig.
					if (updateContent != null && updateContent.length() > 0) {
						dialogTitle = "更新咯~";
						dialogMessage = updateContent;
					} else {
						dialogTitle = "提示";
						dialogMessage = AppConfig.updateNeededMsg;
					}

					// The forced dialog cannot be cancelled. Choosing later opens a second
					// non-cancellable dialog whose only button finishes the host activity, so the
					// user cannot stay on an old version.
					if (isForce) {
						new AlertDialog.Builder(getActivity())
								.setTitle(dialogTitle)
								.setMessage(dialogMessage)
								.setPositiveButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												updateManager
														.showUpdateDialog(true);
											}
										})
								.setNegativeButton("以后再说",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												new AlertDialog.Builder(
														getActivity())
														.setTitle("提示")
														.setMessage(
																"您的应用版本过低，请更新应用后使用")
														.setPositiveButton(
																"确定",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		getActivity()
																				.finish();
																	}
																})
														.setCancelable(false)
														.show();
											}
										}).setCancelable(false).show();
					} else {
						new AlertDialog.Builder(getActivity())
								.setTitle(dialogTitle)
								.setMessage(dialogMessage)
								.setPositiveButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												updateManager
														.showUpdateDialog(false);
											}
										})
								.setNegativeButton("以后再说",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					}
					break;

				case 5: // 首页更换轮播图
					// String.split drops trailing empty strings, so a raw value of ";" yields zero
					// elements and takes the default-image branch; an empty string yields one
					// empty name.
					bannerImageNames = bannerImagesRaw.split(";");
					bannerCount = bannerImageNames.length;
					// Link ids and titles are padded to the image count with the text "null". For
					// example, images "a;b;c" with link ids "7" give {"7","null","null"}, so index
					// lookups by flipper position stay in range.
					bannerLinkIds = splitPadded(bannerLinkIdsRaw, bannerCount);
					bannerTitles = splitPadded(bannerTitlesRaw, bannerCount);

					if (bannerImageNames == null || bannerCount == 0) { // 无轮播图片，显示默认图片
						detailButton.setVisibility(View.GONE);
						drawableIds = new int[] { R.drawable.banner_default };
						hasBanner = true;
						// The touch listener is set in both branches, so swipes work even when
						// only the default image is shown; showPreviousPage and showNextPage
						// ignore a single child.
						bannerFlipper.setOnTouchListener(MenuFragment.this); // 触屏事件
						showStaticBanner();
						bannerImageView.setVisibility(View.GONE);
					} else { // 有轮播图片
						logger.infoIfEnabled("有多张图片");
						bannerImageView.setVisibility(View.GONE);
						hasBanner = true;
						bannerFlipper.setVisibility(View.VISIBLE);
						bannerFlipper.setOnTouchListener(MenuFragment.this); // 触屏事件
						// 初始化默认图片位置、滑动动画
						showBannerImages();
					}
					break;

				case 101:
					// Sent once from onCreateView, so the status fetch starts after the view is
					// built.
					fetchJyqfStatus();
					break;
				case 505:
					// Raised by checkServerTime when the device clock is more than a day away from
					// the server clock; the positive button opens the system date settings.
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("您手机系统的时间与服务器时间不一致，同步云端数据可能会造成数据的丢失！")
							.setPositiveButton("立即设置",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent(
													Settings.ACTION_DATE_SETTINGS);
											startActivity(intent);
										}
									})
							.setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();
					break;

				// Codes without a case, such as 6 posted when the banner fetch fails, are ignored.
				default:
					break;
				}
			}
		};

	}

	/**
	 * 获取菜单是否展示
	 */
	private void fetchJyqfStatus() {
		// doInBackground does the POST on a background thread; onPostExecute runs on the main
		// thread, so handleJyqfResponse may build the menu views directly.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String encryptResult = "";
				try {
					// If encryption throws, the empty string is sent as memberId and the reply is
					// handled like any other.
					encryptResult = new DesCipher().encrypt(memberId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				pairs.add(new BasicNameValuePair("memberId", encryptResult));
				String memJyqf = HttpUtil
						.post(AppConfig.connectTimeout,
								AppConfig.connectTimeout,
								"http://portal.example/japi/icon/isShowJYQF",
								pairs);
				// A null reply or a body that is not JSON returns null, and onPostExecute then
				// does nothing.
				if (null != memJyqf) {
					try {
						JSONObject memJyqfObj = new JSONObject(memJyqf);
						return memJyqfObj;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject memJyqfObj) {
				super.onPostExecute(memJyqfObj);
				if (null != memJyqfObj) {
					handleJyqfResponse(memJyqfObj);
				}

			}

		}.execute();
	}

	private void handleJyqfResponse(JSONObject memJyqfObj) {
		try {
			// The stored status is read before it is overwritten. onCreateView builds the menu
			// only when a status was already stored, so an empty earlier value means the menu has
			// not been built yet and is built here once.
			String memStatus = userPrefs.getString("isShowJYQF" + memberId, "");
			// Only "OK" and "FAIL" replace the stored value; any other status keeps the old one,
			// and the menu is then built with or without the tile based on that old value.
			if (memJyqfObj.has("status")
					&& ("OK".equals(memJyqfObj.getString("status")))) {
				userPrefs.edit().putString("isShowJYQF" + memberId, "OK")
						.apply();
			} else if (memJyqfObj.has("status")
					&& ("FAIL".equals(memJyqfObj.getString("status")))) {
				userPrefs.edit().putString("isShowJYQF" + memberId, "FAIL")
						.apply();
			}
			// When a status was already stored the menu is not rebuilt, so a changed status shows
			// on the next creation of the view.
			if ("".equals(memStatus)) {
				loadMenuItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新指示器
	 * 
	 * @param ind
	 */
	private void selectRadio(int ind) {
		// 更新小点
		RadioButton radio = (RadioButton) indicatorGroup.getChildAt(ind);
		if (radio != null) {
			radio.setChecked(true);
		}
	}

	/**
	 * Splits raw on semicolons and returns at least count entries, filling gaps with the text
	 * "null". A null raw gives count entries that are all "null"; more parts than count are all
	 * kept.
	 */
	private static String[] splitPadded(String raw, int count) {
		String[] parts = raw == null ? new String[0] : raw.split(";");
		String[] result = new String[Math.max(count, parts.length)];
		for (int i = 0; i < result.length; i++) {
			result[i] = i < parts.length ? parts[i] : "null";
		}
		return result;
	}

	/**
	 * 解析并处理轮播图片信息
	 * 
	 * @param bannerRawJson
	 */
	private void handleBannerResponse(String bannerRawJson) {
		try {
			// Accepts either a fresh server reply or the copy cached in user_info; both paths end
			// in a handler message, so this may run on a worker thread.
			JSONObject resultJOSN = new JSONObject(bannerRawJson);
			String resultCode = resultJOSN.getString("result");

			// Result "8" means success. The raw JSON is cached under bannerListFromServer so
			// onStart can paint it before the network answers.
			if (resultCode.equals("8")) {
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putString("bannerListFromServer", bannerRawJson);
				editor.apply();

				JSONObject jsonData = resultJOSN.getJSONObject("data");
				logger.errorIfEnabled(jsonData.toString());
				// Missing keys leave the previous raw lists in place, so a partial reply mixes new
				// and old values.
				if (jsonData.has("banner")) {
					bannerImagesRaw = jsonData.getString("banner");
				}

				if (jsonData.has("banner_link_id")) {
					bannerLinkIdsRaw = jsonData.getString("banner_link_id");
				}

				if (jsonData.has("banner_title")) {
					bannerTitlesRaw = jsonData.getString("banner_title");
				}

				// 发送消息进行更新首页图片展示
				Message msg = Message.obtain();
				msg.what = 5;
				handler.sendMessage(msg);

			} else if (resultCode.equals("9")) {

				Message msg = Message.obtain();
				msg.what = 6;
				handler.sendMessage(msg);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the tile list and installs a new pager adapter, replacing any earlier one. Called
	 * from onCreateView when a cached status exists, or from handleJyqfResponse when none did.
	 */
	private void loadMenuItems() {
		// Load all menu items
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem("健康行", 101, iconDatePrefs));
		menuItems.add(new MenuItem("星光大道", 102, iconDatePrefs));
		menuItems.add(new MenuItem("积分乐园", 103, iconDatePrefs));
		menuItems.add(new MenuItem("一键呼", 107, iconDatePrefs));
		menuItems.add(new MenuItem("交享阅", 123, iconDatePrefs));
		menuItems.add(new MenuItem("幸福指数", 105, iconDatePrefs));
		menuItems.add(new MenuItem("精准扶贫", 121, iconDatePrefs));
		// The tiles in this block are skipped for user type "5"; userType comes from user_info
		// with a default of "4". The 116 tile also needs the stored status "OK" for this member.
		if (!userType.equals("5")) {
			menuItems.add(new MenuItem("要客邀约", 119, iconDatePrefs));
			// The scan only counts the position of memberId in this array; n is not read
			// afterwards.
			String jyqfMembers[] = { "JY06674", "JY06786", "JY05811",
					"JY06577", "JY06595", "JY06919", "JY06165", "JY05184",
					"JY02095", "JY06387", "VHS10000040" };
			int n = 0;
			for (String mem : jyqfMembers) {
				if (mem.equals(memberId)) {
					break;
				}
				n++;
			}
			String mem2 = userPrefs.getString("isShowJYQF" + memberId, "");
			if ("OK".equals(mem2)) {
				menuItems.add(new MenuItem("星湖企服", 116, iconDatePrefs));
			}

		}
		menuItems.add(new MenuItem("星博预约", 122, iconDatePrefs));
		menuItems.add(new MenuItem("星湖康联", 106, iconDatePrefs));
		menuItems.add(new MenuItem("计步器", 110, iconDatePrefs));
		menuItems.add(new MenuItem("健康小屋", 112, iconDatePrefs));
		menuItems.add(new MenuItem("场馆预订", 114, iconDatePrefs));
		menuItems.add(new MenuItem("健康测评", 117, iconDatePrefs));
		menuItems.add(new MenuItem("会议", 118, iconDatePrefs));
		menuItems.add(new MenuItem("绝世好医", 108, iconDatePrefs));

		// The meeting tile depends on meeting_status read in onCreateView, so a change needs a new
		// view.
		if (meetingStatus != null
				&& (meetingStatus.equals("1") || meetingStatus.equals("3"))) {
			menuItems.add(new MenuItem("两会动态", 120, iconDatePrefs));
		}

		// Set up view pager with pages of menu icons
		if (menuItems.size() <= 6) {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}

		MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter(menuItems);
		bannerPager.setAdapter(menuPagerAdapter);
	}

	/**
	 * 从服务器拉取最新的图标更新时间
	 */
	private void fetchIconDates() {
		// Runs on a plain thread with no lifecycle tie; results go only to icon_date_info, and
		// MenuItem reads that file when built.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("member_id",
							memberId));
					nameValuePairs.add(new BasicNameValuePair("company_id",
							companyId));

					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, iconDateUrl,
							nameValuePairs);

					logger.infoIfEnabled("getIconDateThread strResult "
							+ strResult);
					if (strResult != null) {
						JSONObject jsonObj = new JSONObject(strResult);
						String begin;
						String end;

						SharedPreferences.Editor editor = iconDatePrefs.edit();

						// Each optional block stores a begin and end pair under the key's prefix.
						// Only the jd block also records today in icon_type_get_date, which
						// onCreateView compares with today.
						if (jsonObj.has("jd")) {
							JSONObject jdData = jsonObj.getJSONObject("jd");

							begin = jdData.getString("begin");
							end = jdData.getString("end");
							editor.putString("jdBegin", begin);
							editor.putString("jdEnd", end);
							// apply() commits everything in the editor so far, so calling it once
							// per block makes each block's pair visible as soon as it is parsed.
							editor.apply();

							versionPrefs.edit()
									.putString("icon_type_get_date", todayDate)
									.apply();
						}

						if (jsonObj.has("gq")) {
							JSONObject gqData = jsonObj.getJSONObject("gq");

							begin = gqData.getString("begin");
							end = gqData.getString("end");
							editor.putString("gqBegin", begin);
							editor.putString("gqEnd", end);
							editor.apply();
						}

						if (jsonObj.has("qx")) {
							JSONObject qxData = jsonObj.getJSONObject("qx");

							begin = qxData.getString("begin");
							end = qxData.getString("end");
							editor.putString("qxBegin", begin);
							editor.putString("qxEnd", end);
							editor.apply();
						}

						if (jsonObj.has("sd")) {
							JSONObject sdData = jsonObj.getJSONObject("sd");

							begin = sdData.getString("begin");
							end = sdData.getString("end");
							editor.putString("sdBegin", begin);
							editor.putString("sdEnd", end);
							editor.apply();
						}

						if (jsonObj.has("zq")) {
							JSONObject zqData = jsonObj.getJSONObject("zq");

							begin = zqData.getString("begin");
							end = zqData.getString("end");
							editor.putString("zqBegin", begin);
							editor.putString("zqEnd", end);
							editor.apply();
						}

						if (jsonObj.has("ld")) {
							JSONObject ldData = jsonObj.getJSONObject("ld");

							begin = ldData.getString("begin");
							end = ldData.getString("end");
							editor.putString("ldBegin", begin);
							editor.putString("ldEnd", end);
							editor.apply();
						}

						if (jsonObj.has("dw")) {
							JSONObject dwData = jsonObj.getJSONObject("dw");

							begin = dwData.getString("begin");
							end = dwData.getString("end");
							editor.putString("dwBegin", begin);
							editor.putString("dwEnd", end);
							editor.apply();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 提交终端信息
	 */
	private void updateClientInfo() {
		// Captured as final locals so the worker thread sends the same values that were compared.
		final String osVersion = Build.VERSION.RELEASE;
		final String brand = Build.BRAND + "_" + Build.MODEL;
		final String deviceVersion = devicePrefs.getString("version", "");
		final String deviceOsVersion = devicePrefs.getString("os_version", "");

		boolean needUpdate = false;
		// Uploads only when the app or OS version differs from the values last accepted by the
		// server. For example, a stored "2.1" against a current "2.2" triggers one upload; after
		// success both match and later launches skip it.
		if (!deviceVersion.equals(appVersion)) {
			needUpdate = true;
		}
		if (!deviceOsVersion.equals(osVersion)) {
			needUpdate = true;
		}

		if (!needUpdate) {
			logger.infoIfEnabled("本地没有更新，不执行更新数据至服务器 ");
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("member_id",
							memberId));
					nameValuePairs
							.add(new BasicNameValuePair("os_version", osVersion));
					nameValuePairs.add(new BasicNameValuePair("app_version",
							appVersion));
					nameValuePairs.add(new BasicNameValuePair("brand", brand));
					nameValuePairs
							.add(new BasicNameValuePair("device", "Android"));

					logger.infoIfEnabled("os_version为" + Build.VERSION.RELEASE);
					logger.infoIfEnabled("SDK版本为" + Build.VERSION.SDK_INT);
					logger.infoIfEnabled("app_version为" + appVersion);
					logger.infoIfEnabled("brand为" + Build.BRAND + "_"
							+ Build.MODEL);

					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, clientInfoUrl,
							nameValuePairs);
					logger.infoIfEnabled("updateClientInfo strResult "
							+ strResult);
					if (strResult != null) {
						JSONObject jsonObj = new JSONObject(strResult);
						String resultCode = jsonObj.getString("result");
						// Only success stores the versions, so a failed or unreadable reply leaves
						// them unchanged and the upload is retried on the next creation.
						if (resultCode.equals("8")) { // 成功

							SharedPreferences.Editor editor = devicePrefs.edit();
							editor.putString("version", appVersion);
							editor.putString("os_version", osVersion);
							editor.apply();
						} else if (resultCode.equals("9")) { // 失败

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 向服务器请求校验系统时间
	 */
	private void checkServerTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The request has no parameters; the reply body is expected to be just the
					// server time as a number.
					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, systemTimeUrl,
							nameValuePairs);
					if (strResult != null) {
						logger.infoIfEnabled("return from server is "
								+ strResult);

						// Bodies of 9 to 13 characters are taken as a number; anything else is
						// ignored. A parse failure lands in the catch.
						if (strResult.length() > 8 && strResult.length() < 14) { // 判断时间格式

							Long cloudTime = Long.parseLong(strResult); // 转换String时间为Long
							// Local time in seconds, matching the server value being compared.
							long now = new Date().getTime() / 1000;

							logger.infoIfEnabled("return from server is "
									+ cloudTime + " timeNow " + now);
							// Prompts only when the gap exceeds one day (86400 seconds). For
							// example, a gap of 90000 seconds posts code 505, while 3600 seconds
							// does nothing.
							if (Math.abs(cloudTime - now) > (24 * 60 * 60)) {
								Message msg = Message.obtain();
								msg.what = 505;
								handler.sendMessage(msg);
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
	 * 从服务器检测版本，如果需要则提示
	 */
	private void checkVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("device",
							"Android"));
					nameValuePairs.add(new BasicNameValuePair("version",
							appVersion));

					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, versionUrl,
							nameValuePairs);
					if (strResult != null) {
						JSONObject jsonObj = new JSONObject(strResult);
						String resultCode = jsonObj.getString("result");

						// Result "1" and result "9" produce no message, so no dialog appears.
						if (resultCode.equals("1")) { // 已是最新版本

						} else if (resultCode.equals("2")) { // 需要更新一下
							JSONObject dataJSONObject = jsonObj
									.getJSONObject("data");
							if (dataJSONObject.has("content")) {
								updateContent = dataJSONObject
										.getString("content");
							} else {
								updateContent = "";
							}

							// force_version is read from the top-level object, not from data; when
							// it is absent, forceVersion keeps its current value.
							String forceVersionTmp = jsonObj
									.optString("force_version", null);
							if (forceVersionTmp != null) {
								forceVersion = forceVersionTmp;
							}

							// 发送消息进行更新提示
							Message msg = Message.obtain();
							msg.what = 4;
							handler.sendMessage(msg);

						} else if (resultCode.equals("9")) { // 检查更新失败

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Asks the server for this company's banner list and passes any non-empty reply to
	 * handleBannerResponse; an empty reply or an exception posts code 6.
	 */
	private void fetchCompanyBanner() {
		// Checked only before the thread starts; later UI work is guarded by the handler's own
		// check.
		if (getActivity() == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("company_id", companyId));
					String bannerStr;

					bannerStr = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, companyBannerUrl, list);
					logger.errorIfEnabled("getCompanyBannerThread strResult is "
							+ bannerStr);
					if (bannerStr != null && bannerStr.length() > 0) {
						handleBannerResponse(bannerStr);
					} else {
						Message msg = Message.obtain();
						msg.what = 6;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Message msg = Message.obtain();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 显示缺省的图片资源
	 */
	private void showStaticBanner() {
		// Shows the single default image with one indicator dot. Leaving dynamic mode means detail
		// clicks and the animation listener ignore the link arrays.
		if (getActivity() == null) {
			return;
		}
		bannerMode = false;

		// 清空原有动画资源
		bannerFlipper.removeAllViews();
		// 清空原有指示点
		indicatorGroup.removeAllViews();

		// 装载图片
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Loads exactly one image from drawableIds, so showNextPage, which needs more than one
		// child, never rotates it even though the scheduler runs.
		for (int index = 0; index < 1; index++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);

			imageView.setScaleType(ScaleType.FIT_XY); // 修改图片尺寸适应ImageView
			imageView.setBackgroundResource(drawableIds[index]);
			bannerFlipper.addView(imageView);
		}

		// 动态添加指示点
		android.view.ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				25, 25);
		for (int index = 0; index < 1; index++) {
			RadioButton indicateDot = new RadioButton(getActivity());
			indicateDot.setButtonDrawable(R.drawable.res_radio_home_page);

			indicateDot.setGravity(Gravity.CENTER);
			indicateDot.setLayoutParams(lParams);
			indicateDot.setEllipsize(TruncateAt.MARQUEE);
			indicateDot.setPadding(0, 0, 0, 0);
			indicatorGroup.addView(indicateDot);
		}

		// 设置第一个图片默认选中
		selectRadio(0);
		// 激活自动滚动任务
		startScheduler();
	}

	/**
	 * 显示轮播图片
	 */
	private void showBannerImages() {
		// Rebuilds the flipper and indicator dots from bannerImageNames. Views are cleared first
		// so a second call, from cache and then from the server, does not duplicate pages.
		if (getActivity() == null) {
			return;
		}
		bannerMode = true;

		// 清空原有动画资源
		bannerFlipper.removeAllViews();
		// 清空原有指示点
		indicatorGroup.removeAllViews();

		// 装载图片
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int index = 0; index < bannerCount; index++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_XY); // 修改图片尺寸适应ImageView
			// The URL is the base address, the company id, a slash and the file name; for example,
			// company "C1" and name "a.jpg" end in "C1/a.jpg". Failures fall back to the default
			// banner via imageOptions.
			App.getInstance().displayImage(
					imageBaseUrl + companyId + "/" + bannerImageNames[index],
					imageView, imageOptions);
			bannerFlipper.addView(imageView);
		}

		// 动态添加指示点
		android.view.ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				25, 25);
		// One dot per image, sized 25 by 25 pixels, in the same order as the flipper children, so
		// selectRadio(index) matches the displayed child.
		for (int index = 0; index < bannerCount; index++) {
			RadioButton indicateDot = new RadioButton(getActivity());
			indicateDot.setButtonDrawable(R.drawable.res_radio_home_page);

			indicateDot.setGravity(Gravity.CENTER);
			indicateDot.setLayoutParams(lParams);
			indicateDot.setEllipsize(TruncateAt.MARQUEE);
			indicateDot.setPadding(0, 0, 0, 0);
			indicatorGroup.addView(indicateDot);
		}

		// 设置第一个图片默认选中
		selectRadio(0);

		startScheduler();

		// After removeAllViews and re-adding, the flipper's displayed child is read here; the
		// detail button is shown only when that child's link id is non-empty and not "null".
		String detailLinkId = bannerLinkIds[bannerFlipper.getDisplayedChild()];
		if (detailLinkId == null || detailLinkId.equals("null")
				|| detailLinkId.length() == 0) {
			detailButton.setVisibility(View.GONE);
		} else {
			detailButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 自动滚动的定时任务 类
	 */
	private class BannerAutoScrollTask implements Runnable {
		@Override
		public void run() {
			if (autoScrollEnabled) {
				// The lock covers only posting the message; the flipper itself is changed on the
				// handler's thread.
				synchronized (bannerFlipper) {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				// A manual swipe cleared the flag. Resetting it here and sleeping two seconds
				// delays this tick's advance, so the page just swiped to stays longer; the sleep
				// is shorter than the five-second period.
				autoScrollEnabled = true;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (bannerFlipper) {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 关闭线程池机制
	 * 
	 */
	private void stopScheduler() {
		if (scheduler != null) {
			// shutdown() also cancels the periodic task; startScheduler sees isShutdown() and
			// creates a new executor next time.
			scheduler.shutdown();
		}
	}

	/**
	 * 启动线程池，隔开始3秒自动进入循环，以每5秒的频率执行。
	 */
	private void startScheduler() {
		// Does nothing when an executor is already running, so the several callers (onStart and
		// both banner builders) share one task.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 3, 5,
					TimeUnit.SECONDS);
		} else if (scheduler.isShutdown()) {
			scheduler = null;
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 3, 5,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * 滚动到下一帧
	 */
	private void showNextPage() {
		if (getActivity() == null) {
			return;
		}
		// With one child there is nothing to rotate, so the default image and empty flippers are
		// left as they are.
		if (bannerFlipper.getChildCount() > 1) {
			Animation rInAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_left_in);
			// Only the in-animation has the listener, so the detail-button check runs once per
			// change, after the new page has fully entered.
			rInAnim.setAnimationListener(animationListener);
			bannerFlipper.setInAnimation(rInAnim);
			// 旧的View向左滑出
			Animation rOutAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_left_out);
			bannerFlipper.setOutAnimation(rOutAnim);
			bannerFlipper.showNext();
			// Keeps the indicator dot in step; the flipper wraps from the last child to the first.
			selectRadio(bannerFlipper.getDisplayedChild());
		}
	}

	/**
	 * 滚动到上一帧
	 */
	private void showPreviousPage() {
		if (getActivity() == null) {
			return;
		}
		if (bannerFlipper.getChildCount() > 1) {
			Animation rInAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in);
			rInAnim.setAnimationListener(animationListener);
			bannerFlipper.setInAnimation(rInAnim);
			// 旧的View向右滑出
			Animation rOutAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_out);
			bannerFlipper.setOutAnimation(rOutAnim);
			bannerFlipper.showPrevious();
			selectRadio(bannerFlipper.getDisplayedChild());
		}
	}

	/**
	 * 根据天气代码获取对应的天气图标，找不到时使用默认图标
	 */
	public int getWeatherIcon(String code) {
		// Looks up a drawable named "weather_" plus the code through reflection on the app's
		// R$drawable class; for example, code "4" resolves the field weather_4. An unknown or
		// empty code, or any reflection failure, falls back to weather_99.
		int resId;
		try {
			Class<?> drawableClass = Class.forName(getActivity()
					.getPackageName() + ".R$drawable");
			resId = drawableClass.getField("weather_" + code).getInt(
					drawableClass);
		} catch (Exception e) {
			e.printStackTrace();
			resId = R.drawable.weather_99;
		}
		return resId;
	}

	@Override
	public void onSelected(int index) {
		switch (index) {
		case 0:
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4001234567"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 实现高德定位接口
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		// The listener argument is not used; fixes are delivered to this fragment's
		// onLocationChanged.
		if (getActivity() == null) {
			return;
		}
		// Starts a client only when none exists, so repeated calls during one session do not start
		// a second one; deactivate resets this.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getActivity());
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为低功耗模式
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			// 启动定位
			locationClient.startLocation();
			logger.infoIfEnabled("开始定位");
		}

	}

	@Override
	public void deactivate() {
		// Stops and releases the client, then clears the field so the next activate builds a fresh
		// one. Safe to call repeatedly, which onLocationChanged, onStop and onDestroy do.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.btn_banner_detail_menu:
			// In static mode the button is hidden and this click does nothing.
			if (bannerMode) { // 动态模式下，点击详情，根据轮播图片指向链接id，通过服务器获取内容页面链接
				String linkId = bannerLinkIds[bannerFlipper.getDisplayedChild()];
				String linkTitleUrl = bannerTitles[bannerFlipper
						.getDisplayedChild()];

				if (linkTitleUrl != null && linkTitleUrl.length() > 10
						&& linkTitleUrl.contains("http://")) {
					// 到商品详情
					intent = new Intent();
					intent.setClass(getActivity(), ScoreWebActivity.class);
					intent.putExtra("webUrl", linkTitleUrl);
					intent.putExtra("title", "详情");
					intent.putExtra("type", 1);
					startActivity(intent);

					break;
				}

				// The padded value "null" marks a banner with no detail page.
				if (linkId != null && linkId.equals("null")) {
					break;
				}

				String urlStr = "http://portal.example/index.php?m=Interface&a=getPaperDetail&paper_id="
						+ linkId + "&member_id=" + memberId;

				intent = new Intent();
				intent.putExtra("pageTitle",
						bannerTitles[bannerFlipper.getDisplayedChild()]);
				intent.putExtra("urlStr", urlStr);
				intent.putExtra("returnType", 13);
				intent.setClass(getActivity(), WebMainTwoActivity.class);
				startActivity(intent);

			}

			break;
		case R.id.iv_prepage:
			// Going below page 0 or past the last page is clamped by ViewPager.
			bannerPager.setCurrentItem(bannerPager.getCurrentItem() - 1);
			break;

		case R.id.iv_nextpage:
			bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_menu, container, false);
		super.onCreate(savedInstanceState);
		bannerFlipper = (ViewFlipper) view
				.findViewById(R.id.viewflipper_menu);
		bannerContainer = (FrameLayout) view.findViewById(R.id.layout_vp);
		// The banner area spans the screen width at half its height; for example, a
		// 1080-pixel-wide display gives 540 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getActivity().getWindowManager().getDefaultDisplay()
						.getWidth(), getActivity().getWindowManager()
						.getDefaultDisplay().getWidth() / 2);
		bannerContainer.setLayoutParams(layoutParams);
		bannerImageView = (ImageView) view
				.findViewById(R.id.iv_banner_menu);
		detailButton = (Button) view
				.findViewById(R.id.btn_banner_detail_menu);
		detailButton.setOnClickListener(this); // 跳转
		indicatorGroup = (RadioGroup) view
				.findViewById(R.id.rg_menu_activity);

		updateManager = new AppUpdater(getActivity());

		cityText = (TextView) view.findViewById(R.id.tv_city);
		tempText = (TextView) view.findViewById(R.id.tv_temp);
		pm25Text = (TextView) view.findViewById(R.id.text_pm25_menu);
		weatherIcon = (ImageView) view.findViewById(R.id.iv_weather);
		bannerPager = (ViewPager) view.findViewById(R.id.viewpaper);
		prevButton = (ImageView) view.findViewById(R.id.iv_prepage);
		nextButton = (ImageView) view.findViewById(R.id.iv_nextpage);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		devicePrefs = getActivity().getSharedPreferences("user_device_info",
				Context.MODE_PRIVATE);
		iconDatePrefs = getActivity().getSharedPreferences("icon_date_info",
				Context.MODE_PRIVATE);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The arrows hide at the first and last pages; the adapter is always set before
				// any page change can fire.
				prevButton.setVisibility(position == 0 ? View.GONE
						: View.VISIBLE);
				nextButton
						.setVisibility(position == bannerPager.getAdapter().getCount() - 1 ? View.GONE
								: View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		try {
			scoreService = new DesCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 显示异步加载动态banner
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_default)
				.showImageForEmptyUri(R.drawable.banner_default)
				.showImageOnFail(R.drawable.banner_default).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageBaseUrl = "http://portal.example/VHS-RUN/uploads/company/";
		gpsUrl = "http://portal.example/index.php?m=Interface&a=updateGPS";
		versionUrl = "http://portal.example/index.php?m=Interface&a=detectVersion"; // 检查版本接口
		companyBannerUrl = "http://portal.example/index.php?m=Interface&a=getCompanyBanner"; // 获取公司轮播图接口
		iconDateUrl = "http://portal.example/index.php?m=TwoInterface&a=getJHICONDate";
		systemTimeUrl = "http://portal.example/index.php?m=VhsInterface&a=getSystemTime";
		clientInfoUrl = "http://portal.example/index.php?m=TwoInterface&a=updateClientInfo"; // 提交客户端基本信息

		userPrefs = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		scorePrefs = getActivity().getSharedPreferences("userScoreInfo",
				Context.MODE_PRIVATE);
		// These reads supply meetingStatus, memberId and userType, which loadMenuItems needs, so
		// they must come before the menu is built below.
		meetingStatus = userPrefs.getString("meeting_status", "0");
		userPrefs.getString("level", "A");
		userPrefs.getString("rank", "000");
		memberId = userPrefs.getString("member_id", ""); // 会员id
		userType = userPrefs.getString("user_type", "4"); // 用户类型

		String jyqfMem1 = userPrefs.getString("isShowJYQF" + memberId, "");
		// The menu is built now only when a status from an earlier run is cached; otherwise
		// handleJyqfResponse builds it once the server answers.
		if (!"".equals(jyqfMem1)) {
			loadMenuItems();
		}
		// The time given is an absolute uptime of 500 ms, which has already passed, so code 101 is
		// handled as soon as the queue reaches it.
		handler.sendEmptyMessageAtTime(101, 500);

		companyId = userPrefs.getString("company_id", ""); // 公司id
		birthDate = userPrefs.getString("birth", "1980"); // 生日
		weightText = userPrefs.getString("weight", "70.0"); // 体重
		heightText = userPrefs.getString("height", "170"); // 身高
		sexValue = userPrefs.getString("sex", "1");

		logger.infoIfEnabled("birth" + birthDate);
		// 计算卡路里值
		age = 30;
		try {
			// The age is the current year minus the first four characters of birth; for example,
			// "1985-06-01" in a year read as 2020 gives 35.
			age = Integer.valueOf(DateUtils.getCurrentYear())
					- Integer.valueOf(birthDate.substring(0, 4));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		weightValue = Float.valueOf(weightText);
		heightValue = Integer.valueOf(heightText);
		// The calorie target uses the sex-specific formulas below. A man of 70 kg, 170 cm and age
		// 30 gets 959 + 850 - 204 + 66 = 1671; a woman with the same values gets 672 + 306 - 141 +
		// 655 = 1492.
		if (sexValue.equals("1")) { // 男
			calorieTarget = (int) (13.7 * weightValue + 5.0 * heightValue - 6.8
					* age + 66.0);
		} else { // 女
			calorieTarget = (int) (9.6 * weightValue + 1.8 * heightValue - 4.7
					* age + 655.0);
		}

		weatherPrefs = getActivity().getSharedPreferences("weather_info",
				Context.MODE_PRIVATE);
		cityName = weatherPrefs.getString("city", "");
		weatherText = weatherPrefs.getString("tianqi", "");
		temperature = weatherPrefs.getString("temperature", "");
		pm25Value = weatherPrefs.getString("pm25", "");
		pm25Text.setText("PM2.5 " + pm25Value);
		cityText.setText(cityName + "  " + weatherText);
		tempText.setText(temperature + "°");

		appVersion = App.getInstance().getAppVersion();
		// All version, time and icon checks are skipped offline, and versionPrefs stays unassigned
		// in that case.
		boolean isNetOK = NetworkUtil.isNetworkConnected(getActivity());
		if (isNetOK) {
			versionPrefs = getActivity().getSharedPreferences(
					"version_check_info", Context.MODE_PRIVATE);
			todayDate = DateUtils.getToday();
			logger.infoIfEnabled("version_check_info.getString(version_check_date)为"
					+ versionPrefs.getString("version_check_date", ""));
			versionCheckDate = versionPrefs.getString("version_check_date", "");

			String iconTypeGetDate = versionPrefs.getString(
					"icon_type_get_date", "");
			fetchIconDates();
			if (iconTypeGetDate == null || !iconTypeGetDate.equals(todayDate)) {
				fetchIconDates();
			}

			// version_check_date gates checkVersion and checkServerTime to once per day. It is
			// written before the checks run, so a failed check is not retried that day unless code
			// 4 clears the date.
			if (versionCheckDate == null || versionCheckDate.length() != 10) { // 如果为空，那么表示本次安装后第一次进入首页
				versionPrefs.edit()
						.putString("version_check_date", todayDate).apply();
				checkVersion();
				checkServerTime();
			} else {
				if (!versionCheckDate.equals(todayDate)) {
					versionPrefs.edit()
							.putString("version_check_date", todayDate)
							.apply();
					checkVersion();
					checkServerTime();
				}
			}

		}

		modifyPrefs = getActivity().getSharedPreferences("modify_info",
				Context.MODE_PRIVATE);
		// The key is the app version plus "is_correction", so each new version runs the step
		// correction again until ActionCorrectionThread sets it.
		if (!modifyPrefs.getBoolean(
				App.getInstance().getAppVersion() + "is_correction", false)) { // 每个版本只需要纠正一次
			ActionCorrectionThread actionCorrectionThread = new ActionCorrectionThread();
			actionCorrectionThread.start();
		}

		updateClientInfo();

		// Location and the step service start only when AppConfig.isRunning() is false.
		if (!AppConfig.isRunning()) {
			activate(null); // 首页激活定位
		}

		// 启动计步服务
		boolean isServiceRunning = AppConfig.isServiceRunning(getActivity(),
				AccelerometerService.class.getName());
		if (!isServiceRunning && !AppConfig.isRunning()) {
			Intent intent = new Intent(getActivity(),
					AccelerometerService.class);
			getActivity().startService(intent);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		deactivate();
		stopScheduler();
	}

	/**
	 * 实现更新定位信息
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Stops the client after the first callback, making each activation a single fix.
		deactivate();

		if (location != null) {
			logger.infoIfEnabled("onLocationChanged lat " + location.getLatitude()
					+ " lan " + location.getLongitude() + " "
					+ location.getAddress());
			// Only error code 0 updates the coordinates; they are later sent by tiles 114 and 116
			// and used by fetchWeather.
			if (location.getErrorCode() == 0) {
				latitude = location.getLatitude(); // 获取纬度
				longitude = location.getLongitude(); // 获取经度
				locationTime = DateFormatter.formatDate(location.getTime());

				String userAddress = location.getAddress();
				if (userAddress != null && userAddress.length() > 3) {
					// Spaces and the city-name text are removed before the address is stored in
					// userScoreInfo.
					userAddress = userAddress.replaceAll(" ", "")
							.replaceAll("上海市", "");
					scorePrefs.edit()
							.putString("user_address_info", userAddress)
							.apply();
				}

				// A weather update already stored today is shown from preferences without a
				// request; otherwise fetchWeather refreshes it and posts code 3 itself.
				if (DateUtils.getToday().equals(
						weatherPrefs.getString("update_time", ""))) {
					// 更新天气信息
					handler.sendEmptyMessage(3);
				} else {
					fetchWeather(); // Call API to grab the weather
				}

			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		logger.infoIfEnabled("onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reads the auto-stop notice from user_info and shows it once.
		boolean isAutoStop = userPrefs.getBoolean("is_auto_stop", false);
		int autoType = userPrefs.getInt("auto_finish_type", 0);

		if (isAutoStop) {
			String msg = AppConfig.lowBatteryMsg;
			// auto_finish_type 2 or 3 picks the indoor message, 1 the maximum-exercise message,
			// and 0 or any other value the low-battery message.
			if (autoType == 2 || autoType == 3) {
				msg = AppConfig.indoorUnsupportedMsg;
			} else if (autoType == 0) {
				msg = AppConfig.lowBatteryMsg;
			} else if (autoType == 1) {
				msg = AppConfig.maxExerciseMsg;
			}
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							userPrefs.edit().putBoolean("is_auto_stop", false)
							.apply();
						}
					})

					.show();
			// The flag is cleared as soon as the dialog is shown, so the notice does not repeat on
			// the next resume even if it is never confirmed.
			userPrefs.edit().putBoolean("is_auto_stop", false).apply();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		logger.infoIfEnabled("onStart()");
		if (getActivity() == null) {
			return;
		}
		// The cached reply is painted first so a banner appears offline or before the server
		// answers; fetchCompanyBanner then replaces it.
		String bannerStr = userPrefs.getString("bannerListFromServer", ""); // 若本地有则先展示
		if (bannerStr.length() > 0) {
			handleBannerResponse(bannerStr);
		}

		boolean isNetOK = NetworkUtil.isNetworkConnected(getActivity());
		if (isNetOK) {
			fetchCompanyBanner();
		}

		// Clears any pause left by a swipe before the scheduler, stopped in onStop, is created
		// again.
		autoScrollEnabled = true;
		startScheduler();
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.infoIfEnabled("onStop()");
		deactivate();
		stopScheduler();
	}

	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = true;
		// Returning true for DOWN, UP and MOVE keeps the flipper receiving the rest of the
		// gesture; other actions return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_UP: // 松开
			float currX = event.getX();
			float diff = currX - touchX;
			touchX = 0f;
			// Swipes shorter than 70 pixels are ignored. For example, a press at x 300 and a
			// release at x 200 gives -100 and shows the next page; a release at x 260 gives -40
			// and does nothing.
			if (diff > 70) { // 向右滑动
				showPreviousPage();
				autoScrollEnabled = false; // 暂停自动滚动
			} else if (diff < -70) { // 向左滑动
				showNextPage();
				autoScrollEnabled = false; // 暂停自动滚动
			}
			break;
		case MotionEvent.ACTION_MOVE: // 滑动
			break;
		default:
			res = false;
			break;
		}

		return res;
	}

	/**
	 * 获取天气信息
	 */
	public void fetchWeather() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logger.errorIfEnabled("getWeather start");
					// Any longitude or latitude below 0.01, including zero before the first fix,
					// is replaced with fixed default coordinates.
					if (longitude < 0.01) {
						longitude = 121.48;
					}
					if (latitude < 0.01) {
						latitude = 31.22;
					}
					String urlStr = "http://api.thinkpage.cn/v2/weather/all.json?city="
							+ latitude
							+ ":"
							+ longitude
							+ "&language=zh-chs&unit=c&aqi=city&key=YOUR_THINKPAGE_KEY";
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					String line;
					try {
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");

						InputStreamReader in = new InputStreamReader(
								conn.getInputStream());
						BufferedReader buffer = new BufferedReader(in);
						try {
							// Only the first line of the body is read, so the whole JSON reply
							// must be on one line; an empty body throws and ends the thread
							// through the catch.
							line = buffer.readLine().toString();
							logger.infoIfEnabled("line为" + line);
						} finally {
							buffer.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}

					String inputLine = new String(line);
					JSONObject status1 = new JSONObject(inputLine);
					if (status1.has("status") && "OK".equals(status1.getString("status"))) {
						JSONArray character = status1.getJSONArray("weather");
						// Fields overwrite the shared strings in array order, so with several
						// entries the last one wins; missing keys keep the previous values.
						for (int j = 0; j < character.length(); j++) {
							JSONObject bit = character.getJSONObject(j);
							if (bit.has("city_name")) {
								cityName = bit.getString("city_name");
							}

							if (bit.has("now")) {
								JSONObject now = bit.getJSONObject("now");

								if (now.has("temperature")) {
									temperature = now.getString("temperature");
								}

								if (now.has("text")) {
									weatherText = now.getString("text"); // 天气内容
								}

								if (now.has("code")) {
									weatherCode = now.getString("code"); // 天气对应图标
								}

								if (now.has("air_quality")
										&& !now.isNull("air_quality")) {
									JSONObject nowAQI = now
											.getJSONObject("air_quality");

									if (nowAQI.has("city")
											&& !nowAQI.isNull("city")) {
										JSONObject nowAQICity = nowAQI
												.getJSONObject("city");
										if (nowAQICity.has("aqi")) {
											pm25Value = nowAQICity
													.getString("aqi");
										}
									}
								}
							}
						}

						// update_time is stamped with today, and onLocationChanged compares it to
						// skip repeat requests that day.
						SharedPreferences.Editor editor = weatherPrefs.edit();
						editor.putString("update_time", DateUtils.getToday());
						editor.putString("city", cityName);
						editor.putString("tianqi", weatherText);
						editor.putString("tianqi_code", weatherCode);
						editor.putString("temperature", temperature);
						editor.putString("pm25", pm25Value);
						editor.apply();
						// 发送消息进行天气展示
						Message msg = Message.obtain();
						msg.what = 3;
						handler.sendMessage(msg);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Lays out the tiles six per page in two rows of three and dispatches tile clicks by the type
	 * stored in each tile's tag. For example, 15 items give three pages of 6, 6 and 3 tiles, and
	 * the last page has three blank tiles.
	 */
	private class MenuPagerAdapter extends PagerAdapter implements
			View.OnClickListener {
		private List<View> pageViews;

		public MenuPagerAdapter(List<MenuItem> menuItems) {
			pageViews = new ArrayList<View>();
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 in a vertical page gives each of the four children, spacer, top row, bottom
			// row and spacer, a quarter of the height, so the icons sit in the middle half.
			itemParams.weight = 1;
			itemParams.gravity = Gravity.CENTER_VERTICAL;
			// The menu icon pages
			for (int i = 0; i < menuItems.size(); i += 6) {
				LinearLayout page = new LinearLayout(getActivity());
				page.setOrientation(LinearLayout.VERTICAL);
				int lrPadding = dpToPx(getActivity(), 30);

				LinearLayout topSpacer = new LinearLayout(getActivity());
				topSpacer.setLayoutParams(itemParams);
				page.addView(topSpacer);

				page.setPadding(lrPadding, 0, lrPadding, 0);
				LinearLayout rowTop = new LinearLayout(getActivity());
				rowTop.setOrientation(LinearLayout.HORIZONTAL);
				rowTop.setLayoutParams(itemParams);
				page.addView(rowTop);

				LinearLayout rowBottom = new LinearLayout(getActivity());
				rowBottom.setOrientation(LinearLayout.HORIZONTAL);
				rowBottom.setLayoutParams(itemParams);
				page.addView(rowBottom);

				LinearLayout bottomSpacer = new LinearLayout(getActivity());
				bottomSpacer.setLayoutParams(itemParams);
				page.addView(bottomSpacer);

				// Add the page
				pageViews.add(page);

				// Now add six menu items to each page as child views, or all the
				// available ones on a half-filled page
				for (int j = 0; j < 6; j++) {
					ImageView tile = new ImageView(getActivity());
					tile.setOnClickListener(this);
					// Slots past the end of the list get no tag and no image; onClick ignores them
					// through the null tag check.
					if (i + j < menuItems.size()) {
						tile.setTag(menuItems.get(i + j).getType());
						tile.setImageResource((menuItems.get(i + j))
								.getIconRes());
					}
					tile.setLayoutParams(itemParams);
					tile.setScaleType(ScaleType.CENTER_INSIDE);
					// Slots 0 to 2 go into the top row and 3 to 5 into the bottom row.
					if (j % 6 < 3) {
						rowTop.addView(tile);
					} else {
						rowBottom.addView(tile);
					}
				}
			}
		}

		/**
		 * 将dp值转换为px值
		 * 
		 * @param ctx
		 * @param dpValue
		 * @return
		 */
		private int dpToPx(Context ctx, float dpValue) {
			final float scale = ctx.getResources().getDisplayMetrics().density;
			// Adds 0.5 before truncating to round to the nearest pixel; for example, 30 dp at
			// density 2.75 gives 82.5 + 0.5, which is 83.
			return (int) (dpValue * scale + 0.5f);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Because pages stay attached, a page is added only when not currently shown, so a
			// page that is already visible is not added a second time.
			if (!pageViews.get(position).isShown()) {
				container.addView(pageViews.get(position));
			}

			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void onClick(View v) {
			// 空白位置没有对应的菜单项
			if (v.getTag() == null) {
				return;
			}
			Intent intent;
			// The tag is cast to Integer and masked to its low eight bits before matching; the
			// codes 101 to 123 all fit in that range.
			switch (((Integer) v.getTag()) & 0xff) {

			case 101: // 健康行
		
				 intent = new Intent();
				 intent.setClass(getActivity(), HealthRunActivity.class);
				 startActivity(intent);
				 break;

			case 102: // 星光大道
				// Each network tile checks connectivity first and otherwise shows the network
				// error hint in the undo bar instead of opening a page.
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					intent = new Intent();
					intent.putExtra("pageTitle", "星光大道");
					intent.putExtra(
							"urlStr",
							"http://run.example/index.php?m=RedirectInterface&a=StarAvenue&device=Android&member_id="
									+ memberId + "&locale="
									+ AppConfig.getLocaleCode(getActivity()));
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 121: // 精准扶贫

				// The member id is encrypted before going into the URL; if encryption throws, the
				// page opens with an empty memberId.
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String encryptedId = "";
					try {
						DesCipher desCipher = new DesCipher();
						encryptedId = desCipher.encrypt(memberId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String urlStr = "http://portal.example/jaction/loveMall/goodsList?memberId="
							+ encryptedId;
					Intent intent2 = new Intent();
					intent2.putExtra("title", "精准扶贫");
					intent2.putExtra("webUrl", urlStr);
					intent2.setClass(getActivity(), InviteWebActivity.class);
					startActivity(intent2);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 103: // 积分乐园
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					intent = new Intent();
					intent.setClass(getActivity(), ScoreMainActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;
			case 104: // 星湖专享
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String city1 = "";
					try {
						// URL-encodes the city name from the last weather read so non-ASCII text
						// survives the query string.
						city1 = URLEncoder.encode(cityName, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					intent = new Intent();
					intent.putExtra("pageTitle", "星湖专享");
					intent.putExtra(
							"urlStr",
							"http://run.example/groupbuy/main.html?device=Android&member_id="
									+ memberId + "&city=" + city1);
					intent.putExtra("returnType", 11);

					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 105: // 幸福指数
				intent = new Intent(getActivity(), TestHomeActivity.class);

				// The user name falls back to the nickname when name is empty.
				String memberFlag = userPrefs.getString("isForeign", "");
				String user_name = userPrefs.getString("name", "");
				if ("".equals(user_name)) {
					user_name = userPrefs.getString("nickname", "");
				}
				intent.putExtra("userName", user_name);
				intent.putExtra("userId", memberId);
				intent.putExtra("isForeign", memberFlag);
				startActivity(intent);
				break;
			case 106: // 星湖康联
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					SummaryDao summaryDao = SummaryDao
							.getInstance(getActivity());
					Summary summary = summaryDao.getSummary(memberId);
					String hasRun = "0";
					String runDistance = "0.0";
					if (summary != null) {
						float singleDist = summary.getDistance();
						// Only a stored distance above 2 marks the user as having run; for
						// example, 3.5 sends isSport=1 and sportDistance=3.5, while 1.8 or no
						// summary sends 0 and 0.0.
						if (singleDist > 2) { // 运动距离超过2才算有运动
							hasRun = "1";
							runDistance = singleDist + "";
						}
					}

					String usernameStr = "";
					String emailStr = "";
					try {
						usernameStr = URLEncoder.encode(
								userPrefs.getString("nickname", ""), "utf-8");
						emailStr = URLEncoder.encode(
								userPrefs.getString("email", ""), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					String params = "userId="
							+ memberId
							+ "&device=android&partnerUserCode=YOUR_PARTNER_CODE&customerName="
							+ usernameStr + "&customerSex=" + sexValue
							+ "&customerIdType=&customerIdNo=&" + "mobile="
							+ userPrefs.getString("mobile", "")
							+ "&email="
							+ emailStr
							+ "&company=&department=&isSport=" + hasRun
							+ "&sportDistance=" + runDistance;
					String urlStr = "http://insurance.example/ruiKang/jkjhInsurance.html?"
							+ params;
					// Removes every space from the finished URL, including any inside the mobile
					// number.
					urlStr = urlStr.replaceAll(" ", "");
					intent = new Intent();
					intent.putExtra("pageTitle", "悦动人生");
					intent.putExtra("urlStr", urlStr);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;
			case 107: // 一键呼

				// 打开拨打电话面板
				ActionSheet.show(getActivity(), MenuFragment.this,
						MenuFragment.this, true);
				break;
			case 108: // 绝世好医
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String urlStr0 = "http://portal.example/index.php?m=RedirectInterface&a=GoodDoctor&memberId="
							+ memberId
							+ "&companyId="
							+ companyId
							+ "&birthday="
							+ birthDate
							+ "&sex="
							+ sexValue
							+ "&height="
							+ heightText
							+ "&weight="
							+ weightText
							+ "&locale="
							+ AppConfig.getLocaleCode(getActivity());
					intent = new Intent();
					intent.putExtra("pageTitle", "绝世好医");
					intent.putExtra("urlStr", urlStr0);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 109: // 心融驿站
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String passwordTmp = "";
					String memberIdTmp0 = "";
					try {
						memberIdTmp0 = DesBase64Encoder
								.tripleDesEncrypt(memberId);
						passwordTmp = DesBase64Encoder
								.tripleDesEncrypt("YOUR_XRONG_PASSWORD");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					intent = new Intent();
					intent.putExtra("pageTitle", "心融驿站");
					intent.putExtra("type", 5);
					intent.putExtra(
							"urlStr",
							"https://portal.example/index.php?m=RedirectInterface&a=Xrong&memberId="
									+ memberIdTmp0 + "&companyId=" + companyId
									+ "&device=android&password=" + passwordTmp);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 110: // 计步器
				// The step counter opens only when AppConfig.isRunning() is false; otherwise the
				// undo bar explains why.
				if (!AppConfig.isRunning()) {
					intent = new Intent();
					intent.setClass(getActivity(), CoolActionActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(), "GPS正在运动中，酷动暂不可使用", 1);
				}

				break;

			case 111: // E校园
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					intent = new Intent();
					intent.putExtra("pageTitle", "E校园");
					intent.putExtra(
							"urlStr",
							"http://run.example/e-school/index.html?userId="
									+ memberId + "&device=android");
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 112: // 健康小屋
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					intent = new Intent();
					String urlStr1 = "http://station.example/baseWeb/html5/index.html?memberId="
							+ memberId;
					intent.putExtra("urlStr", urlStr1);
					intent.putExtra("pageTitle", "健康小屋");
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 113: // 边花边赚
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String urlStr2 = "http://portal.example/index.php?m=RedirectInterface&a=PHPZ&memberId="
							+ memberId + "&companyId=" + companyId + "&device=android";
					intent = new Intent();
					intent.putExtra("pageTitle", "边花边赚");
					intent.putExtra("urlStr", urlStr2);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 114: // 场馆预订
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					intent = new Intent();
					intent.putExtra("wei", latitude);
					intent.putExtra("jin", longitude);
					intent.setClass(getActivity(), HealthBaidongActivity.class);
					startActivity(intent);

				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 115: // 法宝法律
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String urlStr3 = "http://portal.example/index.php?m=RedirectInterface&a=LawyerAssistant&memberId=JH"
							+ memberId + "&companyId=" + companyId + "&device=android";
					intent = new Intent();
					intent.putExtra("pageTitle", "法宝法律");
					intent.putExtra("urlStr", urlStr3);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 116: // 星湖企服
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String memberIdTmp = "";
					try {
						// The triple-DES output is URL-encoded so its characters survive the query
						// string.
						memberIdTmp = URLEncoder
								.encode(DesBase64Encoder
										.tripleDesEncrypt(memberId));
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					String urlStr4 = "http://portal.example/index.php?m=RedirectInterface&a=Dxms&"
							+ "userId="
							+ memberIdTmp
							+ "&device=Android"
							+ "&jing="
							+ longitude + "&wei=" + latitude;
					intent = new Intent();
					intent.putExtra("pageTitle", "星湖企服");
					intent.putExtra("urlStr", urlStr4);
					intent.putExtra("returnType", 11);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 117: // 健康测评
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					// Prefixes the stored member id with "JTYH" and encrypts it to hex with the
					// util DesCipher, a different class from the one used by the other tiles.
					String memberId1 = "JTYH"
							+ userPrefs.getString("member_id", ""); // 会员id
					logger.errorIfEnabled(memberId1);
					String encryptMemberId = null;
					try {
						velravo.vhs.healthrun.util.DesCipher hexCipher = new velravo.vhs.healthrun.util.DesCipher();
						encryptMemberId = hexCipher.encryptToHex(memberId1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String urlStr5 = "http://assessment.example/remoteCall.do?method=ssologin&uName="
							+ encryptMemberId;
					intent = new Intent();
					intent.putExtra("pageTitle", "健康测评");
					intent.putExtra("urlStr", urlStr5);
					intent.putExtra("returnType", 12);
					intent.setClass(getActivity(),
							WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 118: // 会议
				if (NetworkUtil.isNetworkConnected(getActivity())) {

					// The braces are sent as literal text; no substitution happens in this
					// fragment.
					String urlStr6 = "http://portal.example/meetFront/meetVerify?memberId={vhealthMemberId}&companyId={vhealthCompanyId}&handleId=&sessionId=&meetId={meetId}";

					intent = new Intent();
					intent.putExtra("pageTitle", "会议");
					intent.putExtra("urlStr", urlStr6);
					intent.putExtra("returnType", 12);
					intent.setClass(getActivity(), WebMainTwoActivity.class);
					startActivity(intent);
				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}
				break;

			case 119: // 要客邀约
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String memberIdTmp1 = "";
					try {
						DesCipher desCipher = new DesCipher();
						memberIdTmp1 = desCipher.encrypt(memberId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String urlStr7 = "http://portal.example/jaction/invitation/index?memberId="
							+ memberIdTmp1 + "&device=Android";
					Intent intent2 = new Intent();
					intent2.putExtra("title", "要客邀约");
					intent2.putExtra("webUrl", urlStr7);
					intent2.setClass(getActivity(), InviteWebActivity.class);
					startActivity(intent2);

				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1); // 弹出工具提示UndoBar
				}
				break;
				case 120: // 两会动态
					if (NetworkUtil.isNetworkConnected(getActivity())) {
						intent = new Intent();
						intent.setClass(getActivity(), MetingMainActivity.class);
						startActivity(intent);
					} else {
						UndoBarController.showUndoBar(getActivity(),
								AppConfig.netErrorHint, 1); // 弹出工具提示UndoBar
					}

					break;

			case 122: // 星博预约
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String memberIdTmp2 = "";
					try {
						DesCipher desCipher = new DesCipher();
						memberIdTmp2 = desCipher.encrypt(memberId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String urlStr9 = "http://portal.example/japi/museum/index?memberId="
							+ memberIdTmp2;
					Intent intent2 = new Intent();
					intent2.putExtra("title", "星博预约");
					intent2.putExtra("webUrl", urlStr9);
					intent2.setClass(getActivity(), InviteWebActivity.class);
					startActivity(intent2);

				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}

				break;
			case 123: // 交享阅
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					String memberIdTmp2 = "";
					try {
						DesCipher desCipher = new DesCipher();
						memberIdTmp2 = desCipher.encrypt(memberId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String urlStr9 = "http://portal.example/jaction/book/index?memberId="
							+ memberIdTmp2;
					Intent intent2 = new Intent();
					intent2.putExtra("title", "交享阅");
					intent2.putExtra("webUrl", urlStr9);

					intent2.setClass(getActivity(), InviteWebActivity.class);
					startActivity(intent2);

				} else {
					UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
				}

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onUndo(Parcelable token) {
	}

	/**
	 * 历史步数纠正线程：每个版本只进行一次
	 * 
	 */
	class ActionCorrectionThread extends Thread {
		@Override
		public void run() {
			if (getActivity() == null) {
				// Checked only once at the start; the loop keeps using the DAO even if the
				// fragment detaches later.
				return;
			}
			ActionLstDao udbHelper = ActionLstDao.getInstance(getActivity());

			// listActionsByStep returns the records still to be corrected and is queried again
			// after each update.
			List<ActionLst> actionsStr = udbHelper.listActionsByStep();
			for (ActionLst action : actionsStr) {

				// The new step count is the distance times 230000 divided by 170; for example,
				// distance 1.7 gives 2300 steps. The calorie value is written back unchanged.
				int newStep = Float.valueOf(action.getDistance() * 230000.0F
						/ 170.0F).intValue();
				// Float-to-int conversion saturates, so an infinite or very large result becomes
				// Integer.MAX_VALUE and is stored as 0.
				if (newStep == Integer.MAX_VALUE) { // 异常过滤
					newStep = 0;
				}

				udbHelper.updateStepAndCalorie(action.getAction_id(), newStep,
						action.getCalorie());
				// Once no records remain, the per-version flag is written with commit(), so later
				// launches of this version skip the thread.
				if (udbHelper.listActionsByStep().size() == 0) { // 需要纠正的都纠正过了，记录上
					modifyPrefs
							.edit()
							.putBoolean(
									App.getInstance().getAppVersion()
											+ "is_correction", true).commit();
				}

			}
		}

	}
}
