/*
 * Shows the member's prize records in a paged pull-up list with two tabs, each choosing the prize
 * type ("7" or "8") sent to the server. fetchPrizes runs on a new thread: it posts the encrypted
 * member id, the type and the page, parses the JSON into EventInfo records, and reports back
 * through uiHandler. Message 1 redraws the adapter from records, and message 3 handles failures.
 * Tab clicks, refresh and load-more reset or advance page before calling fetchPrizes, and page,
 * totalPage, response and prizeType are read by both the worker and the UI thread. Tapping a row
 * opens MyRedPaperWebActivity with that record's values.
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
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.adapter.RedPaperAdapter;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.EventInfo;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPrizeListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		UndoBarController.UndoListener {
	private final static TagLogger logger = LoggerProvider.getLogger();
	private XListView listView;
	private Handler handler;
	private RedPaperAdapter adapter;
	private TextView emptyTextView;
	private Button backButton;
	private RelativeLayout headerLayout;
	private List<EventInfo> records;
	EventInfo currentRecord;
	private String requestUrl;
	private String memberId;
	private String response;
	RelativeLayout loadingLayout, emptyLayout;
	private TextView titleView;
	private TextView receiverLabel, senderLabel;
	private String prizeType;
	LinearLayout senderTab, receiverTab;
	/**
	 * page is 1-based. totalPage keeps the server's count as a string, so comparisons are written
	 * as page + "".
	 */
	int page = 1;
	String totalPage;
	/**
	 * Built once in onCreate and used by every fetchPrizes call to encrypt memberId.
	 */
	DesCipher memberIdEncoder;

	/**
	 * Created on the main thread, so both cases update views safely after the worker thread sends
	 * a message.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);
				// The worker sets response to "-1" when the reply is null or has 10 or fewer
				// characters. In that case the empty panel shows and load-more is turned off.
				if (response != null && response.equals("-1")) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyTextView.setText("暂无内容");
					listView.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnable(false);
				} else {
					if (totalPage.equals("1")) {
						listView.setPullLoadEnable(false);
					}
					// Load-more turns off once the current page reaches the last one, e.g. page 3
					// with totalPage "3".
					if ((page + "").equals(totalPage)) {
						listView.setPullLoadEnable(false);
					} 
					// The adapter is cleared and refilled from the whole records list, so records,
					// not the adapter, holds every page loaded so far.
					adapter.clearRedPapers();
					listView.setVisibility(View.VISIBLE);
					adapter.addRedPapers(records);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				loadingLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
				// A failed load-more rolls page back so the next pull requests the same page
				// again, while a failed first page empties the list.
				if (page > 1) {
					page--;
					listView.setPullLoadEnable(true);
				} else {
					records.clear();
					adapter.clearRedPapers();
					adapter.notifyDataSetChanged();
				}
				if (records.size()>0) {
					//显示listView
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(MyPrizeListActivity.this, AppConfig.netBadRetryHint, MyPrizeListActivity.this, 1);
				break;
			}
		};
	};

	
	// 下拉操作处理内容
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
		// 上拉操作处理内容
		@Override
		public void onLoadMore() {
			// Both callbacks wait 200 ms, then check the network. stopLoading runs right after
			// fetchPrizes starts its thread, so the list's loading indicator stops before the data
			// arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(MyPrizeListActivity.this)) {
						loadNextPage();
						stopLoading();
					} else {
						UndoBarController.showUndoBar(MyPrizeListActivity.this, AppConfig.netErrorHint,
								MyPrizeListActivity.this, 1);
						stopLoading();
					}
				}
			}, 200);
		}

		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(MyPrizeListActivity.this)) {
						refreshData();
						stopLoading();
					} else {
						UndoBarController.showUndoBar(MyPrizeListActivity.this, AppConfig.netErrorHint,
								MyPrizeListActivity.this, 1);
						stopLoading();
					}
				}
			}, 200);
		}
	};

	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the local time of this call as the last refresh time.
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	private void refreshData() {
		// Resets to page 1 and clears both records and the adapter, so pages from before the
		// refresh are not kept.
		listView.setPullLoadEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		records.clear();
		adapter.clearRedPapers();
		adapter.notifyDataSetChanged();
		page = 1;
		fetchPrizes();
	}

	private void loadNextPage() {
		// On the last page only a toast is shown. Otherwise page is advanced before fetching, and
		// case 3 undoes that step if the request fails.
		if ((page + "").equals(totalPage)) {
			listView.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多内容了！", Toast.LENGTH_SHORT).show();
		} else {
			page++;
			fetchPrizes();
		}
	}
	
	public void fetchPrizes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Captures the tab's type when the thread starts. The posted runnable adds records
				// only if prizeType still matches, so results for a tab the user has already left
				// are dropped.
				final String type = prizeType;
				final List<EventInfo> fetched = new ArrayList<EventInfo>();
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String encryptedMemberId = memberIdEncoder.encrypt(memberId);
					params.add(new BasicNameValuePair("member_id", encryptedMemberId));
					params.add(new BasicNameValuePair("type", prizeType));
					params.add(new BasicNameValuePair("page", page + ""));
					response = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
							requestUrl, params);
					logger.infoIfEnabled("111 return from server is " + response);
					// Replies of 10 or fewer characters count as empty and set response to "-1"
					// below.
					if (response != null && response.length() > 10) {
						logger.infoIfEnabled("return from server is " +response);
						JSONObject jsonObj = new JSONObject(response);
						JSONArray jsonDetailArray = null; //明细列表
						if (jsonObj.has("totalPage")){
							totalPage = jsonObj.getString("totalPage");
						}
						// A totalPage of "0", or a reply with no content, sends message 1 at once
						// without adding records.
						if (!totalPage.equals("0") && jsonObj.has("content")){
							jsonDetailArray = jsonObj.getJSONArray("content"); //明细列表
						}else{
							Message msg0 = Message.obtain();
							msg0.what = 1;
							uiHandler.sendMessage(msg0);
							return;
						}
						JSONObject jsonObject; // 明细一条数据
						for (int i = 0; i < jsonDetailArray.length(); ++i) {
							currentRecord = new EventInfo();
							jsonObject = jsonDetailArray.getJSONObject(i);
							String num = jsonObject.getString("SCORE_NUM");
							// A row is kept when SCORE_NUM is non-empty and is either a
							// non-negative integer or not an integer at all. For example, "20" and
							// "abc" are kept, while "-5" is dropped.
							boolean listed = num != null && !num.equals("");
							if (listed) {
								try {
									listed = Integer.parseInt(num) >= 0;
								} catch (Exception ignored) {
									// 数值不是整数时仍然保留该条记录
								}
							}
							if (listed){
								// organizer first holds SCORE_NUM. It is replaced by RESOURCE_NAME
								// with capacity 101 when the name contains 血压, or capacity 102 for
								// 手环 or 体脂; otherwise capacity is 1 and the score stays.
								// onItemClick passes organizer on as "score".
								currentRecord.setOrganizer(num);
								String detail = jsonObject.getString("RESOURCE_NAME");
								if (detail != null && detail.contains("血压")) {
									currentRecord.setCapacity(101);//新增
									currentRecord.setOrganizer(detail);
								} else if(detail != null && (detail.contains("手环") || detail.contains("体脂"))){
									currentRecord.setCapacity(102);//新增
									currentRecord.setOrganizer(detail);
								} else {
									currentRecord.setCapacity(1);
								}
								// The title follows the prize type at parse time and matches the
								// tab labels set in onCreate.
								if(prizeType.equals("7")){
									currentRecord.setTitle("转盘抽奖");
								}else{
									currentRecord.setTitle("刮刮乐抽奖");
								}
								currentRecord.setStatus(jsonObject.getString("ID"));
								if (jsonObject.has("REMARK")){
									currentRecord.setStartDate(jsonObject.getString("REMARK"));
								}
								if (jsonObject.has("RECORDS_TIME")){
									String time  = jsonObject.getString("RECORDS_TIME");
									// Times longer than 17 characters lose their last three, so a
									// 19-character time becomes 16 characters.
									if (time != null && time.length() >17){
										time = time.substring(0, time.length()-3);
									}
									currentRecord.setLocation(time);
								}
								fetched.add(currentRecord);
							}
						}
						// Posted before message 1 is sent, and both go to the same main-thread
						// queue. This way records is updated before case 1 refills the adapter.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (type.equals(prizeType)) {
									records.addAll(fetched);
								}
							}
						});
					} else {
						response = "-1";
					}

					Message msg = Message.obtain();
					msg.what = 1;
					uiHandler.sendMessage(msg);

				} catch (Exception e) {
					// Any exception, from encryption, the HTTP post or JSON parsing, becomes
					// message 3.
					Message msg = Message.obtain();
					msg.what = 3;
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_healthpaper:
			finish();
			break;
		case R.id.myReciverLL:
			// A click on the tab already shown does nothing. Otherwise it switches the type,
			// resets page, swaps the tab colours, clears the list and fetches page 1.
			if(!prizeType.equals("7")){
				prizeType = "7";
				page = 1;
				receiverTab.setBackgroundColor(getResources().getColor(
						R.color.score_detail_total_bg));
				senderTab.setBackgroundColor(getResources().getColor(R.color.white));
				senderLabel.setTextColor(getResources().getColor(
						R.color.score_detail_total_bg));
				receiverLabel.setTextColor(getResources().getColor(R.color.white));
				records.clear();
				adapter.clearRedPapers();
				adapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.VISIBLE);
				fetchPrizes();
			}
			break;
		case R.id.mySenderLL:
			if(!prizeType.equals("8")){
				prizeType = "8";
				page = 1;
				senderTab.setBackgroundColor(getResources().getColor(
						R.color.score_detail_total_bg));
				receiverTab.setBackgroundColor(getResources().getColor(R.color.white));
				receiverLabel.setTextColor(getResources().getColor(
						R.color.score_detail_total_bg));
				senderLabel.setTextColor(getResources().getColor(R.color.white));
				records.clear();
				adapter.clearRedPapers();
				adapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.VISIBLE);
				fetchPrizes();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_my_red_paper);
		backButton = (Button) findViewById(R.id.btn_back_to_score_main);
		titleView = (TextView) findViewById(R.id.tv_title_banner_detail);
		backButton.setText("积分抽奖");
		titleView.setText("抽奖详情");
		headerLayout = (RelativeLayout) findViewById(R.id.relat_healthpaper_Horizonta);
		App.getInstance().addActivity(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_yc_campaign);
		this.receiverLabel = (TextView) findViewById(R.id.myReciverTV);
		this.senderLabel = (TextView) findViewById(R.id.mySenderTV);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_campaign);
		receiverTab = (LinearLayout) findViewById(R.id.myReciverLL);
		senderTab = (LinearLayout) findViewById(R.id.mySenderLL);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(this);
		receiverTab.setOnClickListener(this);
		senderTab.setOnClickListener(this);
		receiverTab.setBackgroundColor(getResources().getColor(
				R.color.score_detail_total_bg));
		senderTab.setBackgroundColor(getResources().getColor(R.color.white));
		senderLabel.setTextColor(getResources().getColor(
				R.color.score_detail_total_bg));
		receiverLabel.setTextColor(getResources().getColor(R.color.white));
		receiverLabel.setText("转盘抽奖");
		senderLabel.setText("刮刮乐抽奖");
		emptyTextView = (TextView) findViewById(R.id.tv_campaign_sjjzsb);
		adapter = new RedPaperAdapter(this);
		records = new ArrayList<EventInfo>();
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(listViewListener);
		listView.setPullLoadEnable(false);
		// Pull-down refresh stays off. Load-more is switched on only after a reply reaches case 1.
		listView.setPullRefreshEnable(false);
		handler = new Handler();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = sp.getString("member_id", "");
		try {
			memberIdEncoder = new DesCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// prizeType starts as "7", matching the tab highlighted above.
		requestUrl = "http://portal.example/index.php?m=TwoInterface&a=getMyPrizeList";
		prizeType = "7";
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadingLayout.setVisibility(View.VISIBLE);
			fetchPrizes();
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(MyPrizeListActivity.this, AppConfig.netErrorHint, MyPrizeListActivity.this, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		App.getInstance().removeActivity(this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are offset by one from records, so position 1 maps to records index 0.
		EventInfo redPaperInfo = records.get(position -1);
		Intent intent = new Intent();
		intent.putExtra("score", redPaperInfo.getOrganizer()); //数值是存取在getOrganizer里面
		intent.putExtra("isFromPrize", true);
		// These extras carry the row's ID, capacity code and REMARK text as parsed in fetchPrizes.
		intent.putExtra("redPaerId", redPaperInfo.getStatus());
		intent.putExtra("redPaperType",redPaperInfo.getCapacity());
		intent.putExtra("wishWord",redPaperInfo.getStartDate());
		intent.setClass(MyPrizeListActivity.this, MyRedPaperWebActivity.class);
		startActivity(intent);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}
}
