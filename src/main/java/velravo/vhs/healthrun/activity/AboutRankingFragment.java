/*
 * Shows a paged ranking list filtered by three choices: the time period (rankType), the activity
 * type (actionType) and the department picked in a horizontal strip (rankId). On first view it
 * reads the member from the user_info preferences and fetches the member's departments. The first
 * department returned selects itself and triggers the first ranking load. Every filter change goes
 * through resetToFirstPage, which bumps requestSeq, empties the adapter and loads page 1;
 * pull-to-load-more advances pageNo instead. Ranking replies are applied on the UI thread only if
 * requestSeq has not moved since the request started, so a slow reply for an old filter cannot
 * overwrite a newer one.
 */
package velravo.vhs.healthrun.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.OrgLabelAdapter;
import velravo.vhs.healthrun.adapter.RankingAdapter;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TextSextet;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.HorizontalListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排名Fragment
 *
 */
public class AboutRankingFragment extends Fragment implements View.OnClickListener,UndoBarController.UndoListener{
	/**
	 * rankType is the period code sent as rank_type: D at start, and onClick sets W, M, J, H or Y.
	 * rankObject is always sent as 1. memberId and userType are read from the user_info
	 * preferences in onCreateView.
	 */
	String memberId,rankType = "D",rankObject="1",
			userType;
	/**
	 * Department id sent as rank. It starts as the saved rank preference and is replaced when a
	 * department chip is tapped or when the first department arrives.
	 */
	private String rankId;
	/**
	 * Holds only the rows of the most recently parsed page, because bindRankList clears it each
	 * time; the adapter is what accumulates pages.
	 */
	List<TextSextet> rankList; // 显示列表
	private HorizontalListView horizontalListView;
	private OrgLabelAdapter deptAdapter;// 显示横向列表
	RankingAdapter rankAdapter; // 显示排名的adapter
	/**
	 * Scratch holder reused by bindRankList; each row gets a new object, so earlier rows already
	 * in rankList are not changed.
	 */
	TextSextet rankItem;
	Button backButton, timeRangeButton;
	TextView dayTextView, weekTextView, monthTextView, quarterTextView,
			halfYearTextView, yearTextView, emptyTextView;
	private TextView cycleTypeTextView, runTypeTextView, allTypeTextView;
	ProgressBar progressBar;

	private static final TagLogger logger = LoggerProvider.getLogger();

	private View rootView;
	RelativeLayout rankingLayout;
	String rankUrl;
	private XListView listView;
	private Handler mainHandler;
	private SharedPreferences prefs;

	private String extraText = "";

	/**
	 * Sent as action_type: 3 from the all view, 2 from the run view and 1 from the cycle view, as
	 * set in onClick.
	 */
	private String actionType = "3";
	/**
	 * loadNextPage raises it. It is lowered again when that page fails or comes back empty, so the
	 * next load-more asks for the same page.
	 */
	private int pageNo = 1; // 当前显示页数
	/**
	 * Captured by loadRankPage, which drops any reply whose captured value no longer matches this
	 * field.
	 */
	private int requestSeq = 0; // 当前筛选条件的请求序号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment keeps its view when the view is recreated. A kept root is first detached
		// from its old parent, because a view can have only one parent and adding it again would
		// throw.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.about_ranking, null);
			horizontalListView = (HorizontalListView) rootView
					.findViewById(R.id.hlistView);
			deptAdapter = new OrgLabelAdapter(getActivity());
			horizontalListView.setAdapter(deptAdapter);
			horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Marks the tapped chip, takes its org id as the new department filter and
					// reloads from page 1.
					deptAdapter.setSelectedPosition(position);
					deptAdapter.notifyDataSetChanged();
					rankId = deptAdapter.getOrgId(position);
					resetToFirstPage();
				}
			});
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progreBar_ranking);
			rankingLayout = (RelativeLayout) rootView
					.findViewById(R.id.layout_ranking);
			rankingLayout.setOnClickListener(this);
			// The retry overlay starts hidden. It is shown when the first page cannot load, and
			// tapping it reloads through onClick.
			rankingLayout.setVisibility(View.GONE);
			timeRangeButton = (Button) rootView.findViewById(R.id.btn_time_show);

			timeRangeButton.setText(DateUtils.getToday());
			cycleTypeTextView = (TextView) rootView
					.findViewById(R.id.actionTypeBycleTV);
			runTypeTextView = (TextView) rootView
					.findViewById(R.id.actionTypeRunTV);
			allTypeTextView = (TextView) rootView
					.findViewById(R.id.actionTypeAllTV);
			cycleTypeTextView.setOnClickListener(this);
			runTypeTextView.setOnClickListener(this);
			allTypeTextView.setOnClickListener(this);

			backButton = (Button) rootView.findViewById(R.id.btn_back_ranking);
			backButton.setOnClickListener(this);
			emptyTextView= (TextView) rootView.findViewById(R.id.tv_ranking_sjjzsb);
			prefs = getActivity().getSharedPreferences("user_info", 0); // 存储用户信息
			memberId = prefs.getString("member_id", null);
			userType = prefs.getString("user_type", null);

			dayTextView = (TextView) rootView.findViewById(R.id.tv_day);
			dayTextView.setOnClickListener(this);
			weekTextView = (TextView) rootView.findViewById(R.id.tv_week);
			weekTextView.setOnClickListener(this);
			monthTextView = (TextView) rootView.findViewById(R.id.tv_month);
			monthTextView.setOnClickListener(this);
			quarterTextView = (TextView) rootView.findViewById(R.id.tv_quarter);
			quarterTextView.setOnClickListener(this);
			halfYearTextView = (TextView) rootView.findViewById(R.id.tv_bann);
			halfYearTextView.setOnClickListener(this);
			yearTextView = (TextView) rootView.findViewById(R.id.tv_year);
			yearTextView.setOnClickListener(this);

			// The initial selection matches the field defaults: all activity types and the day
			// period, with the period button showing today.
			actionType = "3";
			clearActionTypeSelection();
			allTypeTextView.setSelected(true);
			selectDayTab();

			rankList = new ArrayList<TextSextet>();
			listView = (XListView) rootView.findViewById(R.id.xListView);
			listView.setXListViewListener(listViewListener);
			// Pull-load starts on; loadRankPage turns it off when a page comes back empty.
			listView.setPullLoadEnable(true);
			rankAdapter = new RankingAdapter(getActivity());
			listView.setAdapter(rankAdapter);
			mainHandler = new Handler();

			rankUrl = "http://service.example/index.php?m=Interface&a=getRankList";
			// The saved department is used until the department list arrives. With no network the
			// departments are not fetched, so no ranking load starts; only the retry overlay and
			// the hint are shown.
			rankId = getActivity().getSharedPreferences("user_info", 0)
					.getString("rank", "");
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				loadDepartments();
			} else {
				progressBar.setVisibility(View.GONE);
				rankingLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(getActivity(),AppConfig.netErrorHint, 1);
			}
		}
		return rootView;
	}

	/**
	 * Turns the department JSON into maps with orgId, orgName and orgLevel keys for the chip
	 * strip; a missing key is left out of its map, but the entry is still added. Only index 0, and
	 * only if it has an ORG_ID, selects itself and starts the first ranking load, and this happens
	 * during parsing, before the list reaches the adapter. A JSON error stops the loop and the
	 * whole batch is dropped, since addItems comes after it.
	 */
	private void bindDepartments(JSONArray array) {
		try {
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			for (int i = 0, lengh = array.length(); i < lengh; i++) {
				JSONObject result = array.getJSONObject(i);
				Map<String,String> map = new HashMap<String,String>();
				if(result.has("ORG_ID")){
					if(i==0){
						deptAdapter.setSelectedPosition(0);
						deptAdapter.notifyDataSetChanged();
						rankId = result.getString("ORG_ID");
						resetToFirstPage();
					}
					map.put("orgId",result.getString("ORG_ID"));
				}
				if(result.has("ORG_NAME")){
					map.put("orgName",result.getString("ORG_NAME"));
				}
				if(result.has("ORG_LEVEL")){
					map.put("orgLevel",result.getString("ORG_LEVEL"));
				}
				list.add(map);
			}
			deptAdapter.addItems(list);
			deptAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one page into rows: text1 rank index, text2 member id, text3 display name, text4
	 * photo, text5 distance, text6 second. Rows are appended to the adapter, so page 2 follows
	 * page 1 on screen; only resetToFirstPage empties the adapter.
	 */
	private void bindRankList(JSONArray array) {
		try {
			rankList.clear();
			for (int i = 0, lengh = array.length(); i < lengh; i++) {
				rankItem = new TextSextet();
				JSONObject result = array.getJSONObject(i);

				if (result.has("rankIndex"))
					rankItem.setText1(result.getString("rankIndex"));
				if (result.has("memberId"))
					rankItem.setText2(result.getString("memberId"));
				if (result.has("nickname"))
					rankItem.setText3(result.getString("nickname"));
				// Falls back to the name field when nickname is absent or empty.
				if ((rankItem.getText3() == null || "".equals(rankItem.getText3()))&&result.has("name"))
					rankItem.setText3(result.getString("name"));
				if (result.has("distance"))
					rankItem.setText5(result.getString("distance"));
				if (result.has("photo")) {
					rankItem.setText4(result.getString("photo"));
				}
				if (result.has("second"))
					rankItem.setText6(result.getString("second"));
				rankList.add(rankItem);
			}
			rankAdapter.addItems(rankList);
			rankAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts member_id and returns the parsed array. It returns null on a network exception, a null
	 * reply or a body that is not a JSON array; null leaves the strip empty and starts no ranking
	 * load.
	 */
	private void loadDepartments() {
		new AsyncTask<Void, Void, JSONArray>() {

			@Override
			protected JSONArray doInBackground(Void... params) {
				try {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
					valuePairs.add(new BasicNameValuePair("member_id", memberId));
					String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,"http://service.example/japiRank/rank/getMemberDept.htm",valuePairs);
					JSONArray ja = null;
					if (result != null) {
						try {
							ja = new JSONArray(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return ja;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				if (result != null) {
					bindDepartments(result);
				}
			}
		}.execute();
	}

	/**
	 * 改变条件重置当前页排名并加载第一页
	 */
	private void resetToFirstPage(){
		// Order matters: requestSeq must change before loadRankPage captures it, so replies
		// started under earlier filters are discarded. Pull-load is re-enabled because an earlier
		// empty page may have turned it off.
		pageNo = 1;
		++requestSeq;
		listView.setPullLoadEnable(true);
		rankAdapter.clearItems();
		loadRankPage();
	}

	/**
	 * Sends the current filters and pageNo; these fields are read on the background thread when
	 * the task runs. The progress bar is shown here and hidden only by a reply that passes the
	 * sequence check.
	 */
	private void loadRankPage() {
		progressBar.setVisibility(View.VISIBLE);
		final int seq = requestSeq;
		new AsyncTask<Void, Void, JSONArray>() {

			@Override
			protected JSONArray doInBackground(Void... params) {
				try {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
					valuePairs.add(new BasicNameValuePair("member_id", memberId));
					valuePairs.add(new BasicNameValuePair("rank_type",rankType));
					valuePairs.add(new BasicNameValuePair("rank_object",rankObject));
					valuePairs.add(new BasicNameValuePair("rank",rankId));
					valuePairs.add(new BasicNameValuePair("action_type",actionType));
					valuePairs.add(new BasicNameValuePair("pageNo", pageNo+""));

					String result = HttpUtil
							.post( AppConfig.connectTimeout,AppConfig.connectTimeout,"http://service.example/japiRank/rank/bankcommRank.htm",valuePairs);
					JSONArray ja = null;
					if (result != null) {
						try {
							ja = new JSONArray(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return ja;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				// Example: a filter change sets requestSeq to 5 and this task captures 5. If the
				// user switches period before the reply, requestSeq becomes 6 and this old reply
				// returns here untouched.
				if (seq != requestSeq) {
					return;
				}
				rankingLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				// A failed request returns null; pull-load stays on so it can be retried.
				if (result == null) {
					// Example: page 3 fails, pageNo drops back to 2, and the next load-more asks
					// for page 3 again. A failed first page shows the retry overlay instead.
					if (pageNo > 1) {
						--pageNo;
					} else {
						rankingLayout.setVisibility(View.VISIBLE);
					}
					UndoBarController.showUndoBar(getActivity(), AppConfig.netBadRetryHint, 1);
					return;
				}
				// An empty reply ends paging. On page 1 the list stays empty; on a later page
				// pageNo steps back and a no-more toast shows. In both cases pull-load stays off
				// until the next reset.
				if (result.length()>=1) {
					bindRankList(result);
				} else {
					if(pageNo==1){
						rankList.clear();
						rankAdapter.notifyDataSetChanged();
					}else if(pageNo>1){
						--pageNo;
						// Skips the toast when the fragment is no longer attached to an activity.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多内容了！", Toast.LENGTH_SHORT).show();
						}
					}
					listView.setPullLoadEnable(false);
				}
			}
		}.execute();
	}

	/**
	 * 刷新正在显示的排名
	 */
	private void refreshRanking(){
		resetToFirstPage();
	}

	/**
	 * Both callbacks wait 200 ms on the main thread and then check the network. finishRefresh runs
	 * right after the request starts, so the pull spinner stops before the reply arrives; the
	 * progress bar tracks the request instead.
	 */
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						refreshRanking();
						finishRefresh();
					}else{
						UndoBarController.showUndoBar(getActivity(),	AppConfig.netErrorHint, AboutRankingFragment.this,1);
						finishRefresh();
					}
				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			mainHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						// Load-more keeps the current requestSeq, so a filter change made before
						// its reply still discards it.
						loadNextPage();
						finishRefresh();
					}else{
						UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, AboutRankingFragment.this, 1);
						finishRefresh();
					}
				}
			}, 200);

		}
	};
	
	/**
	 * Stops both pull animations and stamps the refresh time in the device locale's date format.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * 获取下一页排名
	 */
	private void loadNextPage(){
		++pageNo;
		loadRankPage();
	}

	public void selectDayTab() {
		this.dayTextView.setSelected(true);
	}

	/**
	 * 清除时间段的选中状态
	 */
	public void clearPeriodSelection() {
		// Called before highlighting a new period so that only one period view is selected.
		dayTextView.setSelected(false);
		weekTextView.setSelected(false);
		monthTextView.setSelected(false);
		quarterTextView.setSelected(false);
		halfYearTextView.setSelected(false);
		yearTextView.setSelected(false);
	}

	public void clearActionTypeSelection() {
		cycleTypeTextView.setSelected(false);
		runTypeTextView.setSelected(false);
		allTypeTextView.setSelected(false);
	}

	/**
	 * Activity-type taps reload only when the type actually changes, while period taps reload even
	 * for the period already selected. Offline, a period tap changes nothing. An activity-type tap
	 * still updates its field and highlight before the network check, so the next successful load
	 * uses the new type.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionTypeAllTV:
				if (!actionType.equals("3")) {
					actionType = "3";
					clearActionTypeSelection();
					allTypeTextView.setSelected(true);
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						progressBar.setVisibility(View.VISIBLE);
						resetToFirstPage();
					} else {
						UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
						progressBar.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.actionTypeRunTV:
				if (!actionType.equals("2")) {
					actionType = "2";
					clearActionTypeSelection();
					runTypeTextView.setSelected(true);
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						progressBar.setVisibility(View.VISIBLE);
						resetToFirstPage();
					} else {
						UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
						progressBar.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.actionTypeBycleTV:
				if (!actionType.equals("1")) {
					actionType = "1";
					clearActionTypeSelection();
					cycleTypeTextView.setSelected(true);
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						progressBar.setVisibility(View.VISIBLE);
						resetToFirstPage();
					} else {
						UndoBarController.showUndoBar(getActivity(),
							AppConfig.netErrorHint, 1);
						progressBar.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.tv_day:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getToday());
					rankType = "D";
					resetToFirstPage();
					clearPeriodSelection();
					dayTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_week:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getWeekStart() + "~"
						+ DateUtils.getWeekEnd());
					rankType = "W";
					resetToFirstPage();
					clearPeriodSelection();
					weekTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_month:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getMonthStart() + "~"
						+ DateUtils.getMonthEnd());
					rankType = "M";
					resetToFirstPage();
					clearPeriodSelection();
					monthTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						this, 1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_quarter:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getQuarterStart() + "~"
						+ DateUtils.getQuarterEnd());
					rankType = "J";
					resetToFirstPage();
					clearPeriodSelection();
					quarterTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						this, 1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_bann:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getHalfYearStart() + "~"
						+ DateUtils.getHalfYearEnd());
					rankType = "H";
					resetToFirstPage();
					clearPeriodSelection();
					halfYearTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						this, 1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_year:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					timeRangeButton.setText(DateUtils.getYearStart() + "~"
						+ DateUtils.getYearEnd());
					rankType = "Y";
					resetToFirstPage();
					clearPeriodSelection();
					yearTextView.setSelected(true);
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						this, 1);
					progressBar.setVisibility(View.GONE);
				}
				break;
			// The retry overlay: tapping it reloads page 1 with the current filters.
			case R.id.layout_ranking:
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					progressBar.setVisibility(View.VISIBLE);
					resetToFirstPage();
				} else {
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint,
						1);
					progressBar.setVisibility(View.GONE);
				}
				break;

		}
	}

	/**
	 * Empty, so the undo bars shown with this fragment as listener only display their hint.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so the statistics service times how long the ranking page is
		// visible under the rank label.
		StatService.onPageStart(this.getActivity(),this.getString(R.string.rank));
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this.getActivity(),this.getString(R.string.rank));
	}

	/**
	 * Message 1 loads rankList into the adapter, replacing its contents, and shows the overlay
	 * with the no-ranking text when rankList is empty. Message 2 hides the progress bar and shows
	 * the retry hint, with the overlay shown only when rankList is empty.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					rankingLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					if(rankList.size()==0){
						rankingLayout.setVisibility(View.VISIBLE);
						rankAdapter.clearItems();
						rankAdapter.addItems(rankList);
						emptyTextView.setText("暂无排名");
					}
					if(rankList.size()>0){
						rankAdapter.clearItems();
					}
					rankAdapter.addItems(rankList);
					rankAdapter.notifyDataSetChanged();
					break;
				case 2:
					progressBar.setVisibility(View.GONE);
					if(rankList.size()>0){
						UndoBarController.showUndoBar(getActivity(),AppConfig.netBadRetryHint, 1);
						rankingLayout.setVisibility(View.GONE);
					}else{
						UndoBarController.showUndoBar(getActivity(),AppConfig.netBadRetryHint, 1);
						rankingLayout.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};
}
