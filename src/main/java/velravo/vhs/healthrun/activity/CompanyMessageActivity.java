/*
 * Shows a paged list of company messages for the signed-in member. loadData reads the member id
 * and company name from the "user_info" preferences and starts a LoadMessagesThread. That thread
 * posts member_id and the page number, parses the JSON reply into TextPair items in messages, and
 * signals the main-thread handler with 1 (parsed), 2 (request, reply or parse failed) or 3 (no
 * network). The pull listener, the thread and the handler share currentPage, totalPage and
 * messages: the listener moves currentPage before each load, and the handler rolls it back on
 * failure and sets whether pulling up can load more. initViews must run before loadData, because
 * the handler and the thread use the views and adapter it creates.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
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
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.CompanyAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TextPair;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司消息界面类
 */
public class CompanyMessageActivity extends Activity implements View.OnClickListener {
	
	//基本控件
	private TextView companyNameView;//公司名字显示控件
	private TextView emptyText;//提示显示区域
	private ProgressBar progressBar;//加载显示进度小圆环
	private RelativeLayout loadFailLayout;//加载或网络错误页面布局
	private Button backButton;//返回按钮控件
	private XListView listView;//数据显示列表
	
	//数据
	private String totalPage = "0";//数据总页数
	/**
	 * One-based page number that the next LoadMessagesThread sends as "page".
	 */
	private int currentPage = 1;//当前显示的页数
	
	//其它控件
	private CompanyAdapter adapter;//列表数据适配器
	private Handler handler;//信息处理器
	/**
	 * Filled on the worker thread and read by handler case 1 on the main thread after message 1
	 * arrives; each successful parse replaces the whole list.
	 */
	private ArrayList<TextPair> messages;//本次加载的消息
	
	//网络参数
	private String memberId;//用户唯一ID
	private String requestUrl;//网络请求地址
	
	//构造
	public CompanyMessageActivity() {
		super();
		// Handler() binds to the looper of the thread that builds the activity, which is the main
		// thread, so every branch below may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressBar.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.GONE);
					
					// Page 1 means a fresh load or a refresh, so old rows are dropped before the
					// new page is added.
					if (currentPage == 1) {
						adapter.clear();
					}
					// 无更多数据时不需要上拉加载
					if (Integer.parseInt(totalPage) <= currentPage) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// This check runs before addAll, so "暂无消息" appears only when the page came
					// back empty and the list was already empty (always the case on page 1 after
					// the clear above).
					if (messages.size() == 0 && adapter.getCount() == 0) {
						loadFailLayout.setVisibility(View.VISIBLE);
						emptyText.setText("暂无消息");
					}
					adapter.addAll(messages);
					// Turns refresh back on; the listener turned it off before it started the
					// load.
					listView.setPullRefreshEnable(true);
					adapter.notifyDataSetChanged();
					break;

				case 2:
					progressBar.setVisibility(View.GONE);
					
					// When rows are already shown, the failed page is undone. Example: onLoadMore
					// raised currentPage from 2 to 3, the load fails, currentPage goes back to 2,
					// and with totalPage "3" the strings differ, so pull-up stays enabled for a
					// retry.
					if (adapter.getCount() != 0) {
						if (currentPage > 1) {
							currentPage--;
						}
						if(Integer.toString(currentPage).equals(totalPage)) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						listView.setPullRefreshEnable(true);
					} else {
						loadFailLayout.setVisibility(View.VISIBLE);
						emptyText.setText("加载失败");
					}
					UndoBarController.showUndoBar(CompanyMessageActivity.this, AppConfig.netBadRetryHint, 1);
					break;
				case 3:
					// Same recovery as case 2, but with the no-network hint.
					progressBar.setVisibility(View.GONE);
					
					if (adapter.getCount() != 0) {
						if (currentPage > 1) {
							currentPage--;
						}
						if(Integer.toString(currentPage).equals(totalPage)) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						listView.setPullRefreshEnable(true);
					} else {
						loadFailLayout.setVisibility(View.VISIBLE);
						emptyText.setText("加载失败");
					}
					UndoBarController.showUndoBar(CompanyMessageActivity.this, AppConfig.netErrorHint, 1);
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back_company);
		companyNameView = (TextView) findViewById(R.id.tv_company_hrsz);//公司名字
		loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
		progressBar = (ProgressBar) findViewById(R.id.pb_onloading);
		emptyText = (TextView) findViewById(R.id.tv_company_sjjzsb);

		// 初始化列表数据
		adapter = new CompanyAdapter(this);
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(listListener);
		// Pull-up stays off until the first reply tells the handler how many pages exist.
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		
		backButton.setOnClickListener(this);
		// The failure layout acts as a retry button, handled in onClick.
		loadFailLayout.setOnClickListener(this);
	}
	
	/**
	 * 返回处理
	 */
	private void goBack() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_company:
			goBack();
			break;
		case R.id.rl_load_fail:
			// The retry asks again for the current value of currentPage, which the failure
			// branches have already rolled back.
			progressBar.setVisibility(View.VISIBLE);
			LoadMessagesThread loadMessagesThread = new LoadMessagesThread();
			loadMessagesThread.start();
			break;
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		SharedPreferences share = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Null when no member id was saved; the thread sends it unchanged as "member_id".
		memberId = share.getString("member_id", null);
		companyNameView.setText(share.getString("company_name", ""));
		
		requestUrl = "http://api.example/index.php?m=Interface&a=getCompanyMessageList";
		
		LoadMessagesThread loadMessagesThread = new LoadMessagesThread();
		loadMessagesThread.start();
	}
	
	/**
	 * XList翻页实现
	 */
	private XListView.XListViewListener listListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			progressBar.setVisibility(View.VISIBLE);

			// The load starts 200 ms later on the handler. Both pull gestures are turned off first
			// so a second pull cannot start another thread while one is running; handler cases 1
			// to 3 turn them back on.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh();
					listView.setRefreshTime(new java.util.Date().toLocaleString());
					listView.setPullLoadEnable(false);
					listView.setPullRefreshEnable(false);
					// Resetting to page 1 makes handler case 1 clear the old rows.
					currentPage = 1;
					LoadMessagesThread loadMessagesThread = new LoadMessagesThread();
					loadMessagesThread.start();
				}
			}, 200);
		}
		@Override
		public void onLoadMore() {
			progressBar.setVisibility(View.VISIBLE);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.setPullRefreshEnable(false);

					// Moves to the next page; handler cases 2 and 3 undo this if the load fails.
					currentPage = currentPage + 1;
					LoadMessagesThread loadMessagesThread = new LoadMessagesThread();
					loadMessagesThread.start();
				}
			}, 200);
		}
	};
	
	/**
	 * 加载公司数据线程类
	 */
	public class LoadMessagesThread extends Thread {
		@Override
		public void run() {
			// Runs on a worker thread and never touches views; it reports only through handler
			// message codes.
			if (NetworkUtil.isNetworkAvailable(CompanyMessageActivity.this)) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					//设置请求参数
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("page", ""+currentPage));

					//执行请求
					String result = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, requestUrl, params);
					//开始处理返回的数据
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("result");

						// Only the result value "8" counts as success; any other value is sent to
						// the handler as a failure.
						if (status.equals("8")) {//如果成功
							// A new list here means a reply without "data" reaches the handler as
							// an empty page.
							messages = new ArrayList<TextPair>();
							if (jsonObject.has("data")) {
								jsonObject = jsonObject.getJSONObject("data");
								
								//获取总页码
								if (jsonObject.has("total_page")) {
									// When "total_page" is absent, the value from the previous
									// reply is kept.
									totalPage = jsonObject.getString("total_page");
								}
								
								//公司消息
								if (jsonObject.has("company_message")) {
									JSONArray companyArray = jsonObject
											.getJSONArray("company_message");
									messages = new ArrayList<TextPair>();
									TextPair textPair;
									for (int i = 0; i < companyArray.length(); i++) {
										textPair = new TextPair();
										// jsonObject is reused for each array element; the "data"
										// object is not read again after the array has been taken
										// from it.
										jsonObject = companyArray.getJSONObject(i);

										if (jsonObject.has("content")) {
											// Missing "content" or "publish_time" leaves that
											// TextPair field unset.
											textPair.setText1(jsonObject.getString("content"));
										}
										if (jsonObject.has("publish_time")) {
											textPair.setText2(jsonObject.getString("publish_time"));
										}
										messages.add(textPair);
									}
								}
							}
							handler.sendEmptyMessage(1);
						} else {//数据加载失败
							handler.sendEmptyMessage(2);
						}
					} else {//数据加载失败
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any exception, such as a reply that is not JSON or has no "result", is
					// reported as failure code 2.
					handler.sendEmptyMessage(2);
				}
			} else {//网络不可用
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_message);

		App.getInstance().addActivity(this);
		// Registered with App here and removed again in onDestroy.
		App.getInstance().enqueueActivity(this);

		initViews();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through goBack and is reported as handled, so the default back
			// handling does not also run.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
