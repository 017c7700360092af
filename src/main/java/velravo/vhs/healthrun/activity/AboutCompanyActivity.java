/*
 * Shows a paged list of company messages fetched from a server for the member stored in the
 * "user_info" preferences. onCreate wires the views and, if the network is up, starts
 * loadMessages, which posts member_id and page on a background thread, parses the JSON reply into
 * the shared messages list and reports to messageHandler with what 1 for data or 2 for failure.
 * The handler runs on the main thread, switches between the loading, failure and list views and
 * appends the new rows to the adapter. Pull-down restarts at page 1 through refresh, while pull-up
 * calls loadNextPage, which advances page until it equals totalPage.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.CompanyAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.entity.TextPair;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutCompanyActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener {
	private static final TagLogger LOG = LoggerProvider.getLogger();

	ImageView failImage;
	TextView emptyTitle;
	TextView emptyHint;
	RelativeLayout loadingLayout;
	RelativeLayout failLayout;
	Button backButton;
	TextView titleText;
	CompanyAdapter adapter;
	/**
	 * Holds only the rows of the page being fetched: the worker thread appends to it and the
	 * handler copies it into the adapter, so refresh and loadNextPage clear it before each fetch.
	 */
	List<TextPair> messages;
	private XListView listView;
	private Handler refreshHandler;
	private SharedPreferences prefs;
	String memberId;
	String messageListUrl;
	private String resultCode;
	/**
	 * Page count kept as the server's string, set only from a successful reply and compared as
	 * text against page, so "3" matches page 3.
	 */
	private String totalPage;
	/**
	 * One-based page index sent with each request.
	 */
	int page = 1;

	/**
	 * Receives the worker thread's result on the main thread, where views may be changed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setPullLoadEnable(true);
				// Zero pages means no messages: the failure layout doubles as the empty view and
				// load-more is turned off.
				if (totalPage.equals("0")) {
					failLayout.setVisibility(View.VISIBLE);
					failImage.setVisibility(View.VISIBLE);
					emptyTitle.setVisibility(View.VISIBLE);
					emptyTitle.setText("暂无消息");
					emptyHint.setText("请点击刷新!");
					listView.setPullLoadEnable(false);
				} else {
					if (totalPage.equals("1")) {
						listView.setPullLoadEnable(false);
					}
					// On the last page there is nothing more to load; with totalPage "3", page 3
					// turns pull-up off while page 2 leaves it on.
					if (("" + page).equals(totalPage)) {
						listView.setPullLoadEnable(false);
					}
					adapter.addAll(messages);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// Failure hides the list and the spinner, shows the retry hint bar and shows the
				// failure layout, whose click retries the load.
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(AboutCompanyActivity.this, AppConfig.netBadRetryHint,
						AboutCompanyActivity.this, 1);
				failLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private XListView.XListViewListener loadListener = new MyListenerOwerwrite();

	// Listener自己处理业务逻辑
	class MyListenerOwerwrite implements XListView.XListViewListener {
		@Override
		public void onRefresh() {
			// The work runs 200 ms later on the main-thread handler; finishRefresh is called right
			// after the fetch starts, not when it ends, because loadMessages only starts a thread.
			refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(AboutCompanyActivity.this)) {
						refresh();
						finishRefresh();
					} else {
						UndoBarController.showUndoBar(AboutCompanyActivity.this, AppConfig.netErrorHint,
								AboutCompanyActivity.this, 1);
						finishRefresh();
					}
				}
			}, 200);

		}

		@Override
		public void onLoadMore() {
			// Same pattern as onRefresh, but continues with the next page instead of starting
			// over.
			refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(AboutCompanyActivity.this)) {
						loadNextPage();
						finishRefresh();
					} else {
						UndoBarController.showUndoBar(AboutCompanyActivity.this, AppConfig.netErrorHint,
								AboutCompanyActivity.this, 1);
						finishRefresh();
					}
				}
			}, 200);
		}

	}

	/**
	 * Runs the request off the main thread and reports back only through messageHandler; the
	 * reply's items are appended to messages before message 1 is sent.
	 */
	private void loadMessages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request sends member_id and the current page as form pairs, and
					// connectTimeout is passed for both timeout arguments.
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("member_id", memberId));
					paramsList.add(new BasicNameValuePair("page", "" + page));
					String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, messageListUrl,
							paramsList);
					// A null reply, any other reply than a message array and any exception below
					// all end in message 2, the network failure view.
					if (result != null) {
						LOG.infoIfEnabled("return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);
						resultCode = jsonObject.getString("result");
						// Only result code "8" counts as success.
						if (resultCode.equals("8")) {
							if (jsonObject.has("data")) {
								JSONObject data = jsonObject.getJSONObject("data");
								if (data.has("total_page")) {
									totalPage = data.getString("total_page");
								}
								if (data.has("company_message")) {
									JSONArray jsonArray = data.getJSONArray("company_message");
									for (int i = 0; i < jsonArray.length(); ++i) {
										TextPair pair = new TextPair();
										JSONObject arrayObject = jsonArray.getJSONObject(i);
										if (arrayObject.has("content")) {
											pair.setText1(arrayObject.getString("content"));
										}
										if (arrayObject.has("publish_time")) {
											pair.setText2(arrayObject.getString("publish_time"));
										}
										messages.add(pair);
									}
									Message msg = Message.obtain();
									msg.what = 1;
									messageHandler.sendMessage(msg);
									// Returning here skips the failure message below.
									return;
								}
							}
						}
					}
					Message msg = Message.obtain();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Ends both the pull-down and pull-up animations and stamps the header with the current local
	 * time.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Clears both the adapter and the page buffer and resets to page 1 before fetching, so the
	 * list is rebuilt from scratch; load-more stays off until the handler turns it back on.
	 */
	private void refresh() {
		listView.setPullLoadEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		adapter.clear();
		messages.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		loadMessages();
	}

	private void loadNextPage() {
		// Stops when page already equals totalPage; with totalPage "2", page 1 becomes 2 and is
		// fetched, and a further pull shows the no-more-data toast.
		if (("" + page).equals(totalPage)) {
			Toast.makeText(AboutCompanyActivity.this, "没有新数据!", 1).show();
		} else {
			// Only the new page's rows are buffered, because the handler appends them after the
			// rows already in the adapter.
			messages.clear();
			page++;
			loadMessages();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back_company:
			finish();
			break;
		// The failure layout acts as a retry button: it clears the adapter and fetches the current
		// page again.
		case R.id.layout_company:
			if (!NetworkUtil.isNetworkAvailable(AboutCompanyActivity.this)) {
				UndoBarController.showUndoBar(AboutCompanyActivity.this, AppConfig.netErrorHint, AboutCompanyActivity.this, 1);
			} else {
				adapter.clear();
				loadMessages();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_company);
		App.getInstance().addActivity(this);
		adapter = new CompanyAdapter(this);
		messages = new ArrayList<TextPair>();
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(loadListener);
		listView.setPullLoadEnable(false);
		refreshHandler = new Handler();
		// messages is still empty here, so the adapter starts with no rows.
		adapter.addAll(messages);
		listView.setAdapter(adapter);
		prefs = getSharedPreferences("user_info", 0);
		failImage = (ImageView) findViewById(R.id.iv_company_fail);
		emptyTitle = (TextView) findViewById(R.id.tv_company_sjjzsb);
		emptyHint = (TextView) findViewById(R.id.tv_company_djcs);
		titleText = (TextView) findViewById(R.id.tv_company_hrsz);
		// Both the title and member_id come from preferences and are null if never stored.
		String companyName = prefs.getString("company_name", null);
		titleText.setText(companyName);
		backButton = (Button) findViewById(R.id.btn_back_company);
		backButton.setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_company_jz);
		failLayout = (RelativeLayout) findViewById(R.id.layout_company);
		failLayout.setVisibility(View.GONE);
		failLayout.setOnClickListener(this);
		memberId = prefs.getString("member_id", null);
		messageListUrl = "http://server.example/index.php?m=Interface&a=getCompanyMessageList";
		// Without a network the loading view is hidden and the failure layout shown, so the user
		// can tap it to retry.
		if (NetworkUtil.isNetworkAvailable(AboutCompanyActivity.this)) {
			loadMessages();
		} else {
			loadingLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(AboutCompanyActivity.this, AppConfig.netErrorHint, AboutCompanyActivity.this, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity from the App-wide list it joined in onCreate.
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onUndo(Parcelable token) {

	}
}
