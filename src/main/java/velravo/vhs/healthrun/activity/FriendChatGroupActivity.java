/*
 * Shows the members of the current chat group in a grid and lets the user open a member's detail
 * page. The member list is not loaded here but read from App's history list, which
 * FriendMessageActivity.saveMembers fills before a chat opens. Tapping a grid cell starts
 * HealthFriendDetailActivity with that member's id and nickname, and the image view closes the
 * screen. onCreate registers the activity with App's two lists, finish dequeues it and onDestroy
 * removes it.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.GroupChatAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.Friend;

/**
 * 好友聊天群组成员界面
 */
public class FriendChatGroupActivity extends Activity implements OnClickListener,OnItemClickListener{
	
	/**
	 * Replaced in initViews by App's shared list, so this empty list is only what the field holds
	 * before onCreate runs.
	 */
	private List<Friend> groupMembers = new ArrayList<Friend>();
	
	//--views--------------------------------------------------------
	private GridView groupGrid;
	private GroupChatAdapter groupAdapter;
	private ImageView groupChartView;
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		groupChartView = (ImageView) findViewById(R.id.iv_groupchart);
		// Each Friend here has text1 as the member id, text2 as the nickname (the string "null"
		// when none was given) and text3 as the photo, as set by saveMembers.
		groupMembers = App.getInstance().getHistoryList();
		groupGrid = (GridView) findViewById(R.id.group_chat_main);
		groupAdapter = new GroupChatAdapter(FriendChatGroupActivity.this);
		groupAdapter.setGroups(groupMembers);
		groupGrid.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
		groupGrid.setOnItemClickListener(this);
		groupChartView.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// Dequeued in finish rather than onDestroy, so the activity leaves the current queue as
		// soon as it is closed.
		App.getInstance().dequeueActivity(FriendChatGroupActivity.this);
		super.finish();
		// Called after super.finish so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_groupchart:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend_chat_group);
		// 将此activty加入到activity的队列中
		App.getInstance().addActivity(this);
		// 将此activty加入到当前的activty队列中
		App.getInstance().enqueueActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	//--OnItemClickListener-----------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds the same Friend objects, so text2 and text1 map to the nickname and
		// runner_id extras the detail screen reads.
		Friend member = (Friend) groupAdapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(FriendChatGroupActivity.this, HealthFriendDetailActivity.class);
		intent.putExtra("nickname", member.getText2());
		intent.putExtra("runner_id", member.getText1());
		startActivity(intent);
		overridePendingTransition(R.anim.open_in, R.anim.open_out);
	}

}
