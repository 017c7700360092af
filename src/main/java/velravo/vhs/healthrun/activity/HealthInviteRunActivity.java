/*
 * Shows the signed-in member's friend list, lets the user tick friends, and asks the server to
 * create a running-invitation group before opening a chat screen for it. onCreate builds the views
 * and starts LoadFriendListTask, which posts member_id on a background thread, fills friendList
 * and reports back through numbered handler messages; only the handler touches the views. Tapping
 * a row flips that Friend's enabled flag. Confirm joins the enabled friends' ids into receiverId,
 * stores them as the app's history list and starts CreateRunRequestTask, whose group_id feeds the
 * chat intent built in handler case 4.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.FriendListAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.Friend;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and item-click listener, so initViews registers this for the back
 * button, the confirm text, the empty view and the list rows.
 */
public class HealthInviteRunActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btnBack;
	private TextView tvConfirm;
	private TextView tvFriendSay;
	/* 联系人列表 */
	private ListView listVw_friends;
	private RelativeLayout friendsLoading;
	private RelativeLayout emptyView;
	private LoadingDialog progressDialog;
	private FriendListAdapter friendAdapter;

	/**
	 * Filled by LoadFriendListTask and handed to the adapter by message 1; each entry's enabled
	 * flag marks whether it is currently selected.
	 */
	private ArrayList<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Gathers the friends selected at confirm and is passed to App as the history list that
	 * onStart later unticks.
	 */
	private ArrayList<Friend> receiveList = new ArrayList<Friend>();

	private String memberId;
	/**
	 * Built at confirm as ids joined by ';', for example "12;34"; case 4 resets it to "" after a
	 * successful request.
	 */
	private String receiverId; // 被邀请跑步者ID
	/**
	 * Holds the nickname of the last selected friend and is used as the chat title only when
	 * exactly one friend was picked.
	 */
	private String receiverNickname; // 被邀请跑步者昵称
	/**
	 * Set by CreateRunRequestTask from the server response and read by case 4 when it builds the
	 * chat intent.
	 */
	private String groupId; // 约跑分组ID
	private String contactListUrl;
	private String createRunUrl;

	/**
	 * Created during field initialisation on the main thread, so messages sent from the worker
	 * threads run on the UI thread. The codes are: 1 list loaded, 2 load failed, 3 no network for
	 * load, 4 invite created, 5 nothing selected, 6 invite failed, 7 no network for invite.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				emptyView.setVisibility(View.GONE);
				friendsLoading.setVisibility(View.GONE);
				// An empty list shows "暂无好友" and hides confirm, since there is nobody to select.
				if (friendList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					tvFriendSay.setText("暂无好友");
					tvConfirm.setVisibility(View.GONE);
				}else {
					tvConfirm.setVisibility(View.VISIBLE);
				}
				friendAdapter.setData(friendList);
				friendAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				friendsLoading.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				tvFriendSay.setText("加载失败");
				// A clickable empty view lets a tap rerun LoadFriendListTask through onClick's
				// layout_yuepao case.
				emptyView.setClickable(true);
				UndoBarController.showUndoBar(HealthInviteRunActivity.this, AppConfig.netBadRetryHint, 1);

				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				emptyView.setVisibility(View.VISIBLE);
				friendsLoading.setVisibility(View.GONE);
				tvFriendSay.setText("加载失败");
				emptyView.setClickable(true);
				UndoBarController.showUndoBar(HealthInviteRunActivity.this, AppConfig.netErrorHint, 1);
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// The values are copied before they are reset so the next confirm starts from zero
				// while this intent still uses this request's count and ids.
				int len = selectedCount;
				String rev = receiverId;
				selectedCount = 0;
				receiverId = "";
				
				Intent intent = new Intent();
				intent.setClass(HealthInviteRunActivity.this,
						FriendChatActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("verify_status", "1");
				// For example, three friends picked gives len 3, the title "群聊(3人)" and an empty
				// runner_id; one friend passes that single id, which has no ';'.
				if (len > 1) {//群邀请
					intent.putExtra("nicheng", "群聊(" + len + "人)");
					intent.putExtra("runner_id", "");
				}else { // 单独邀请
					intent.putExtra("runner_id", rev);
					intent.putExtra("nicheng", receiverNickname);
				}
				startActivity(intent);

				break;
			case 5:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				emptyView.setVisibility(View.GONE);
				friendsLoading.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthInviteRunActivity.this, "请选择约跑对象", 1);
				break;
			case 6:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				emptyView.setVisibility(View.GONE);
				friendsLoading.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthInviteRunActivity.this, AppConfig.netBadRetryHint, 1);
				break;
			case 7:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				emptyView.setVisibility(View.GONE);
				friendsLoading.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthInviteRunActivity.this, AppConfig.netErrorHint, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counted in the confirm loop, then read and reset by case 4.
	 */
	private int selectedCount = 0; // 已选约跑对象数

	/* 加载联系人列表 */
	public class LoadFriendListTask extends Thread {

		@Override
		public void run() {

			// Without a network no request is made and message 3 is sent.
			if (NetworkUtil.isNetworkAvailable(HealthInviteRunActivity.this)) {
				try {
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					String resString = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout,
							contactListUrl, params);
					if (null != resString) {
						JSONObject obj = new JSONObject(resString);
						// "8" is the success code this screen checks. Any other code, a null body
						// or an exception such as a missing "data" array all end in message 2.
						if (obj.getString("result").equals("8")) {
							// Clearing before the refill keeps a retry from the empty view from
							// duplicating entries.
							friendList.clear();
							JSONArray json_array = obj.getJSONArray("data");
							for (int i = 0; i < json_array.length(); i++) {
								Friend userInfo = new Friend();
								JSONObject item = json_array.getJSONObject(i);
								// A missing field leaves that Friend text unset instead of failing
								// the whole row.
								if (item.has("friend_id")) {
									userInfo.setText1(item
											.getString("friend_id"));
								}
								if (item.has("nickname")) {
									userInfo.setText2(item.getString("nickname"));
								}
								if (item.has("photo")) {
									userInfo.setText3(item.getString("photo"));
								}
								friendList.add(userInfo);
							}
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(3);
			}

		}

	}

	/* 发起约跑请求 */
	public class CreateRunRequestTask extends Thread {

		@Override
		public void run() {
			// Follows the same check order as the load task but reports through 6 and 7, so a
			// failed invite only shows a bar and leaves the list visible.
			if (NetworkUtil.isNetworkAvailable(HealthInviteRunActivity.this)) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("send_member_id",
							memberId));
					params.add(new BasicNameValuePair("receive_member_id",
							receiverId));
					String resString = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout,
							createRunUrl, params);
					if (null != resString) {
						JSONObject obj = new JSONObject(resString);
						if (obj.getString("result").equals("8")) {
							JSONObject item = obj.getJSONObject("data");
							// If group_id is absent, groupId keeps its earlier value, which is
							// null on the first request.
							if (item.has("group_id")) {
								groupId = item.getString("group_id");
							}
							handler.sendEmptyMessage(4);

						} else {
							handler.sendEmptyMessage(6);
						}
					} else {
						handler.sendEmptyMessage(6);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			} else {
				handler.sendEmptyMessage(7);
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_invite);

		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);
	
		// initViews must run first: the handler's case 1 uses friendAdapter and the views created
		// there.
		initViews();
		loadFriends();
	}

	private void loadFriends() {
		
		/* 读取SharedPreference */
		SharedPreferences settings = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// memberId is null when no member_id has been stored under user_info.
		memberId = settings.getString("member_id", null);
		
		contactListUrl = "http://healthrun.example/index.php?m=Interface&a=getContactList";
		createRunUrl = "http://healthrun.example/index.php?m=Interface&a=createRunningRequest";
		
		//加载联系人，准备选择对象
		new LoadFriendListTask().start();
		
	}

	private void initViews() {
		
		progressDialog = new LoadingDialog(HealthInviteRunActivity.this,
				"请稍等...");
		// The dialog can be closed with the back key but not by touching outside it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		btnBack = (Button) findViewById(R.id.btn_back_yuepao);
		tvConfirm = (TextView) findViewById(R.id.tv_yuepao_confirm);
		tvFriendSay = (TextView) findViewById(R.id.tv_yuepao_sjjzsb);
		friendsLoading = (RelativeLayout) findViewById(R.id.layout_yc_yuepao);
		emptyView = (RelativeLayout) findViewById(R.id.layout_yuepao);
		listVw_friends = (ListView) findViewById(R.id.listv_yuepao);
		friendAdapter = new FriendListAdapter(HealthInviteRunActivity.this);
		listVw_friends.setAdapter(friendAdapter);
		// Confirm stays hidden until message 1 delivers a non-empty list.
		tvConfirm.setVisibility(View.GONE);

		listVw_friends.setOnItemClickListener(this);
		emptyView.setOnClickListener(HealthInviteRunActivity.this);
		tvConfirm.setOnClickListener(HealthInviteRunActivity.this);
		btnBack.setOnClickListener(HealthInviteRunActivity.this);
	}
	
	private void openMessages(){
		
		App.getInstance().switchActivity(HealthInviteRunActivity.this,
				FriendMessageActivity.class);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_yuepao: {
			openMessages();
		}
			break;
		case R.id.tv_yuepao_confirm: {
			
			//当用户点击确认时，清除多余路跑会话上下文
			List<Friend> queueList = App.getInstance().getHistoryList();
			// The previous history is cleared before the new selection replaces it.
			if (queueList.size() > 0) {
				App.getInstance().getHistoryList().clear();
			}
			
			receiverId = "";
			selectedCount = 0;
			if(friendList.size() > 0){
				
				tvConfirm.setFocusable(false);
				//提取被邀请跑步者ID列表（可单独可群分）
				for (Friend userInfo : friendList) {
					if(userInfo.isEnabled()){
						receiveList.add(userInfo);
						String rid = userInfo.getText1();
						receiverNickname = userInfo.getText2();
						// For example, selecting ids 12 and 34 builds "12;34;", and the trailing
						// separator is cut off later to give "12;34".
						receiverId += rid + ";";
						selectedCount += 1;
					}
				}
				App.getInstance().setHistoryList(receiveList);
			}
			
			// An empty receiverId means nothing was ticked or the list was empty, which is
			// reported by message 5.
			if (receiverId.length() > 0) {
				progressDialog.show();
				receiverId = receiverId.substring(0, receiverId.length() - 1);
				new CreateRunRequestTask().start();
			} else {
				handler.sendEmptyMessage(5);
			}
		}
			break;
		case R.id.layout_yuepao: {
			new LoadFriendListTask().start();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		
		App.getInstance().removeActivity(HealthInviteRunActivity.this);
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The model flag and the checkbox are flipped together so the row's look matches what the
		// confirm loop will read.
		Friend nfc = (Friend) listVw_friends
				.getItemAtPosition(position);
		CheckBox bt_choice = (CheckBox) view.findViewById(R.id.ck_btn_yuepao);
		
		if (nfc.isEnabled()) {
			nfc.setEnabled(false);
			bt_choice.setChecked(false);
		} else {
			nfc.setEnabled(true);
			bt_choice.setChecked(true);
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// 4 matches KeyEvent.KEYCODE_BACK. Back goes to the messages screen instead of finishing,
		// and returning true consumes the key.
		int KEYCODE_BACK = 4;
		if(keyCode == KEYCODE_BACK){
			
			openMessages();
			return true;
			
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Unticks the friends picked last time, for example after returning from the chat, so the
		// list redraws with no selection.
		List<Friend> queueList = App.getInstance().getHistoryList();
		if (queueList.size() > 0) {
			for (int i = 0; i < queueList.size(); i++) {
				queueList.get(i).setEnabled(false);
			}
			friendAdapter.notifyDataSetChanged();
		}
	}

}
