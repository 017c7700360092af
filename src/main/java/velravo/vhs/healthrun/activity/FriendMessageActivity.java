/*
 * Lists the user's recent chat records and friend requests from the server and opens a group chat
 * for the one picked. onStart starts LoadChatRecordsThread, which posts the stored member_id,
 * builds FriendRequest entries from the JSON "data" array and hands them to the handler, which
 * updates the list or shows an empty or failure state with a hint bar. Picking an entry, or a
 * successful replyGreet, runs saveMembers to split the entry's member ids, nicknames and photos
 * into Friend objects in App's history list, then starts FriendChatActivity. replyGreet must set
 * groupId and selectedMember before ReplyGreetThread runs, since both the thread and the handler
 * read them. A "result" of "8" is the only success answer.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.FriendMessageAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.app.MyReceiver;
import velravo.vhs.healthrun.entity.FriendRequest;
import velravo.vhs.healthrun.entity.Friend;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友聊天记录界面
 */
public class FriendMessageActivity extends Activity implements OnClickListener,OnItemClickListener{
	
	/**
	 * Codes the worker threads send to handler. ReplyGreetThread also sends LOAD_RECORDS_ERROR and
	 * LOAD_RECORDS_NETWORK_ERROR, so a failed reply shows the same hint and empty state as a
	 * failed load.
	 */
	private static final int LOAD_RECORDS_SUCCESS = 1;
	private static final int LOAD_RECORDS_ERROR = 2;
	private static final int LOAD_RECORDS_NETWORK_ERROR = 3;
	private static final int REPLY_GREET_SUCCESS = 6;
	
	private String chatRecordUrl;
	private String replyGreetUrl;
	
	/**
	 * Read from the "user_info" preferences in initUrls; null when nothing is stored, and then
	 * posted as-is.
	 */
	private String memberId;
	
	/**
	 * Replaced by the list from each successful load; onItemClick and replyGreet index it by
	 * position.
	 */
	private List<FriendRequest> messages = new ArrayList<FriendRequest>();
	/**
	 * Cleared and refilled by every saveMembers call, then given to App.setHistoryList for
	 * FriendChatGroupActivity to show.
	 */
	private List<Friend> groupMembers = new ArrayList<Friend>();
	
	/**
	 * Written on the UI thread by replyGreet and read by ReplyGreetThread when it builds its
	 * request.
	 */
	private String groupId;
	private int selectedIndex;
	/**
	 * Snapshot of the entry being replied to, read when REPLY_GREET_SUCCESS arrives.
	 */
	private FriendRequest selectedMember;
	
	//--初始化--------------------------------------------------------
	private void initUrls() {
		// Runs in onCreate, before onStart starts the first load, so memberId and the URLs are set
		// by the time a thread reads them.
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		memberId = sharedPreferences.getString("member_id", null);
		replyGreetUrl = "http://api.example/index.php?m=Interface&a=replyGreetRequest";
		chatRecordUrl = "http://api.example/index.php?m=Interface&a=getNewChatRecord";
	}
	
	//--views--------------------------------------------------------
	private Button backButton;
	private TextView inviteRunView;
	private TextView emptyText;
	private RelativeLayout loadingLayout;
	private RelativeLayout emptyLayout;
	private ListView messageList;
	private FriendMessageAdapter messageAdapter;
	
	/**
	 * Only finds views and wires listeners; the list stays empty until the first load reports
	 * back.
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back_messages);
		inviteRunView = (TextView) findViewById(R.id.tv_message_yp);
		emptyText = (TextView)findViewById(R.id.tv_msg_sjjzsb);
		loadingLayout = (RelativeLayout) findViewById(R.id.Relat_message_sx);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_msg);
		
		messageList = (ListView) findViewById(R.id.listv_message);
		messageAdapter = new FriendMessageAdapter(FriendMessageActivity.this);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(this);
		
		backButton.setOnClickListener(this);
		inviteRunView.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and all view changes from the threads go through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_RECORDS_SUCCESS:
				// msg.obj is the list LoadChatRecordsThread built, possibly empty when the answer
				// had no "data".
				messages = (List<FriendRequest>) msg.obj;
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				// An empty result shows the empty layout with a no-messages text; that layout is
				// clickable and reloads from onClick.
				if(messages.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无消息");
				}
				messageAdapter.addAll(messages);
				messageAdapter.notifyDataSetChanged();
				break;
			case LOAD_RECORDS_ERROR:
	    		loadingLayout.setVisibility(View.GONE);
	    		// The failure text appears only when the adapter has no rows, so rows from an
	    		// earlier load stay visible and only the hint bar is shown.
	    		if(messageAdapter.getCount() == 0) {
	    			emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");
	    		}
				UndoBarController.showUndoBar(FriendMessageActivity.this,AppConfig.netBadRetryHint,1);
				break;
			case LOAD_RECORDS_NETWORK_ERROR:
				loadingLayout.setVisibility(View.GONE);
				if(messageAdapter.getCount() == 0) {
	    			emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("加载失败");
	    		}
				UndoBarController.showUndoBar(FriendMessageActivity.this,AppConfig.netErrorHint,1);
				break;
			// selectedMember was taken from messages by replyGreet before the thread started, so a
			// reload in the meantime does not change it.
			case REPLY_GREET_SUCCESS:
				loadingLayout.setVisibility(View.GONE);
				FriendRequest member = selectedMember;
				// Stores the group's members in App before the chat opens, so its member screen
				// has data.
				saveMembers(member);
				Intent intent1 = new Intent();
				intent1.setClass(FriendMessageActivity.this, FriendChatActivity.class);
				// Mapping of FriendRequest fields to extras: text1 group_id, text5 nicknames,
				// text3 receive_member_id, text2 verify_status.
				intent1.putExtra("group_id", member.getText1());
				intent1.putExtra("nicheng", member.getText5());
				intent1.putExtra("runner_id", member.getText3());
				intent1.putExtra("verify_status", member.getText2());
				startActivity(intent1);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);
				break;
			default:
				break;
			}
		};
	};
	
	//--生命周期-----------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_message);
		// 将此activty加入到activity的队列中
		App.getInstance().addActivity(this);
		// 将此activty加入到当前的activty队列中
		App.getInstance().enqueueActivity(this);
		initViews();
		initUrls();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts a new load each time the screen becomes visible, including on return from a chat.
		new LoadChatRecordsThread().start();
		// 消息界面已经打开，通知更新状态为已读
		MyReceiver.cancelAllNotifications();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed from both App lists, matching the two registrations in onCreate.
		App.getInstance().removeActivity(this);
		App.getInstance().dequeueActivity(this);
	}
	
	/**
	 * 退出该界面
	 */
	private void exit() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after exit has finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//--保存群成员信息--------------------------------------------------------
	public void saveMembers(FriendRequest member) {
		// Empties App's history list before the new member list is built and stored.
		App.getInstance().getHistoryList().clear();
		String _memberId = member.getText3();
		String nicknames = member.getText5();
		String photos = member.getText4();
		// ids uses the default split, which drops trailing empty items, while nicks and ps keep
		// them. For text3 "12;34", text5 "Ann、" and text4 "a.jpg;", ids is ["12","34"], nicks is
		// ["Ann",""] and ps is ["a.jpg",""], so member 34 gets nickname "null" and photo "".
		String[] ids = _memberId.split(";");
		// 保留末尾的空项，使昵称和头像与成员一一对应
		String[] nicks = nicknames.split("、", -1);
		String[] ps = photos.split(";", -1);
		groupMembers.clear();
		// The member count follows ids, so nicks and ps are read only at indexes that ids has.
		for (int i = 0; i < ids.length; i++) {
			Friend member2 = new Friend();
			member2.setText1(ids[i]);
			// An empty nickname is stored as the four-letter string "null", not a null reference.
			if (nicks[i].length() == 0) {
				member2.setText2("null");
			} else {
				member2.setText2(nicks[i]);
			}
			if (ps[i].length() > 0) {
				member2.setText3(ps[i]);
			} else {
				member2.setText3("");
			}
			groupMembers.add(member2);
		}
		App.getInstance().setHistoryList(groupMembers);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_messages:
			exit();
			break;
		case R.id.tv_message_yp:
			Intent intent = new Intent();
			intent.setClass(FriendMessageActivity.this, HealthInviteRunActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;
		// Tapping the empty or failure layout shows the loading layout and loads again.
		case R.id.layout_msg:
			loadingLayout.setVisibility(View.VISIBLE);
			new LoadChatRecordsThread().start();
			break;
		default:
			break;
		}
	}
	
	//--ReplyGreetThread-----------------------------------------------------------
	public class ReplyGreetThread extends Thread {
		@Override
		public void run() {
			// Without a network, no request is made and the network-error hint is shown.
			if(NetworkUtil.isNetworkAvailable(FriendMessageActivity.this)) {
				try {
					List<NameValuePair> entity = new ArrayList<NameValuePair>();
					entity.add(new BasicNameValuePair("send_member_id", memberId));
					entity.add(new BasicNameValuePair("group_id", groupId));
					// Both timeout arguments use AppConfig.connectTimeout.
					String results = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, replyGreetUrl, entity);
					if (results != null) {
						JSONObject jsonObject = new JSONObject(results);
						// Any other result, a null response, or an exception such as a missing
						// "result" key sends LOAD_RECORDS_ERROR, and the chat is not opened.
						if(jsonObject.getString("result").equals("8")) {
							handler.sendEmptyMessage(REPLY_GREET_SUCCESS);
						} else {
							handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
						}
					} else {
						handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
				}
			} else {
				handler.sendEmptyMessage(LOAD_RECORDS_NETWORK_ERROR);
			}
		}
	}
	
	/**
	 * pos indexes messages. The loading layout shown here is hidden by the handler on every
	 * outcome the thread can post.
	 */
	public void replyGreet(String group_id, int pos) {
		groupId = group_id;
		selectedIndex = pos;
		selectedMember = messages.get(pos);
		loadingLayout.setVisibility(View.VISIBLE);
		new ReplyGreetThread().start();
	}
	
	//--LoadChatRecordsThread-----------------------------------------------------------
	public class LoadChatRecordsThread extends Thread {
		@Override
		public void run() {
			if(NetworkUtil.isNetworkAvailable(FriendMessageActivity.this)) {
				try {
					List<NameValuePair> entity = new ArrayList<NameValuePair>();
					entity.add(new BasicNameValuePair("member_id", memberId));
					String results = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, chatRecordUrl, entity);
					if (results != null) {
						JSONObject jsonObject = new JSONObject(results);
						String result = jsonObject.getString("result");
						
						// Built apart from messages and handed to the UI thread. Any response other
						// than "8" posts LOAD_RECORDS_ERROR. Fields missing from an entry stay unset
						// in the FriendRequest.
						List<FriendRequest> loaded = new ArrayList<FriendRequest>();
						if(result.equals("8")) {
							// A success answer with no "data" key still posts an empty list, which
							// shows the no-messages state.
							if(jsonObject.has("data")) {
								JSONArray array = jsonObject.getJSONArray("data");
								for (int i=0;i<array.length();i++) {
									FriendRequest message = new FriendRequest();
									JSONObject object = array.getJSONObject(i);
									if(object.has("group_id")) {
										message.setText1(object.getString("group_id"));
									}
									if(object.has("verify_status")) {
										message.setText2(object.getString("verify_status"));
									}
									if(object.has("receive_member_id")) {
										message.setText3(object.getString("receive_member_id"));
									}
									if(object.has("receive_member_photo")) {
										message.setText4(object.getString("receive_member_photo"));
									}
									if(object.has("receive_member_nickname")) {
										message.setText5(object.getString("receive_member_nickname"));
									}
									if(object.has("content")) {
										message.setText6(object.getString("content"));
									}
									if(object.has("send_time")) {
										message.setText7(object.getString("send_time"));
									}
									loaded.add(message);
								}
							}
							// The list travels as the message's obj, so the UI thread is the only
							// one that assigns it to messages.
							handler.obtainMessage(LOAD_RECORDS_SUCCESS, loaded).sendToTarget();
						} else {
							handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
						}
					} else {
						handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_RECORDS_ERROR);
				}
			} else {
				handler.sendEmptyMessage(LOAD_RECORDS_NETWORK_ERROR);
			}
		}
	}

	//--OnItemClickListener-----------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes messages, the list from the latest successful load.
		FriendRequest member = messages.get(position);
		// "0".equals keeps an unset verify status from throwing; the condition needs both a verify
		// status of "0" and content starting with "我".
		if("0".equals(member.getText2())&&member.getText6().startsWith("我")) {
			// 本人发起且尚未验证的请求不进入聊天
		} else {
			
			// Same steps as the REPLY_GREET_SUCCESS case: members saved to App, then
			// FriendChatActivity started with the same four extras.
			saveMembers(member);
			Intent intent = new Intent();
			intent.setClass(FriendMessageActivity.this, FriendChatActivity.class);
			intent.putExtra("group_id", member.getText1());
			intent.putExtra("nicheng", member.getText5());
			intent.putExtra("runner_id", member.getText3());
			intent.putExtra("verify_status", member.getText2());
			startActivity(intent);
			overridePendingTransition(R.anim.open_in, R.anim.open_out);
		}
	}
}
