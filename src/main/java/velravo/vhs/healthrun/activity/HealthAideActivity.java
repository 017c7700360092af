/*
 * Shows a paged list of system messages for the signed-in member. FetchMessageThread posts the
 * member id and currentPage on a background thread, parses the JSON into messages and totalPage,
 * and then sends handler code 1 for success, 2 for a server or parse failure, or 3 for no network.
 * Handler applies that result on the UI thread to the adapter, the pull gestures and the fail
 * layout. Refresh and load-more change currentPage before each fetch and switch both gestures off
 * until handler turns them back on.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.MessageAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TextTriad;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HealthAideActivity extends Activity implements
		View.OnClickListener {

	private SharedPreferences prefs;
	/**
	 * Read from the user_info preferences in initData and sent as member_id with every fetch; it
	 * is null if no member id was stored.
	 */
	private String memberId;
	private String messageListUrl;

	/**
	 * Rebuilt by FetchMessageThread on each successful parse and read by handler case 1, so it
	 * holds only the page just fetched.
	 */
	private ArrayList<TextTriad> messages;

	private XListView messageListView;
	private MessageAdapter messageAdapter;

	private RelativeLayout failLayout;
	private TextView emptyText;
	private ProgressBar progressBar;

	private Button backButton;

	/**
	 * Kept as the server's total_page string. The "0" start means that until a response carries
	 * total_page, case 1 finds 0 <= currentPage and leaves load-more off.
	 */
	private String totalPage = "0";
	/**
	 * 1-based page sent with each request. onRefresh resets it to 1 and onLoadMore advances it; a
	 * failed fetch while items are shown steps it back.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_aide);

		// 加入到Activity列表中
		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);
		// Views must exist before initData starts the first fetch, because handler applies that
		// fetch's result to them.
		initViews();
		initData();
	}

	// 初始化界面元素方法
	private void initViews() {
		// 返回
		backButton = (Button) findViewById(R.id.btn_back_aides);
		emptyText = (TextView) findViewById(R.id.tv_aide_sjjzsb);
		// 消息列表
		messageAdapter = new MessageAdapter(this);

		messageListView = (XListView) findViewById(R.id.xListView);
		messageListView.setXListViewListener(loadListener);
		// Load-more stays off until a successful response shows that more pages remain.
		messageListView.setPullLoadEnable(false);
		messageListView.setAdapter(messageAdapter);

		failLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);

		progressBar = (ProgressBar) findViewById(R.id.pb_onloading);

		// 设置点击事件监听器
		backButton.setOnClickListener(this);
		failLayout.setOnClickListener(this);

	}

	// 初始化数据
	private void initData() {

		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = prefs.getString("member_id", null);

		messageListUrl = "http://server.example/index.php?m=Interface&a=getSystemMessageList";

		new FetchMessageThread().start();
		return;
	}

	// 上拉加载更多、下拉刷新的监听器
	private XListView.XListViewListener loadListener = new XListView.XListViewListener() {

		@Override
		public void onLoadMore() {
			progressBar.setVisibility(View.VISIBLE);
			// The work runs 200 ms later on handler's thread. Both gestures are switched off
			// there, so neither can start another fetch before handler answers and turns them back
			// on.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageListView.stopLoadMore();
					messageListView.setPullLoadEnable(false);
					messageListView.setPullRefreshEnable(false);
					// The page advances before the fetch. If the fetch fails while items are
					// shown, cases 2 and 3 step it back, e.g. from 3 to 2.
					currentPage++;
					new FetchMessageThread().start();
				}
			}, 200L);

		}

		@Override
		public void onRefresh() {
			progressBar.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageListView.stopRefresh();
					messageListView.setRefreshTime(new Date().toLocaleString());
					messageListView.setPullLoadEnable(false);
					messageListView.setPullRefreshEnable(false);
					// Returning to the first page makes a successful case 1 clear the adapter
					// before the new items are set.
					currentPage = 1;
					new FetchMessageThread().start();
				}
			}, 200L);

		}

	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: messages holds the page just parsed and totalPage holds the latest count.
			case 1:
				failLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);

				// Only a first-page result replaces what is shown.
				if (currentPage == 1) {
					messageAdapter.clear();
				}

				// With totalPage "3", page 2 leaves load-more on and page 3 turns it off.
				if (Integer.parseInt(totalPage) <= currentPage) {
					messageListView.setPullLoadEnable(false);
				} else {
					messageListView.setPullLoadEnable(true);
				}
				messageListView.setPullRefreshEnable(true);

				// The empty state shows only when this page has no items and nothing was shown
				// before it.
				if (messages.size() == 0 && messageAdapter.getCount() == 0) {
					failLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无消息");
				}

				messageAdapter.setItems(messages);
				messageAdapter.notifyDataSetChanged();

				break;
			// Failure from the HTTP call, the JSON parse or a non-"8" result.
			case 2:
				progressBar.setVisibility(View.GONE);
				// With items on screen, the list stays and only the page number is rolled back.
				// With none, the fail layout offers a tap to retry.
				if (messageAdapter.getCount() != 0) {
					if (currentPage > 1) {
						currentPage--;
					}
					// This compares the strings: with currentPage 2 and totalPage "2", load-more
					// stays off; otherwise it is turned on.
					if (Integer.toString(currentPage).equals(totalPage)) {
						messageListView.setPullLoadEnable(false);
					} else {
						messageListView.setPullLoadEnable(true);
					}
					messageListView.setPullRefreshEnable(true);

				} else {
					failLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");
				}

				UndoBarController.showUndoBar(HealthAideActivity.this,
						AppConfig.netBadRetryHint, 1);

				break;
			// No network: handled like case 2 except for the hint that is shown.
			case 3:
				progressBar.setVisibility(View.GONE);
				if (messageAdapter.getCount() != 0) {
					if (currentPage > 1) {
						currentPage--;
					}
					if (Integer.toString(currentPage).equals(totalPage)) {
						messageListView.setPullLoadEnable(false);
					} else {
						messageListView.setPullLoadEnable(true);
					}
					messageListView.setPullRefreshEnable(true);

				} else {
					failLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");
				}
				UndoBarController.showUndoBar(HealthAideActivity.this,
						AppConfig.netErrorHint, 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_aides:
			finishActivity();
			// The back button plays back_in/back_out, but the hardware back key in onKeyDown
			// finishes without this animation.
			overridePendingTransition(R.anim.back_in, R.anim.back_out);
			break;
		case R.id.rl_load_fail:
			progressBar.setVisibility(View.VISIBLE);
			// Retries with currentPage as it stands, so a failed first page is requested again as
			// page 1.
			new FetchMessageThread().start();
			break;
		default:
			break;
		}

	}

	// 关闭此Activity
	private void finishActivity() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从任务列表中移除
		App.getInstance().removeActivity(this);
	}

	// 从服务器上获取系统消息的线程
	public class FetchMessageThread extends Thread {

		/**
		 * Sends 3 when there is no network and 1 after a full parse. It sends 2 for a null body, a
		 * result other than "8", a missing data or system_message key, or any exception.
		 */
		@Override
		public void run() {
			// 检查网络是否可用
			if (NetworkUtil.isNetworkAvailable(HealthAideActivity.this)) {
				try {

					List<NameValuePair> form = new ArrayList<NameValuePair>();

					form.add(new BasicNameValuePair("member_id", memberId));
					form.add(new BasicNameValuePair("page", "" + currentPage));
					String jsonString = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							messageListUrl, form);

					if (jsonString != null) {
						JSONObject messageObject = new JSONObject(jsonString);
						String result = messageObject.getString("result");
						if (result.equals("8")) {
							if (messageObject.has("data")) {
								JSONObject dataObject = messageObject
										.getJSONObject("data");
								// total_page is optional; when it is absent, the previous value
								// stays.
								if (dataObject.has("total_page")) {
									totalPage = dataObject
											.getString("total_page");
								}
								if (dataObject.has("system_message")) {
									JSONArray messagesArray = dataObject
											.getJSONArray("system_message");

									messages = new ArrayList<TextTriad>();
									for (int i = 0; i < messagesArray.length(); i++) {
										TextTriad message = new TextTriad();
										JSONObject messageJsonObject = messagesArray
												.getJSONObject(i);
										// Each item maps type, content and publish_time to text1,
										// text2 and text3; a missing key leaves that field unset.
										if (messageJsonObject.has("type")) {
											message.setText1(messageJsonObject
													.getString("type"));
										}
										if (messageJsonObject
												.has("content")) {
											message.setText2(messageJsonObject
													.getString("content"));
										}
										if (messageJsonObject
												.has("publish_time")) {
											message.setText3(messageJsonObject
													.getString("publish_time"));
											System.out.println();
										}

										messages.add(message);
									}
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// 获取失败
					handler.sendEmptyMessage(2);
				}
			} else {
				// 网络不可用
				handler.sendEmptyMessage(3);
			}
		}
	}

}
