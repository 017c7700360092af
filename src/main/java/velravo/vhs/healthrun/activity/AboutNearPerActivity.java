/*
 * Shows a paged list of runners near the user or of colleagues, filtered by sex and fetched from a
 * server using the device's position. onCreate starts an AMap location request and arms a
 * 30-second timeout (message 7). The first good fix stores the coordinates, cancels the timeout
 * and posts message 3, which calls loadPage. loadPage posts the query on a worker thread and
 * reports back only through messageHandler: message 5 after the result code, then 1 with the
 * parsed runners or 2 on any failure, while 6 means no network. Pull-to-refresh, load-more, the
 * filter dialog and tapping the empty view all rerun loadPage with the shared page and sexFilter
 * state.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.NearbyAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TextOctetHolder;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：身边跑友、同事
 */

public class AboutNearPerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AMapLocationListener, LocationSource, UndoBarController.UndoListener {

	private static final TagLogger logger = LoggerProvider.getLogger();

	private XListView listView;
	//附近的人、同事选择类型：1、附近的人2、同事
	private static String nearType;
	//加载动画界面
	RelativeLayout loadingLayout;
	//更多按钮
	TextView moreText;
	//返回按钮
	Button backButton;
	//标题
	TextView titleText;
	//空信息时提示
	RelativeLayout emptyLayout;
	/**
	 * Holds every runner shown across loaded pages; its count, not the size of runners, decides
	 * whether the failure or empty notice appears.
	 */
	NearbyAdapter adapter;
	//请求后台错误的提示
	TextView emptyText;
	//好友详情的实体封装对象
	TextOctetHolder selectedRunner;
	//网络异常时显示的图片
	ImageView failImage;
	//0全部、1男、2女
	private int sexFilter = 0;
	/**
	 * Main-thread handler used only to delay the pull listener callbacks by 200 ms.
	 */
	private Handler handler;
	//当前页数
	private int page = 1;
	//总页数
	private String totalPage = "0";
	//好友信息封装对象
	private List<TextOctetHolder> runners;
	//服务器返回的结果码
	private String resultCode;
	//从本地获取的用户id
	private String memberId;
	//请求的url地址
	private String requestUrl;

	private SharedPreferences prefs;

	//横纬度
	private static String longitude;
	/**
	 * Kept as strings because they go straight into the form parameters; static, so they outlive
	 * this activity instance; while either is empty, tapping the empty view restarts locating
	 * instead of loading.
	 */
	private static String latitude;
	//地理位置信息
	private AMapLocation location;
	/**
	 * Non-null only while locating; activate creates it once and deactivate destroys and clears
	 * it.
	 */
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	//更多选择按钮点击的下标
	private int choiceIndex = 0;

	private void closeActivity() {
		finish();
	}

	/**
	 * Ends both the pull-down and the load-more animations and stamps the current time as the last
	 * refresh; the listeners call it right after starting a load, so the animation stops before
	 * the worker thread answers.
	 */
	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	//刷新列表信息
	private void refreshList() {
		// Pulls stay off until message 1 or 2 turns them back on, so a second pull cannot start a
		// parallel request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes message 1 clear the adapter before adding the new rows.
		page = 1;
		loadPage(sexFilter);
	}

	//加载更多
	private void loadMore() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		// page is an int and totalPage the server's string, so they are compared as text: with
		// page 3 and totalPage "3" no request is made and only pull-down refresh is re-enabled.
		if (("" + page).equals(totalPage)) {
			loadingLayout.setVisibility(View.GONE);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
		} else {
			// Incremented before the request so the worker thread sends the next page number.
			page++;
			loadPage(sexFilter);
		}
	}

	//加载页面信息
	public void loadPage(final int sex) {
		// Without a network no thread starts; message 6 hides the loading view instead.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Message message = Message.obtain();
			message.what = 6;
			messageHandler.sendMessage(message);
			return;
		}
		// Network and JSON work run off the main thread; memberId, nearType, the coordinates and
		// page are read when the thread runs, and every UI change goes through messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("type", nearType));
					params.add(new BasicNameValuePair("lon", longitude));
					params.add(new BasicNameValuePair("lat", latitude));
					params.add(new BasicNameValuePair("sex", sex + ""));
					params.add(new BasicNameValuePair("page", page + ""));
					String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, requestUrl, params);
					if (result != null) {
						List<TextOctetHolder> loaded = new ArrayList<TextOctetHolder>();
						logger.infoIfEnabled("return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);

                        /*服务器返回的查询信息结果码*/
						resultCode = jsonObject.getString("result");
						// Message 5 is queued before 1 or 2 from the same thread, so the handler
						// first toggles the empty view by result code and the later message can
						// override it.
						Message msg = Message.obtain();
						msg.what = 5;
						messageHandler.sendMessage(msg);
						// Only result code "8" carries runner data; any other code ends in message
						// 2.
						if (resultCode.equals("8")) {
							/*运动状况信息数据*/
							String data = jsonObject.getString("data");

							JSONObject jsonData = new JSONObject(data);
                            /*总页数*/
							if (jsonData.has("total_page")) {
								// Without total_page the previous value stays, initially "0",
								// which makes message 1 disable load-more.
								totalPage = jsonData.getString("total_page");
							}

                            /*跑友运动信息数组*/
							if (jsonData.has("runner_data")) {
								JSONArray jsonArray = jsonData.getJSONArray("runner_data");

								// Each runner's fields go into the holder's text slots 1 to 8 in
								// the order below; a missing key leaves its slot unset, and
								// onItemClick reads slot 1 as the id and slot 2 as the nickname.
								for (int i = 0; i < jsonArray.length(); i++) {
									TextOctetHolder holder = new TextOctetHolder();
									JSONObject jsonObj = jsonArray.getJSONObject(i);

									if (jsonObj.has("runner_id")) {
										holder.setText1(jsonObj.getString("runner_id"));//跑友id
									}
									if (jsonObj.has("nickname")) {
										holder.setText2(jsonObj.getString("nickname"));//昵称
									}
									if (jsonObj.has("photo")) {
										holder.setText3(jsonObj.getString("photo"));//照片
									}
									if (jsonObj.has("sex")) {
										holder.setText4(jsonObj.getString("sex"));//性别
									}
									if (jsonObj.has("sign")) {
										holder.setText5(jsonObj.getString("sign"));//签名
									}
									if (jsonObj.has("recent_time")) {
										holder.setText6(jsonObj.getString("recent_time"));
									}
									if (jsonObj.has("recent_distance")) {
										holder.setText7(jsonObj.getString("recent_distance"));
									}
									if (jsonObj.has("gps_distance")) {
										holder.setText8(jsonObj.getString("gps_distance"));
									}
									loaded.add(holder);
								}

								Message message = Message.obtain();
								message.what = 1;
								message.obj = loaded;
								messageHandler.sendMessage(message);
							} else {
								// A success code without runner_data counts as a failure, not as
								// an empty page.
								messageHandler.sendEmptyMessage(2);
							}

						} else {
							messageHandler.sendEmptyMessage(2);
						}

					} else {
						messageHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any parse error, including a missing result or data key, is reported as
					// message 2.
					e.printStackTrace();
					messageHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

		//创建AMapLocationClient定位对象
		if (locationClient == null) {
			// Guarded by the null check, so calls from onCreate, onResume and the empty-view tap
			// while a request is running reuse the one client.
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// Stopping and destroying releases the client; nulling it lets the next activate build a
		// fresh one.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_nearper:
			closeActivity();
			break;
		case R.id.tv_near_more:
			// The filter dialog only opens with a network, since confirming starts a request at
			// once.
			if (NetworkUtil.isNetworkAvailable(this)) {

				//数据类型
				String[] items = new String[] { "查看全部", "只看男生", "只看女生" };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				//单选
				builder.setSingleChoiceItems(items, choiceIndex, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The choice index 0, 1 or 2 maps directly onto sexFilter's all, male and
						// female values; it is stored on tap and applied to sexFilter only when
						// confirmed.
						choiceIndex = which;

					}
				});
				//确定按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing runners and the adapter first means the coming result is the
						// only set of rows shown for the new filter.
						runners.clear();
						adapter.clearItems();
						loadingLayout.setVisibility(View.VISIBLE);
						sexFilter = choiceIndex;
						//配置属性
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(false);
						loadPage(sexFilter);
					}
				});
				//取消按钮
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			} else {
				//网络没连接点击出网络提示框
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
			}
			break;
		case R.id.layout_nearper:
			loadingLayout.setVisibility(View.VISIBLE);
			adapter.clearItems();
			// Tapping the empty view retries: with no coordinates yet it restarts locating and
			// re-arms the 30-second timeout, otherwise it loads straight away.
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
				activate(null);
				messageHandler.sendEmptyMessageDelayed(7, 30000);
			} else {
				loadPage(sexFilter);
			}
			break;
		}

	}

	/**
	 * 活动开始时分配内存并加载资源
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_nearper);
		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_near_jz);
		Bundle myBundle = this.getIntent().getExtras();
		if (myBundle != null) {
			// The int extra becomes the type parameter string, "1" for nearby people and "2" for
			// colleagues, as the title branches below show.
			nearType = myBundle.getInt("whichId") + "";
		}
		moreText = (TextView) findViewById(R.id.tv_near_more);
		backButton = (Button) findViewById(R.id.btn_back_nearper);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_near_hrszs);
		moreText.setOnClickListener(this);
		adapter = new NearbyAdapter(this);
		runners = new ArrayList<TextOctetHolder>();
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(listListener);
		// Load-more stays off until a first page arrives.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		handler = new Handler();
		listView.setAdapter(adapter);
		failImage = (ImageView) findViewById(R.id.iv_nearper_fail);
		emptyText = (TextView) findViewById(R.id.tv_nearper_sjjzsb);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_nearper);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(this);

		if (nearType.equals("1")) {
			//附近的人设置标题
			titleText.setText("附近的人");
		} else if (nearType.equals("2")) {
			//同事设置标题
			titleText.setText("同事");
		}
		// Locating starts here; the first query is sent from onLocationChanged through message 3,
		// not from onCreate.
		activate(null);
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = prefs.getString("member_id", null);

        /*请求后台跑友的url*/
		requestUrl = "https://server.example/index.php?m=Interface&a=getNearBoyOrColleague";
		// Locating timeout: unless a fix removes it, message 7 after 30 seconds stops locating and
		// shows the failure state.
		messageHandler.sendEmptyMessageDelayed(7, 30000);

	}

	//监听事件
	private XListView.XListViewListener listListener = new XListView.XListViewListener() {
		public void onLoadMore() {
			// The work is posted 200 ms later on the main thread; stopRefreshing follows
			// immediately because the load itself is asynchronous.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (NetworkUtil.isNetworkAvailable(AboutNearPerActivity.this)) {
						loadMore();
						stopRefreshing();
					} else {

						UndoBarController.showUndoBar(AboutNearPerActivity.this, AppConfig.netErrorHint,
								AboutNearPerActivity.this, 1);
						stopRefreshing();
					}
				}

			}, 200);
		}

		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				public void run() {
					if (NetworkUtil.isNetworkAvailable(AboutNearPerActivity.this)) {
						refreshList();
						stopRefreshing();
					} else {
						UndoBarController.showUndoBar(AboutNearPerActivity.this, AppConfig.netErrorHint,
								AboutNearPerActivity.this, 1);
						stopRefreshing();
					}
				}

			}, 200);
		}
	};
	//主线程的handler，更新ui
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replaces runners with just this page; the adapter keeps the accumulated rows.
				runners = (List<TextOctetHolder>) msg.obj;
				//隐藏加载动画和空信息集合
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);

				//设置配置属性
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);

				//如果总页数是1，则不分页
				if (totalPage.equals("1")) {
					listView.setPullLoadEnable(false);
				}

				//当前页大于等于总页数，不能上拉加载
				if (Integer.parseInt(totalPage) <= page) {
					listView.setPullLoadEnable(false);
				}

				// The empty notice appears only when both this page and the adapter are empty.
				if (runners.size() == 0 && adapter.getCount() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无信息");
				}

				// Page 1 replaces the list; later pages are appended.
				if (page == 1) {
					adapter.clearItems();
				}//clear方法
				adapter.addItems(runners);//add方法
				adapter.notifyDataSetChanged();//刷新
				break;

			case 2:
				loadingLayout.setVisibility(View.GONE);

				// With nothing on screen both pulls are disabled, so tapping the empty view is the
				// way to retry; with rows shown both pulls are re-enabled.
				if (adapter.getCount() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");

					//设置配置属性
					listView.setPullRefreshEnable(false);
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadEnable(true);
				}
				UndoBarController.showUndoBar(AboutNearPerActivity.this, AppConfig.netBadRetryHint,
						AboutNearPerActivity.this, 1);

				break;

			case 5:
				//隐藏/显示空信息
				if (resultCode.equals("8")) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					//若返回码不为8，显示空信息
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				loadingLayout.setVisibility(View.GONE);
				// Only load-more is turned off; pull-down refresh keeps whatever state it had.
				listView.setPullLoadEnable(false);
				if (adapter.getCount() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");
				}
				UndoBarController.showUndoBar(AboutNearPerActivity.this, AppConfig.netErrorHint, 1);
				break;
			case 3:
				// Sent by onLocationChanged once coordinates exist.
				loadPage(sexFilter);
				break;

			case 7:
				// Locating timed out: stop locating and reuse the failure path of message 2.
				deactivate();
				sendEmptyMessage(2);
				break;
			}
		}
	};

	/**
	 * 活动销毁时释放资源
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout or location message so none runs after destruction.
		messageHandler.removeCallbacksAndMessages(null);
		App.getInstance().removeActivity(this);
	}

	/**
	 * 列表点击事件的监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position minus one, so list position 1 opens the first runner.
		selectedRunner = (TextOctetHolder) adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(this, HealthFriendDetailActivity.class);
		intent.putExtra("nickname", selectedRunner.getText2());
		intent.putExtra("runner_id", selectedRunner.getText1());
		startActivity(intent);
		//界面切换动画
		overridePendingTransition(R.anim.open_in, R.anim.open_out);

	}

	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity directly and consumes the key.
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed request carries no position; the locating goes on until a fix or message 7.
		if (location != null && location.getErrorCode() == 0) {
			// Storing the fix also tells onResume not to locate again.
			this.location = location;
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			// Cancels the 30-second timeout so a late message 7 cannot report failure after a good
			// fix.
			messageHandler.removeMessages(7);
			Message msg = Message.obtain();
			msg.what = 3;
			messageHandler.sendMessage(msg);
			// One fix is enough; locating stops once the load is queued.
			deactivate();
		}
	}

	@Override
	public void onUndo(Parcelable token) {
	}

	//暂停时停止定位
	@Override
	protected void onPause() {
		super.onPause();
		// Locating stops whenever the screen is paused.
		deactivate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes locating only if no fix has arrived in this instance; on first launch onCreate
		// has already started it, and activate's null check prevents a second client.
		if (location == null) {
			activate(null);
		}
	}

}
