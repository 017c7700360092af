/*
 * Shows a paged list of meetings fetched by POST from a meeting service and filtered by a type
 * taken from the launching intent. Tapping a row either runs a sign-in request or opens a
 * documents or attendee screen. Network calls run on plain threads that write results into
 * activity fields and post numbered messages to messageHandler, which updates the views on the
 * main thread. Callers clear meetings and the adapter and set currentPage to 1 before a fresh
 * loadMeetings call. loadGeneration tags each fresh load so that pages from an older load are
 * dropped.
 */
package velravo.vhs.healthrun.meeting;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.MeetingListAdapter;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.UserProfile;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.ProgressHelper;
import velravo.vhs.healthrun.util.TagLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, UndoBarController.UndoListener {

	private static final TagLogger LOG = LoggerProvider.getLogger();
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * The sign-in fields below are written by fetchMeetingDetail's worker thread before it posts
	 * message 202, and the handler for that case reads them; sending the message after the writes
	 * is what makes them visible there.
	 */
	private String seatInfo;
	private String signDate;
	private String totalPeople;
	private String code;
	private String seatImageUrl;
	private String meetingId;
	private String meetingTitle;
	private String endDate;
	private String beginDate;
	
	/**
	 * Shown when a sign-in starts and dismissed by handler cases 201, 202 and 203.
	 */
	private ProgressHelper loadingDialog;
	private String orderNumber;
	
	/**
	 * Used only to delay pull-to-refresh and load-more work by 200 ms; results from threads go
	 * through messageHandler instead.
	 */
	private Handler handler;
	/**
	 * 1 means sign-in, 2 documents and 3 attendees, as branched in onItemClick; it is also sent as
	 * the "type" request parameter.
	 */
	private int meetingType;
	
	private SharedPreferences prefs;
	private String userStatus;
	RelativeLayout loadingLayout;
	RelativeLayout emptyLayout;
	TextView emptyTextView;
	String memberId;
	
	/**
	 * Set by onItemClick and read later by fetchMeetingDetail and handler case 202, so it must be
	 * assigned before either runs.
	 */
	private UserProfile selectedMeeting;
	String meetingListUrl;
	String meetingDetailUrl;
	
	private XListView listView;
	private MeetingListAdapter adapter;
	/**
	 * The server's "allPage" value, kept as a string and compared to currentPage as text: with
	 * currentPage 3 and "3", paging stops.
	 */
	String totalPages;
	
	/**
	 * Holds every page loaded since the last reset; case 1 appends to it and then refills the
	 * adapter from the whole list.
	 */
	private List<UserProfile> meetings;
	int currentPage = 1;
	/**
	 * Incremented on each page-1 load; page results carry the value they started with, and case 1
	 * drops any that no longer match.
	 */
	private int loadGeneration;
	
	
	Button backButton;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.meeting_list_main);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// Null when no member id was saved; that value is sent as-is in every request.
		memberId = prefs.getString("member_id", null);
		
		
		loadingDialog = ProgressHelper.getInstance(this);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.layout_yc_campaign);
		emptyLayout = (RelativeLayout)findViewById(R.id.layout_campaign);
		emptyLayout.setVisibility(View.GONE);
		//点击此提示语再次采集一次
	   	emptyLayout.setOnClickListener(this);
	   	emptyTextView = (TextView)findViewById(R.id.tv_campaign_sjjzsb);
		
		adapter = new MeetingListAdapter(this);
		meetings = new ArrayList<UserProfile>();
		listView = (XListView)findViewById(R.id.xListView);
		listView.setXListViewListener(listViewListener);
		// Pull-to-load stays off until the first page arrives and case 1 turns it on.
		listView.setPullLoadEnable(false);
		handler = new Handler();
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		Intent intent = this.getIntent();
		if(intent != null){
			// Falls back to 2 (documents) when the extra is absent.
			this.meetingType = intent.getIntExtra("meetingType", 2);
			
		}
		
		meetingListUrl = "http://meeting-service.example/index.php?m=TwoInterface&a=getMeetingList";
		meetingDetailUrl = "http://meeting-service.example/index.php?m=TwoInterface&a=meetingSingle";
		
		// With a network, starts a fresh page-1 load; without one, shows the load-failed text over
		// an empty list plus an undo bar.
		if(NetworkUtil.isNetworkAvailable(this)){
			meetings.clear();
			adapter.clearMeetings();
			currentPage = 1;
			loadMeetings();
		}else{
			if(adapter.getCount() == 0){
				emptyTextView.setText("加载失败");
				emptyLayout.setVisibility(View.VISIBLE);
			}
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
		}
		
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		
		// Treats position as one-based against meetings: position 1 selects meetings.get(0).
		selectedMeeting = meetings.get(position - 1);
		
		// The dialog shown here is dismissed by whichever of messages 201, 202 or 203 the detail
		// request posts.
		if(meetingType == 1){//签到
			loadingDialog.show(this, "签到", "正在签到中...");
			fetchMeetingDetail();
			
			
		}else if(meetingType == 2){//资料列表
			Intent intent = new Intent();
			// getNickname holds the meeting ID and getAvatar the title, following the JSON mapping
			// in loadMeetings.
			intent.putExtra("meetingId", selectedMeeting.getNickname());
			intent.putExtra("meetingTitle", selectedMeeting.getAvatar());
			intent.setClass(this, DocsListActivity.class);
			startActivity(intent);
		}else if(meetingType == 3){//参会人员
			Intent intent = new Intent();
			intent.putExtra("meetingId", selectedMeeting.getNickname());
			intent.putExtra("tatalPeople", selectedMeeting.getProvince());
			intent.putExtra("meetingTitle", selectedMeeting.getAvatar());
			intent.setClass(this, PeopleAcountActivity.class);
			startActivity(intent);
			
		}
		
		
	}
	
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// Example: a refresh raises loadGeneration from 1 to 2, so a page from the earlier
				// load, still carrying arg1 1, is skipped rather than merged in.
				if(msg.arg1 != loadGeneration){
					break;
				}
				meetings.addAll((List<UserProfile>) msg.obj);
				listView.setPullLoadEnable(true);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				// A count of "0" switches to the empty state and hides the list and its footer.
				if(totalPages.equals("0")){
					emptyLayout.setVisibility(View.VISIBLE);
					emptyTextView.setText("暂无内容");
					listView.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnable(false);
					listView.hideFooter();
				}
				
				
				if(totalPages.equals("1")){
					listView.setPullLoadEnable(false);
					listView.hideFooter();
				}
				// Once the current page equals the page count, e.g. "2" of "2", further
				// pull-loading is switched off.
				if((currentPage+"").equals(totalPages)){
					listView.setPullLoadEnable(false);
					listView.hideFooter();
				}
				
				// The adapter is cleared and refilled from all of meetings rather than receiving
				// only the new page.
				adapter.clearMeetings();
				listView.setVisibility(View.VISIBLE);
				adapter.addMeetings(meetings, meetingType);
				adapter.notifyDataSetChanged();
				break;
			// Load failure: drops everything loaded so far, shows the tap-to-retry layout and a
			// retry hint.
			case 3:
				adapter.clearMeetings();
				meetings.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(MeetingListActivity.this, AppConfig.netBadRetryHint, 1);
				break;
			// Posted when the server reports zero pages or an empty content array.
			case 111: //无记录
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyTextView.setText("暂无内容");
				listView.setVisibility(View.INVISIBLE);
				listView.setPullLoadEnable(false);
				listView.hideFooter();
				break;
			// Sign-in result: passes the fields set by fetchMeetingDetail to SignResultActivity,
			// taking the dates from the tapped row's data.
			case 202: 
				loadingDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(MeetingListActivity.this,SignResultActivity.class);
				Bundle sDataBundle = new Bundle();  
				sDataBundle.putString("orderNumber",orderNumber);
				sDataBundle.putString("seatInfo", seatInfo);
				sDataBundle.putString("toatalPeople", totalPeople);
				sDataBundle.putString("seatImageUrl", seatImageUrl);
				sDataBundle.putString("meetingId", meetingId);
				sDataBundle.putString("meetingTitle", meetingTitle);
				sDataBundle.putString("endDate", selectedMeeting.getEmail());
				sDataBundle.putString("beginDate", selectedMeeting.getAddress());
				sDataBundle.putString("code", code);
				sDataBundle.putString("signDate", signDate);
				intent.putExtras(sDataBundle);
				startActivity(intent);
				// A code of "2" also reloads the list from page 1 after starting the result
				// screen.
				if(code != null){
					if(code.equals("2")){
						meetings.clear();
						adapter.clearMeetings();
						currentPage = 1;
						loadMeetings();
					}
				}
				break;
			case 201:
				loadingDialog.dismiss();
				// errorInfo is the server's "info" text, set on the worker before message 201 is
				// posted.
				UndoBarController.showUndoBar(MeetingListActivity.this, errorInfo, MeetingListActivity.this, 1);
				break;
			// Posted when the detail request returns null or throws.
			case 203:
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(MeetingListActivity.this, AppConfig.netBadRetryHint, MeetingListActivity.this, 1);
				break;
			}
			
			
		
		}
		
	};
	private String errorInfo;
	/**
	 * Posts the member and meeting IDs to the detail URL on a new thread and reports through
	 * messageHandler: 201 for code "-1", 202 for "1" or "2", and 203 on a null reply or an
	 * exception.
	 */
	private void fetchMeetingDetail(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("member_id", memberId));
						params.add(new BasicNameValuePair("meeting_id", selectedMeeting.getNickname()));
						
						
						String json = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, meetingDetailUrl, params);
						
						
						if(json != null){
							LOG.infoIfEnabled("return from server is " + json);
							
		
							JSONObject allData = new JSONObject(json);
							
							// Codes other than "-1", "1" and "2" post no message.
							code = allData.getString("code");
							if(code.equals("-1")){
								 errorInfo = allData.getString("info");
									Message errorMsg = Message.obtain();
									errorMsg.what = 201;
									messageHandler.sendMessage(errorMsg);
							}else{
								
								orderNumber = allData.getString("order_number");
								seatInfo = allData.getString("seat_info");
								signDate = allData.getString("join_date");
								JSONObject jobject = allData.getJSONObject("meetingInfo");
								// These four are cleared so that keys missing from this reply do
								// not keep values from an earlier sign-in.
								totalPeople = null; seatImageUrl = null; meetingId = null; meetingTitle = null;
								if(jobject.has("MEETING_PEOPLE")){
									totalPeople = jobject.getString("MEETING_PEOPLE");	
								}
								
								if(jobject.has("MEETING_SEAT_IMAGE")){
									seatImageUrl = jobject.getString("MEETING_SEAT_IMAGE");
								}
								
								if(jobject.has("ID")){
									meetingId = jobject.getString("ID");
								}
								
								if(jobject.has("MEETING_TITLE")){
									meetingTitle = jobject.getString("MEETING_TITLE");
								}
								
								if(jobject.has("BEGIN_DATE")){
									beginDate = jobject.getString("BEGIN_DATE");
								}
								
								if(jobject.has("END_DATE")){
									endDate = jobject.getString("END_DATE");
								}
								
								
								if(code.equals("1") || code.equals("2")){
									Message suMsg = Message.obtain();
									suMsg.what = 202;
									messageHandler.sendMessage(suMsg);
								}
								
								
							}
						}else{
							Message errorMsg = Message.obtain();
							errorMsg.what = 203;
							messageHandler.sendMessage(errorMsg);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message errorMsg = Message.obtain();
						errorMsg.what = 203;
						messageHandler.sendMessage(errorMsg);
					}
				}
		}).start();
	}
	
	/**
	 * Ends both the refresh and the load-more indicators and stamps the refresh time with the
	 * current locale time.
	 */
	private void stopRefreshing(){
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	/**
	 * Turns pull-load off until the new first page arrives, empties the list on screen and
	 * restarts at page 1.
	 */
	private void refreshList(){
		listView.setPullLoadEnable(false);
		meetings.clear();
		adapter.clearMeetings();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		
		loadMeetings();
	}
	
	private void loadNextPage(){
		// Example: on page 2 of "2" it only shows a toast; on page 1 of "3" it moves to page 2 and
		// loads it.
		if((currentPage+"").equals(totalPages)){
			listView.setPullLoadEnable(false);
			Toast.makeText(this, "没有新数据!", Toast.LENGTH_SHORT).show();
		}else{
			currentPage++;
			loadMeetings();
		}
	}
	
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener(){

		@Override
		public void onRefresh() {
			
			// After 200 ms it checks the network, then either reloads from page 1 or shows the
			// offline state.
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if(NetworkUtil.isNetworkAvailable(MeetingListActivity.this)){
						refreshList();
						stopRefreshing();
					}else{
						if(adapter.getCount() == 0){
							emptyTextView.setText("加载失败");
							emptyLayout.setVisibility(View.VISIBLE);
						}
						UndoBarController.showUndoBar(MeetingListActivity.this, AppConfig.netErrorHint, 1);
						stopRefreshing();
					}
				}
				
			}, 200L);

		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if(NetworkUtil.isNetworkAvailable(MeetingListActivity.this)){
						loadNextPage();
						// The indicators stop as soon as the request thread starts, not when its
						// data arrives.
						stopRefreshing();
					}else{
						if(adapter.getCount() == 0){
							emptyTextView.setText("加载失败");
							emptyLayout.setVisibility(View.VISIBLE);
						}
						UndoBarController.showUndoBar(MeetingListActivity.this, AppConfig.netErrorHint, 1);
						stopRefreshing();
					}
				}
				
			}, 200L);

		}
		
	};
	
	/**
	 * Posts member id, type and page to the list URL on a new thread, parses each content entry
	 * into a UserProfile and posts message 1 with the page, 111 for no records or 3 on failure.
	 */
	public void loadMeetings(){
		// Only a page-1 load starts a new generation; later pages reuse the current one so they
		// are accepted into the same list.
		final int generation = currentPage == 1 ? ++loadGeneration : loadGeneration;
		
		loadingLayout.setVisibility(View.VISIBLE);
	
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("member_id", memberId));
							params.add(new BasicNameValuePair("type", meetingType+""));
							// currentPage is read when the thread runs, so it must already hold
							// the page to fetch.
							params.add(new BasicNameValuePair("page", currentPage+""));
							String json = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, meetingListUrl, params);
							if(json != null){
								LOG.infoIfEnabled("return from server is " + json);
								
								JSONObject allData = new JSONObject(json);
								// A reply without "allPage" throws here and is reported as message
								// 3.
								totalPages = allData.getString("allPage");
							
								
								if(totalPages.equals("0")){
									
									Message errorMsg = Message.obtain();
									errorMsg.what = 111;
									messageHandler.sendMessage(errorMsg);
									
								}else{
									JSONArray array = allData.getJSONArray("content");
									if(array == null || array.length() < 1){
										//没有新数据了
										Message errorMsg = Message.obtain();
										errorMsg.what = 111;
										messageHandler.sendMessage(errorMsg);
										
									}else{
										// Each JSON key is copied into a UserProfile setter only
										// when present, e.g. ID into setNickname and MEETING_TITLE
										// into setAvatar.
										final List<UserProfile> pageMeetings = new ArrayList<UserProfile>();
										for(int i = 0; i < array.length(); i ++){
											UserProfile meetInfo = new UserProfile();
											JSONObject jobject = array.getJSONObject(i);
											if(jobject.has("ID")){
												meetInfo.setNickname(jobject.getString("ID"));
											}
											
											if(jobject.has("BEGIN_DATE")){
												meetInfo.setAddress(jobject.getString("BEGIN_DATE"));
											}
											
											if(jobject.has("END_DATE")){
												meetInfo.setEmail(jobject.getString("END_DATE"));
											}
											
											if(jobject.has("MEETING_IMAGE")){
												meetInfo.setPhone(jobject.getString("MEETING_IMAGE"));
											}
											
											if(jobject.has("STATUS")){
												meetInfo.setCity(jobject.getString("STATUS"));
											}
											
											if(jobject.has("MEETING_ADDRESS")){
												meetInfo.setToken(jobject.getString("MEETING_ADDRESS"));
											}
											
											if(jobject.has("MEETING_HOST")){
												meetInfo.setAccount(jobject.getString("MEETING_HOST"));
											}
											
											if(jobject.has("MEETING_TITLE")){
												meetInfo.setAvatar(jobject.getString("MEETING_TITLE"));
											}
											
											if(jobject.has("MEETING_JOIN_INFO")){
												meetInfo.setPassword(jobject.getString("MEETING_JOIN_INFO"));
											}   
											
											if(jobject.has("MEETING_PEOPLE")){
												meetInfo.setProvince(jobject.getString("MEETING_PEOPLE"));
											}  
												
												pageMeetings.add(meetInfo);
											
										}
										Message errorMsg = Message.obtain();
										errorMsg.what = 1;
										errorMsg.obj = pageMeetings;
										// Tags the page with the generation captured when this
										// load began, for the check in case 1.
										errorMsg.arg1 = generation;
										messageHandler.sendMessage(errorMsg);
									}
								}
							}else{
								// A null reply posts message 3 only when userStatus equals "9".
								if(userStatus.equals("9")){
									Message errorMsg = Message.obtain();
									errorMsg.what = 3;
									messageHandler.sendMessage(errorMsg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message errorMsg = Message.obtain();
							errorMsg.what = 3;
							messageHandler.sendMessage(errorMsg);
						}
			
				}
			}).start();
		
	}

	@Override
	public void onUndo(Parcelable token) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		// Tapping the empty or failed layout retries a fresh page-1 load, or shows the offline
		// state again when there is no network.
		case R.id.layout_campaign:
			if(NetworkUtil.isNetworkAvailable(this)){
				meetings.clear();
				adapter.clearMeetings();
				currentPage = 1;
				loadMeetings();
			}else{
				if(adapter.getCount() == 0){
					emptyTextView.setText("加载失败");
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
			}
			break;
		}
		
	}

}
