/*
 * Shows the member's contact list, with a company row, a health-aide entry and a menu for nearby
 * people, colleagues and friend search. FetchFriendThread posts member_id on a background thread.
 * It hands handler either a parsed Friend list in code 1, failure code 2 or no-network code 3, and
 * handler fills friendAdapter and friends or shows the fail layout on the UI thread. The fetch
 * starts on every onStart and on each tap of the fail layout. The isFromRedPaper, scoreNumber and
 * zhuYu extras from the starting Intent are passed unchanged to the friend detail screen opened
 * from the list.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.RunListAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.Friend;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HealthFriendActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// 定义界面元素
	private Button backButton;
	private RunListAdapter friendAdapter;
	/**
	 * Set only by handler case 1 and read by onItemClick. Its positions match the adapter's rows
	 * because both receive the same list.
	 */
	private List<Friend> friends;
	private ListView friendList;
	private RelativeLayout companyLayout;
	private ImageView companyLogo;
	private TextView companyName;
	private ImageView messageIcon;

	private RelativeLayout aideLayout;

	private TextView aideText;
	private ImageView moreButton;

	// 定义保存信息的SharedPreferences
	private SharedPreferences prefs;

	// 定义用户id
	private String memberId;
	/**
	 * Read from preferences. "4" hides the company row and cuts the more menu down to a single
	 * choice.
	 */
	private String userType;
	private String friendListUrl;

	private String companyLogoUrl;
	private String companyId;
	private String companyLogoFullUrl;

	private DisplayImageOptions displayOptions;

	private RelativeLayout failLayout;
	private TextView failTitle;
	private TextView failHint;
	private ProgressBar progressBar;

	/**
	 * Index chosen in the more dialog. It is kept between openings, so the dialog preselects the
	 * last choice and the positive button acts on it.
	 */
	private int selectedIndex = 0;
	private TagLogger helper = new TagLogger();

	/**
	 * These three come from the starting Intent and are only forwarded to
	 * HealthFriendDetailActivity.
	 */
	private boolean fromRedPaper = false;
	private String scoreNumber = "";
	private String remark = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend);

		// 获取前一个Intent传递过来的数据
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras give false and null.
			fromRedPaper = intent.getBooleanExtra("isFromRedPaper", false);
			scoreNumber = intent.getStringExtra("scoreNumber");
			remark = intent.getStringExtra("zhuYu");
		}

		// 加入到Activity列表中
		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);
		initViews();
		initData();
	}

	// 初始化界面元素方法
	private void initViews() {

		messageIcon = (ImageView) findViewById(R.id.tv_mesg);
		// 关闭界面的按钮
		backButton = (Button) findViewById(R.id.btn_back_jkx);
		failLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
		failTitle = (TextView) findViewById(R.id.tv_sjjzsb);
		failHint = (TextView) findViewById(R.id.tv_djcs);
		progressBar = (ProgressBar) findViewById(R.id.pb_onloading);
		companyLayout = (RelativeLayout) findViewById(R.id.rl_company);
		companyLogo = (ImageView) findViewById(R.id.iv_company);
		companyName = (TextView) findViewById(R.id.tv_company_name);

		aideLayout = (RelativeLayout) findViewById(R.id.rl_health_aide);
		aideText = (TextView) findViewById(R.id.tv_health_aide);

		moreButton = (ImageView) findViewById(R.id.iv_more);
		// 好友列表
		friendList = (ListView) findViewById(R.id.lv_friend);

		friendAdapter = new RunListAdapter(this);
		friendList.setAdapter(friendAdapter);
		friendList.setOnItemClickListener(this);

		// 设置点击事件监听器

		companyLayout.setOnClickListener(this);
		aideLayout.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		failLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		messageIcon.setOnClickListener(this);

	}

	// 初始化数据
	private void initData() {

		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = prefs.getString("member_id", null);
		userType = prefs.getString("user_type", null);
		friendListUrl = "http://server.example/index.php?m=Interface&a=getContactList";

		// The company drawable shows for an empty URI or a failed load. Images are cached in
		// memory and on disk, decoded as RGB_565 and faded in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.company)
				.showImageOnFail(R.drawable.company).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

		userType = prefs.getString("user_type", null);
		// For user_type "4" there is no company row, so companyLogoUrl, companyId and
		// companyLogoFullUrl stay null.
		if (userType.equals("4")) {
			companyLayout.setVisibility(View.GONE);
		} else {
			String companyNameText = prefs.getString("company_name", null);
			companyLogoUrl = prefs.getString("company_logo", null);
			companyId = prefs.getString("company_id", null);
			companyName.setText(companyNameText);
			// The logo path joins company_id and the stored file name; with no file name, the
			// default drawable is set directly.
			if (companyLogoUrl != null && companyLogoUrl.length() > 0) {
				companyLogoFullUrl = "http://server.example//VHS-RUN/uploads/company/"
						+ companyId + "/" + companyLogoUrl;
				App.getInstance().displayImage(companyLogoFullUrl,
						companyLogo, displayOptions);
			} else {
				companyLogo.setImageResource(R.drawable.company);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_back_jkx:
			closeActivity();
			break;

		case R.id.tv_mesg:
			startActivity(new Intent(this, FriendMessageActivity.class));
			overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;

		case R.id.rl_load_fail:
			progressBar.setVisibility(View.VISIBLE);
			new FetchFriendThread().start();
			break;

		case R.id.iv_more:
			// selectedIndex is the dialog's checked item. Tapping an item only records it, and
			// nothing opens until the positive button is pressed.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (userType.equals("4")) {
				builder.setSingleChoiceItems(new String[] { "附近的人" },
						selectedIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								selectedIndex = which;
							}
						});

			} else {
				builder.setSingleChoiceItems(new String[] { "附近的人", "同事",
						"查找好友" }, selectedIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								selectedIndex = which;
							}
						});
			}

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 2 exists only in the three-item list. Indexes 0 and 1 open
							// AboutNearPerActivity with whichId 1 or 2.
							if (selectedIndex == 2) {
								Intent friendSearchIntent = new Intent(
										HealthFriendActivity.this,
										FriendSearchActivity.class);
								startActivity(friendSearchIntent);
								overridePendingTransition(R.anim.open_in,
										R.anim.open_out);
							} else {
								Intent nearPerIntent = new Intent();
								nearPerIntent.setClass(
										HealthFriendActivity.this,
										AboutNearPerActivity.class);
								nearPerIntent.putExtra("whichId",
										selectedIndex + 1);
								startActivity(nearPerIntent);
								overridePendingTransition(R.anim.open_in,
										R.anim.open_out);
							}

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						// Dismissing the dialog is all this button does; selectedIndex keeps any
						// item that was tapped.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.create().show();
			break;

		case R.id.rl_health_aide:

			startActivity(new Intent(this, HealthAideActivity.class));
			overridePendingTransition(R.anim.open_in, R.anim.open_out);

			break;

		case R.id.rl_company:
			startActivity(new Intent(this, CompanyMessageActivity.class));
			overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;
		default:
			break;
		}

	}

	// 关闭此Activity
	private void closeActivity() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 重写onItemClick()监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes friends, the same list last given to the adapter, so the click maps to
		// the row shown.
		Friend friend = friends.get(position);
		// 跳到好友详细信息
		Intent detailIntent = new Intent();
		detailIntent.setClass(this, HealthFriendDetailActivity.class);
		// text2 holds nickname and text1 holds friend_id, as set in FetchFriendThread; runner_id
		// therefore carries the friend id.
		detailIntent.putExtra("nickname", friend.getText2());
		detailIntent.putExtra("runner_id", friend.getText1());
		detailIntent.putExtra("isFromRedPaper", fromRedPaper);
		detailIntent.putExtra("scoreNumber", scoreNumber);
		detailIntent.putExtra("zhuYu", remark);
		startActivity(detailIntent);
		overridePendingTransition(R.anim.open_in, R.anim.open_out);
	}

	@Override
	protected void onPause() {
		// Records when this screen was last left. commit writes synchronously before the pause
		// continues.
		SharedPreferences messagePrefs = getSharedPreferences(
				"message_notification", MODE_PRIVATE);
		SharedPreferences.Editor editor = messagePrefs.edit();
		editor.putLong("last_message_time", System.currentTimeMillis());
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Fetching in onStart rather than onCreate reloads the list each time the screen comes
		// back into view, for example after a friend search.
		new FetchFriendThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从任务列表中移除
		App.getInstance().removeActivity(this);
	}

	// 定义Handler接收从后台线程中发回来的消息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list arrives in msg.obj, so friends is assigned only here on the UI thread
				// and never by the worker.
				friends = (List<Friend>) msg.obj;
				progressBar.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
				// An empty result prompts the user to use the "+" button at the top right to greet
				// friends.
				if (friends.size() == 0) {
					failLayout.setVisibility(View.VISIBLE);
					failTitle.setText("点击右上角\"+\"");
					failHint.setText("给好友打招呼吧！");
				}

				friendAdapter.setItems(friends);
				friendAdapter.notifyDataSetChanged();

				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				// A failed reload keeps a list that is already shown; the fail layout appears only
				// when nothing is shown.
				if (friendAdapter.getCount() == 0) {
					failLayout.setVisibility(View.VISIBLE);
					failTitle.setText("加载失败");
					failHint.setText("请点击刷新");
				}

				UndoBarController.showUndoBar(HealthFriendActivity.this,
						AppConfig.netBadRetryHint, 1);

				break;
			// No network: the same as case 2 with a different hint.
			case 3:
				progressBar.setVisibility(View.GONE);
				if (friendAdapter.getCount() == 0) {
					failLayout.setVisibility(View.VISIBLE);
					failTitle.setText("加载失败");
					failHint.setText("请点击刷新");
				}
				UndoBarController.showUndoBar(HealthFriendActivity.this,
						AppConfig.netErrorHint, 1);
				break;
			default:
				break;
			}
		}
	};

	// 从服务器上获取friend信息的线程
	public class FetchFriendThread extends Thread {

		/**
		 * No page parameter is sent. A null body, a result other than "8", a missing data array or
		 * any exception sends 2, and no network sends 3.
		 */
		@Override
		public void run() {
			// 检查网络是否可用
			if (NetworkUtil.isNetworkAvailable(HealthFriendActivity.this)) {
				try {

					List<NameValuePair> form = new ArrayList<NameValuePair>();

					form.add(new BasicNameValuePair("member_id", memberId));
					String jsonString = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							friendListUrl, form);

					if (jsonString != null) {
						JSONObject friendObject = new JSONObject(jsonString);
						String result = friendObject.getString("result");
						if (result.equals("8")) {
							JSONArray friendsArray = friendObject
									.getJSONArray("data");

							List<Friend> fetched = new ArrayList<Friend>();
							for (int i = 0; i < friendsArray.length(); i++) {
								Friend friend = new Friend();
								JSONObject messageJsonObject = friendsArray
										.getJSONObject(i);
								// Each entry maps friend_id, nickname and photo to text1, text2
								// and text3; a missing key leaves that field unset.
								if (messageJsonObject.has("friend_id")) {
									friend.setText1(messageJsonObject
											.getString("friend_id"));
								}
								if (messageJsonObject.has("nickname")) {
									friend.setText2(messageJsonObject
											.getString("nickname"));
								}
								if (messageJsonObject.has("photo")) {
									friend.setText3(messageJsonObject
											.getString("photo"));
								}

								fetched.add(friend);
							}
							handler.obtainMessage(1, fetched).sendToTarget();
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// 获取失败
					handler.sendEmptyMessage(2);
				}
			} else {
				// 网络不可用
				handler.sendEmptyMessage(3);
			}
		}

	}
}
