/*
 * Shows the signed-in member's joined campaign events in a pull-to-refresh list, fetched page by
 * page from a server endpoint. loadEvents sends the member id and page number from a background
 * thread. It parses the JSON reply into the shared events list and totalPages, then signals
 * messageHandler on the main thread, which rebuilds the adapter from events and decides whether
 * load more stays on. Pull-down refresh and taps on the empty layout lead back to loadEvents with
 * page reset to 1, while pull-up load more increments page first. Tapping a row opens a detail
 * activity with that event's id, title and link.
 */
package velravo.vhs.healthrun.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.CampaignAdapter;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.CampaignEvent;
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

public class AboutCampaignFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, UndoBarController.UndoListener {

	private static final TagLogger logger = LoggerProvider.getLogger();
	private View rootView;
	Button backButton;
	/**
	 * Read once from the user_info preferences in onCreateView; it is null when no member_id is
	 * stored, and is sent with every request.
	 */
	String memberId;
	/**
	 * Synchronized list written by the request thread and read on the main thread; it accumulates
	 * across pages until a refresh or retry clears it.
	 */
	private List<CampaignEvent> events;
	private CampaignAdapter adapter;
	private XListView listView;
	RelativeLayout loadingLayout, emptyLayout;
	/**
	 * Page last requested, starting at 1; it is compared as a string with totalPages to decide
	 * when no pages remain.
	 */
	int page = 1;
	/**
	 * Shared scratch reference: the request thread sets it for each parsed event, and onItemClick
	 * sets it to the tapped event.
	 */
	CampaignEvent currentEvent;
	private Handler handler;
	String url;
	TextView emptyText;
	/**
	 * Set from total_page in a successful reply; it stays null until the first such reply arrives.
	 */
	String totalPages;
	private SharedPreferences prefs;
	/**
	 * Result field of the last reply: "8" is handled as success and "9" as failure.
	 */
	private String resultCode;

	// what == 1: events loaded, what == 3: loading failed
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				listView.setPullLoadEnable(true);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				// Zero pages means the member has no events, so the empty layout with its text
				// replaces the list and load more is turned off.
				if (totalPages.equals("0")) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无消息");
					listView.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnable(false);
				}
				if (totalPages.equals("1")) {
					listView.setPullLoadEnable(false);
				}
				// Load more stays on only while pages remain; for example, page 2 with totalPages
				// "3" keeps it on, and page 3 turns it off.
				if ((page + "").equals(totalPages)) {
					listView.setPullLoadEnable(false);
				}
				// The adapter is rebuilt from all accumulated events rather than appended to, so
				// after page 2 arrives it shows pages 1 and 2 together.
				adapter.clear();
				if (!totalPages.equals("0")) {
					listView.setVisibility(View.VISIBLE);
				}
				adapter.addAll(events);
				adapter.notifyDataSetChanged();
			}
				break;
			case 3: {
				// A failure discards every page loaded so far and shows the empty layout, which
				// can be tapped to retry.
				adapter.clear();
				events.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(getActivity(), AppConfig.netBadRetryHint, 1);
			}
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment keeps its inflated view across view recreations. A kept view is detached
		// from its old parent before being returned, and only the first creation wires up the
		// views and starts loading.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.about_campaign, null);
			backButton = (Button) rootView
					.findViewById(R.id.btn_back_campaign);
			backButton.setOnClickListener(this);
			prefs = getActivity().getSharedPreferences("user_info",
					getActivity().MODE_PRIVATE);
			memberId = this.prefs.getString("member_id", null);
			loadingLayout = (RelativeLayout) rootView
					.findViewById(R.id.layout_yc_campaign);
			emptyLayout = (RelativeLayout) rootView
					.findViewById(R.id.layout_campaign);
			emptyLayout.setVisibility(View.GONE);
			emptyLayout.setOnClickListener(this);
			emptyText = (TextView) rootView
					.findViewById(R.id.tv_campaign_sjjzsb);
			adapter = new CampaignAdapter(getActivity());
			events = Collections.synchronizedList(new ArrayList<CampaignEvent>());
			listView = (XListView) rootView.findViewById(R.id.xListView);
			listView.setXListViewListener(loadListener);
			listView.setPullLoadEnable(false);
			handler = new Handler();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			url = "http://app.example/index.php?m=Interface&a=getJoiningEventLst";
			// With no network the first load is skipped, and the empty layout is shown with
			// emptyText set so it can be tapped to retry.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				events.clear();
				adapter.clear();
				page = 1;
				loadEvents();
			} else {
				if (adapter.getCount() == 0) {
					emptyText.setText("加载失败");
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, this, 1);
			}
		}

		return rootView;
	}

	/**
	 * Stops both pull indicators and stamps the refresh time. Callers run it right after
	 * loadEvents starts its thread, so the indicators stop without waiting for the reply.
	 */
	private void finishLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(new Date().toLocaleString());

	}

	/**
	 * Empties the list before reloading page 1 so stale rows are not shown while the request runs;
	 * load more stays off until the reply turns it back on.
	 */
	private void refreshData() {
		listView.setPullLoadEnable(false);
		events.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		loadEvents();
	}

	/**
	 * Requests the next page unless page already equals totalPages. With page 3 and totalPages
	 * "3", it shows a toast and sends nothing.
	 */
	private void loadNextPage() {
		if ((page + "").equals(totalPages)) {
			listView.setPullLoadEnable(false);
			Toast.makeText(getActivity(), "没有新数据!", Toast.LENGTH_SHORT).show();
		} else {
			page = page + 1;
			loadEvents();
		}
	}

	/**
	 * Shows the loading layout, then runs the request on a new thread and reports back only
	 * through messageHandler, because views may only be changed on the main thread.
	 */
	public void loadEvents() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resp;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("page", "" + page));
					resp = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, url, params);
					if (resp != null) {
						logger.infoIfEnabled("return from server is " + resp);
						JSONObject jObject = new JSONObject(resp);
						resultCode = jObject.getString("result");
						// Only result "8" with an event_data array posts message 1; result "9", a
						// null reply and any exception post message 3.
						if (resultCode.equals("8")) {
							JSONObject dataObject = jObject
									.getJSONObject("data");
							if (dataObject.has("total_page")) {
								totalPages = dataObject.getString("total_page");
							}
							if (dataObject.has("event_data")) {
								JSONArray event_data = dataObject
										.getJSONArray("event_data");
								// Locks the list for the whole page so that page's events are
								// added as one block.
								synchronized (events) {
								for (int i = 0; i < event_data.length(); i++) {
									currentEvent = new CampaignEvent();
									JSONObject event = event_data
											.getJSONObject(i);
									// Each field is copied only when its key is present, so a
									// missing key leaves that property at the entity's default.
									if(event.has("event_id")){
										currentEvent.setEventId(event.getString("event_id"));
									}
									if(event.has("title")){
										currentEvent.setTitle(event.getString("title"));
									}
									if(event.has("cover")){
										currentEvent.setCover(event.getString("cover"));
									}
									if(event.has("start_day")){
										currentEvent.setStartDay(event.getString("start_day"));
									}
									if(event.has("end_day")){
										currentEvent.setEndDay(event.getString("end_day"));
									}
									if(event.has("member_num")){
										currentEvent.setMemberNum(event.getString("member_num"));
									}
									if(event.has("status")){
										currentEvent.setStatus(event.getString("status"));
									}
									if(event.has("event_url")){
										currentEvent.setEventUrl(event.getString("event_url"));
									}
									events.add(currentEvent);
								}
								}
								Message msg = Message.obtain();
								msg.what = 1;
								messageHandler.sendMessage(msg);
							}

						} else if (resultCode.equals("9")) {
							Message msg = Message.obtain();
							msg.what = 3;
							messageHandler.sendMessage(msg);
						}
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
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Retry tap. page is reset here, so loading starts again from the first page.
		case R.id.layout_campaign: {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				events.clear();
				adapter.clear();
				page = 1;
				loadEvents();
			} else {
				if (adapter.getCount() == 0) {
					emptyText.setText("加载失败");
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, 1);
			}
		}
			break;
		}
	}

	/**
	 * Both callbacks wait 200 ms on the main-thread handler before acting, and both end with
	 * finishLoading whether or not the network is available.
	 */
	private XListView.XListViewListener loadListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						refreshData();
						finishLoading();
					} else {
						if (adapter.getCount() == 0) {
							emptyText.setText("加载失败");
							emptyLayout.setVisibility(View.VISIBLE);
						}
						UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, 1);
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
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						loadNextPage();
						finishLoading();
					} else {
						if (adapter.getCount() == 0) {
							emptyText.setText("加载失败");
							emptyLayout.setVisibility(View.VISIBLE);
						}
						UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, 1);
						finishLoading();
					}
				}
			}, 200);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentEvent = new CampaignEvent();
		// Subtracts one from the list position to index events, so the row at position 1 opens
		// events[0].
		currentEvent = events.get(position - 1);
		Intent i = new Intent();
		i.putExtra("event_id", currentEvent.getEventId());
		i.putExtra("event_title", currentEvent.getTitle());
		i.putExtra("event_url", currentEvent.getEventUrl());
		i.setClass(getActivity(), HealthActivityDetailActivity.class);
		startActivity(i);

	}

	@Override
	public void onUndo(Parcelable token) {

	}
	/**
	 * Baidu statistics page timing: onPause ends and onResume starts a page record under the
	 * detail title string.
	 */
	@Override
	public void onPause() {
		super.onPause();
		com.baidu.mobstat.StatService.onPageEnd(getActivity(), getString(R.string.health_activity_detail_title));
	}

	@Override
	public void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onPageStart(getActivity(), getString(R.string.health_activity_detail_title));
	}
}
