/*
 * Shows a paged list of red-paper records for the member stored in the "user_info" preferences,
 * with a receiver tab (type "2") and a sender tab (type "1"). fetchPapers posts the encrypted
 * member id, the type and the page number from a background thread, turns the JSON "content" array
 * into EventInfo objects, and hands them to messageHandler on the main thread. Each reply carries
 * a generation number, and only the newest request's reply is applied. The fields page, totalPage,
 * response and papers are shared by the tab clicks, the list listener, the worker thread and the
 * handler. Clicking a receiver entry opens MyRedPaperWebActivity with that record's fields.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.RedPaperAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.EventInfo;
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

public class ScoreMyRedPaperActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		UndoBarController.UndoListener {

	private final static TagLogger logger = LoggerProvider.getLogger();

	private Button backButton;
	private String url;
	private TextView emptyText;
	private String memberId;
	DesCipher memberIdEncoder;
	private XListView listView;
	private RedPaperAdapter adapter;
	private List<EventInfo> papers;
	EventInfo currentPaper;
	String totalPage;
	private String response;
	private String redPaperType; // "2" for the receiver tab, "1" for the sender tab
	LinearLayout receiverTab;
	LinearLayout senderTab;
	RelativeLayout loadingLayout;
	RelativeLayout emptyLayout;
	private TextView senderLabel;
	private TextView receiverLabel;
	private Handler delayHandler;

	int page = 1;
	/**
	 * Raised by every fetchPapers call and copied into each reply's arg1, so a late reply from an
	 * earlier page or tab can't change the current list.
	 */
	private int fetchGeneration;

	/**
	 * Runs right after reloadFirstPage or loadNextPage has started a fetch, so the list's spinners
	 * stop before any data arrives.
	 */
	private void finishListLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Clears both the activity's list and the adapter's copy, and turns load-more off until the
	 * new reply turns it back on.
	 */
	private void reloadFirstPage() {
		listView.setPullLoadEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		papers.clear();
		adapter.clearRedPapers();
		adapter.notifyDataSetChanged();
		page = 1;
		fetchPapers();
	}

	/**
	 * Compares the page as text with the server's totalPage. With totalPage "3", page 3 shows the
	 * toast and stops further loads, while page 2 moves to 3 and fetches. If totalPage is still
	 * null, the comparison is false and a fetch starts.
	 */
	private void loadNextPage() {
		if (("" + page).equals(totalPage)) {
			listView.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多内容了！", Toast.LENGTH_SHORT).show();
		} else {
			page++;
			fetchPapers();
		}
	}

	// 用于返回数据的处理
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies whose generation is no longer the latest.
			if (msg.arg1 != fetchGeneration) {
				return;
			}
			switch (msg.what) {
			// Success, including an empty or short reply. New records are appended to papers, and
			// the adapter is then cleared and refilled from the whole list, so it always mirrors
			// papers without duplicates.
			case 1:
				if (msg.obj != null) {
					papers.addAll((List<EventInfo>) msg.obj);
				}
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);
				// A body of exactly "-1" means there are no records: the empty layout replaces the
				// list and load-more stays off.
				if (response != null && response.equals("-1")) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无内容");
					listView.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnable(false);
				} else {
					// Load-more stays off once the current page equals totalPage. For example,
					// with totalPage "1" no further page is ever requested.
					if ("1".equals(totalPage)) {
						listView.setPullLoadEnable(false);
					}
					if (("" + page).equals(totalPage)) {
						listView.setPullLoadEnable(false);
					}
					adapter.clearRedPapers();
					listView.setVisibility(View.VISIBLE);
					adapter.addRedPapers(papers);
					adapter.notifyDataSetChanged();
				}
				break;
			// Failure path. On a later page, the page counter is rolled back so the next load-more
			// asks for the same page again. On the first page, the list is emptied.
			case 3:
				loadingLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
				if (page > 1) {
					page--;
					listView.setPullLoadEnable(true);
				} else {
					papers.clear();
					adapter.clearRedPapers();
					adapter.notifyDataSetChanged();
				}
				if (papers.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				// Shows the retry hint. onUndo has an empty body, so tapping the bar does nothing
				// further.
				UndoBarController
						.showUndoBar(ScoreMyRedPaperActivity.this, AppConfig.netBadRetryHint, ScoreMyRedPaperActivity.this, 1);
				break;
			}
		}
	};

	/**
	 * The generation and page are read on the main thread before the worker starts, so later tab
	 * switches or page changes don't alter this request.
	 */
	public void fetchPapers() {
		final int generation = ++fetchGeneration;
		final int requestPage = page;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<EventInfo> loaded = new ArrayList<EventInfo>();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// If DesCipher failed to construct in onCreate, memberIdEncoder is null, this
					// call throws, and the catch below reports a failure (what 3).
					String encryptedMemberId = memberIdEncoder.encrypt(memberId);
					params.add(new BasicNameValuePair("member_id", encryptedMemberId));
					params.add(new BasicNameValuePair("type", redPaperType));
					params.add(new BasicNameValuePair("page", "" + requestPage));

					// The body is stored in a field because the handler later checks it for "-1".
					response = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, url, params);
					logger.infoIfEnabled("111 return from server is " + response);
					// Bodies of ten characters or fewer are not parsed as JSON.
					if (response != null && response.length() > 10) {
						logger.infoIfEnabled("return from server is " + response);
						JSONObject json = new JSONObject(response);
						if (json.has("totalPage")) {
							totalPage = json.getString("totalPage");
						}
						// A totalPage of "0" skips record parsing, and an empty list is still sent
						// below.
						if (!totalPage.equals("0")) { // 有数据时
							if (json.has("content")) {
								JSONArray array = json.getJSONArray("content");
								for (int i = 0; i < array.length(); i++) {
									// The JSON keys are stored under EventInfo setters with
									// different names: SCORE_TYPE goes to endDate, SENDETOMENK to
									// title, SCORE_NUM to organizer, REMARK to startDate,
									// RESOURCE_NAME to contact and RECORDS_TIME to location.
									// onItemClick reads them back through the matching getters.
									currentPaper = new EventInfo();
									// The variable now points at the current array element. The
									// outer object isn't needed again after "content" has been
									// read.
									json = array.getJSONObject(i);
									if (json.has("SCORE_TYPE")) {
										currentPaper.setEndDate(json.getString("SCORE_TYPE"));
									}
									if (json.has("SENDETOMENK")) {
										String nickName = json.getString("SENDETOMENK");
										// entries without a usable nick name are skipped
										if (nickName == null || nickName.endsWith("null") || nickName.length() <= 1) {
											continue;
										}
										currentPaper.setTitle(nickName);
									}
									if (json.has("SCORE_NUM")) {
										currentPaper.setOrganizer(json.getString("SCORE_NUM"));
									}
									if (json.has("REMARK")) {
										currentPaper.setStartDate(json.getString("REMARK"));
									}
									if (json.has("RESOURCE_NAME")) {
										currentPaper.setContact(json.getString("RESOURCE_NAME"));
									}
									if (json.has("RECORDS_TIME")) {
										String time = json.getString("RECORDS_TIME");
										// Trims the last three characters from timestamps longer
										// than 17 characters, so "yyyy-MM-dd HH:mm:ss" becomes
										// "yyyy-MM-dd HH:mm".
										if (time != null && time.length() > 17) {
											time = time.substring(0, time.length() - 3);
										}
										currentPaper.setLocation(time);
									}
									loaded.add(currentPaper);
								}
							}
						}
						Message m = Message.obtain();
						m.what = 1;
						m.obj = loaded;
						m.arg1 = generation;
						messageHandler.sendMessage(m);
					} else {
						// Both branches send a success message with no obj, so the handler skips
						// addAll. Only "-1" also forces totalPage to "0".
						if (response != null && response.equals("-1")) {
							totalPage = "0";

							Message m = Message.obtain();
							m.what = 1;
							m.arg1 = generation;
							messageHandler.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.what = 1;
							m.arg1 = generation;
							messageHandler.sendMessage(m);
						}
					}
				} catch (Exception e) {

					// Any exception here, including a network or JSON parse error, ends in the
					// failure case.
					Message m = Message.obtain();
					m.what = 3;
					m.arg1 = generation;
					messageHandler.sendMessage(m);
				}

			}

		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_healthpaper:
			finish();
			break;
		case R.id.myReciverLL:
			// Acts only when the tab actually changes. The page and both lists are reset before
			// the fetch, and the generation bump inside fetchPapers discards any reply still
			// pending from the other tab.
			if (!redPaperType.equals("2")) {
				redPaperType = "2";
				receiverTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
				senderTab.setBackgroundColor(getResources().getColor(R.color.white));
				senderLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
				receiverLabel.setTextColor(getResources().getColor(R.color.white));

				page = 1;
				papers.clear();
				adapter.clearRedPapers();
				adapter.notifyDataSetChanged();

				loadingLayout.setVisibility(View.VISIBLE);
				fetchPapers();
			}
			break;
		case R.id.mySenderLL:
			if (!redPaperType.equals("1")) {

				redPaperType = "1";
				page = 1;
				senderTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
				receiverTab.setBackgroundColor(getResources().getColor(R.color.white));
				receiverLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
				senderLabel.setTextColor(getResources().getColor(R.color.white));
				papers.clear();
				adapter.clearRedPapers();
				adapter.notifyDataSetChanged();

				loadingLayout.setVisibility(View.VISIBLE);

				fetchPapers();
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_my_red_paper);

		backButton = (Button) findViewById(R.id.btn_back_to_score_main);

		App.getInstance().addActivity(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_yc_campaign);
		receiverLabel = (TextView) findViewById(R.id.myReciverTV);
		senderLabel = (TextView) findViewById(R.id.mySenderTV);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_campaign);
		receiverTab = (LinearLayout) findViewById(R.id.myReciverLL);
		senderTab = (LinearLayout) findViewById(R.id.mySenderLL);

		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(this);
		receiverTab.setOnClickListener(this);
		senderTab.setOnClickListener(this);

		// The starting colours mark the receiver tab as selected, which matches the redPaperType
		// "2" set later in onCreate.
		receiverTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
		senderTab.setBackgroundColor(getResources().getColor(R.color.white));
		senderLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
		receiverLabel.setTextColor(getResources().getColor(R.color.white));

		emptyText = (TextView) findViewById(R.id.tv_campaign_sjjzsb);

		adapter = new RedPaperAdapter(this);
		papers = new ArrayList<EventInfo>();

		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(listListener);
		// Load-more starts disabled, and messageHandler enables it after the first successful
		// reply.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		delayHandler = new Handler();

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// 从记忆里取出会员号
		SharedPreferences preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		memberId = preferences.getString("member_id", "");
		try {
			// If construction throws, memberIdEncoder stays null and every fetch ends in the
			// failure case.
			memberIdEncoder = new DesCipher();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// 设置返回按钮响应事件为Finish此Activity
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		url = "https://service.example/index.php?m=TwoInterface&a=getMyRedPaperList";
		// This must be set before the first fetch and before any tab click, because both
		// fetchPapers and onClick read redPaperType.
		redPaperType = "2";
		// Without a network, no fetch is scheduled. Only the empty layout and the hint appear.
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadingLayout.setVisibility(View.VISIBLE);
			fetchPapers();
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	/**
	 * Both callbacks wait 200 ms on delayHandler, then check the network before touching the list.
	 */
	private XListView.XListViewListener listListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(ScoreMyRedPaperActivity.this)) {
						reloadFirstPage();
						finishListLoading();
					} else {
						UndoBarController.showUndoBar(ScoreMyRedPaperActivity.this, AppConfig.netErrorHint,
								ScoreMyRedPaperActivity.this, 1);
						finishListLoading();
					}
				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(ScoreMyRedPaperActivity.this)) {
						loadNextPage();
						finishListLoading();
					} else {
						UndoBarController.showUndoBar(ScoreMyRedPaperActivity.this, AppConfig.netErrorHint,
								ScoreMyRedPaperActivity.this, 1);
						finishListLoading();
					}
				}
			}, 200);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the receiver tab opens a detail page. The click position is one higher than the
		// matching index in papers.
		if (!redPaperType.equals("1")) {
			EventInfo paper = papers.get(position - 1);

			Intent i = new Intent();
			i.putExtra("nickName", paper.getTitle());
			i.putExtra("score", paper.getOrganizer());
			i.putExtra("wishWord", paper.getStartDate());
			i.putExtra("isFromPrize", false);
			i.putExtra("imageUrl", "");
			// contact holds the record's RESOURCE_NAME value.
			i.putExtra("sendToMeMemberId", paper.getContact());
			i.setClass(ScoreMyRedPaperActivity.this, MyRedPaperWebActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onUndo(Parcelable token) {

	}

}
