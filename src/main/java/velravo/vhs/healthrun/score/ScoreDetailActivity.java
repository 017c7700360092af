/*
 * Shows the stored member's score entries as a paged list that grows with each load-more. onCreate
 * reads the member id and builds the cipher, then calls fetchScores if the network is available.
 * fetchScores posts the encrypted id and the current page on a worker thread, turns the JSON reply
 * into Place items, and sends message 1 (data) or 3 (failure) to messageHandler on the main
 * thread. The handler appends the items to scoreList, updates the current-score text, and enables
 * or disables load-more by comparing page with totalPage. Load-more bumps page, refresh resets it
 * to 1, and a failed load-more rolls page back so the same page is asked for again.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.ScoreDetailAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.Place;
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

public class ScoreDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UndoBarController.UndoListener {

	private static final TagLogger logger = LoggerProvider.getLogger();

	/**
	 * Created in onCreate and used by fetchScores to encrypt the member id before each request; if
	 * construction throws, the exception is only printed.
	 */
	DesCipher memberIdEncoder;
	
	// 顶部返回按钮
	private Button backButton;

	private TextView emptyText;

	RelativeLayout loadingLayout;
	
	private RelativeLayout headerLayout;

	RelativeLayout emptyLayout;

	private TextView nowScoreText;

	private XListView listView;

	/**
	 * Reused as the item under construction while the content array is parsed; a new Place is
	 * assigned for every array element.
	 */
	Place currentScore;

	/**
	 * Holds every item from every page loaded so far; the handler pushes the whole list into the
	 * adapter after each page.
	 */
	private List<Place> scoreList;

	/**
	 * Page count kept as text and compared with page as strings; "0" means there are no entries,
	 * and it is forced to "0" when the server answers "-1".
	 */
	String totalPage;
	
	String totalScore;
			
	String nowScore;
	
	private String memberId;


	private RelativeLayout totalScoreLayout;
	
	private boolean loaded;

	// 显示数据列表的适配器
	private ScoreDetailAdapter adapter;

	private Handler handler;

	private String scoreUrl;
	/**
	 * Runs on the main thread: what 1 means a page was parsed (obj is the item list, or null for a
	 * "-1" reply), and what 3 means the request or the parsing failed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					// obj is null for the "-1" reply, so nothing is appended in that case.
					scoreList.addAll((List<Place>) msg.obj);
				}
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);

				if (loaded) {
				}
				nowScoreText.setText(nowScore);
				// With no entries, the empty layout is shown, the list is hidden and load-more is
				// disabled, returning before the adapter is touched.
				if (totalPage.equals("0")) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无内容");
					listView.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnable(false);
					return;
				}

				if (totalPage.equals("1")) {
					listView.setPullLoadEnable(false);
				}

				// 判断翻页是否到最后一页
				if (("" + page).equals(totalPage)) {
					listView.setPullLoadEnable(false);
				}

				// The adapter is emptied and then refilled from the full accumulated list, so
				// earlier pages are not added twice.
				adapter.clear();
				listView.setVisibility(View.VISIBLE);
				adapter.addItems(scoreList);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				loadingLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
				// page was already incremented before a failed load-more, so it is stepped back.
				// For example, a failed page 2 becomes page 1 and load-more is re-enabled to retry
				// it.
				if (page > 1) {
					page = page - 1;
					listView.setPullLoadEnable(true);
				} else {
					// A failure on the first page discards everything that was on screen.
					scoreList.clear();

					adapter.clear();
					adapter.notifyDataSetChanged();
				}

				if (scoreList.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(ScoreDetailActivity.this,
						AppConfig.netBadRetryHint, ScoreDetailActivity.this, 1);
			}
		}
	};

	// 列表滚动监听
	private XListView.XListViewListener refreshListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			// After a 200 ms delay the network is checked; finishLoading runs right after the
			// fetch thread starts, so the pull indicators stop before the reply arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(ScoreDetailActivity.this)) {
						refreshData();
						finishLoading();
					} else {
						UndoBarController.showUndoBar(ScoreDetailActivity.this,
								AppConfig.netErrorHint, ScoreDetailActivity.this, 1);
						finishLoading();
					}
				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(ScoreDetailActivity.this)) {
						loadNextPage();
						finishLoading();
					} else {
						UndoBarController.showUndoBar(ScoreDetailActivity.this,
								AppConfig.netErrorHint, ScoreDetailActivity.this, 1);
						finishLoading();
					}
				}
			}, 200);
		}
	};

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the current local time as the last refresh time shown by the list.
		listView.setRefreshTime(new Date().toLocaleString());
	}

	// 刷新数据
	private void refreshData() {
		// Load-more stays disabled until the handler receives the first page again.
		listView.setPullLoadEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		scoreList.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		fetchScores();
	}

	// 加载下一页数据
	private void loadNextPage() {
		// On the last page no request is sent; a toast is shown instead.
		if (("" + page).equals(totalPage)) {
			listView.setPullLoadEnable(false);
			Toast.makeText(ScoreDetailActivity.this, "没有更多内容了！",
					Toast.LENGTH_SHORT).show();
		} else {
			page = page + 1;
			fetchScores();
		}
	}

	/**
	 * 1-based page number, read by the worker thread when it builds the request.
	 */
	int page = 1;

	/**
	 * 请求服务器，获取积分明细
	 */
	public void fetchScores() {

		// HttpUtil.post blocks, so the call runs on a new thread and hands its results back
		// through messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Place> pageItems = new ArrayList<Place>();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String memberIdText = memberIdEncoder.encrypt(memberId);
					params.add(new BasicNameValuePair("member_id", memberIdText));
					params.add(new BasicNameValuePair("page", "" + page));

					String jsonResponse = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							scoreUrl, params);
					logger.infoIfEnabled("111 return from server is "
							+ jsonResponse);
					// Replies of ten characters or fewer are not parsed; the literal "-1" is
					// treated as an empty result, and null or any other short reply as a failure.
					if (jsonResponse != null && jsonResponse.length() > 10) {
						logger.infoIfEnabled("return from server is "
								+ jsonResponse);
						JSONObject json = new JSONObject(jsonResponse);
						// A key missing from the reply leaves the value from the previous response
						// in place.
						if (json.has("TOTAL_PAGE")) {
							totalPage = json.getString("TOTAL_PAGE");
						}
						if (json.has("TOTAL_SCORE")) {
							totalScore = json.getString("TOTAL_SCORE");
						}
						if (json.has("NOW_SCORE")) {
							nowScore = json.getString("NOW_SCORE");
						}
						
						if (!(totalPage.equals("0")) && json.has("content")) {
							JSONArray jsonArray = json.getJSONArray("content");

							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element maps SCORE_NAME to the name, SCORE_NUM to the
								// remark and TIME to the address.
								currentScore = new Place();
								JSONObject score = jsonArray.getJSONObject(i);
								if (score.has("SCORE_NAME")) {
									currentScore.setName(score.getString("SCORE_NAME"));
								}
								// SCORE_NUM is read without a has() check, so an element lacking
								// it throws and the whole page is reported through message 3.
								currentScore.setRemark(score.getString("SCORE_NUM"));
								if (score.has("TIME")) {
									String scoreTime = score.getString("TIME");
									// Times longer than 17 characters lose their last three
									// characters; a 19-character value becomes 16 characters.
									if (scoreTime != null && scoreTime.length() > 17) {
										scoreTime = scoreTime.substring(0, scoreTime.length() - 3);
									}
									currentScore.setAddress(scoreTime);
								}

								pageItems.add(currentScore);
							}
						}
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = pageItems;
						messageHandler.sendMessage(msg);
					} else if (jsonResponse != null && jsonResponse.equals("-1")) {
						totalPage = "0";
						Message msg = Message.obtain();
						msg.what = 1;
						messageHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 3;
						messageHandler.sendMessage(msg);
						return;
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
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_healthpaper:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_detail);

		backButton = (Button) findViewById(R.id.btn_back_to_score_main);
		headerLayout = (RelativeLayout) findViewById(R.id.relat_healthpaper_Horizonta);
		nowScoreText = (TextView) findViewById(R.id.scoreTotalTV);
		totalScoreLayout = (RelativeLayout) findViewById(R.id.totalScoreRL);
		totalScoreLayout.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
		App.getInstance().addActivity(this);
		loaded = true;
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_yc_campaign);

		emptyLayout = (RelativeLayout) findViewById(R.id.layout_campaign);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.tv_campaign_sjjzsb);
		adapter = new ScoreDetailAdapter(this);
		scoreList = new ArrayList<Place>();

		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(refreshListener);
		// Both pull gestures start disabled; load-more is turned on by the handler once a page
		// arrives.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		handler = new Handler();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// Falls back to an empty string when no member id is stored; that value is still encrypted
		// and sent.
		memberId = preferences.getString("member_id", "");
		
		try {
			memberIdEncoder = new DesCipher();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		scoreUrl = "http://score-service.example/index.php?m=TwoInterface&a=getScoreDetail";
		// Without a network no request is made, and the empty layout and a hint are shown instead.
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadingLayout.setVisibility(View.VISIBLE);
			fetchScores();
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(ScoreDetailActivity.this,
					AppConfig.netErrorHint, ScoreDetailActivity.this, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the App activity list.
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the statistics page that onResume started, under the same page name.
		com.baidu.mobstat.StatService.onPageEnd(this,
				getString(R.string.health_score_detail));
	}

	@Override
	public void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onPageStart(this,
				getString(R.string.health_score_detail));
	}

	@Override
	public void onUndo(Parcelable token) {
	}
}
