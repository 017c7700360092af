/*
 * Searches for a friend by keyword and opens the match's detail page. A search action on the
 * keyboard with non-empty text stores the keyword, starts SearchFriendThread and shows a loading
 * dialog. The thread posts the keyword, and on result "8" stores the found nickname and member id
 * in fields before sending code 1, which opens HealthFriendDetailActivity. Result "1" sends code
 * 4, no network sends code 3, and every other failure sends code 2, each of which dismisses the
 * dialog and shows a hint. onStart asks for the soft keyboard after a short delay.
 */
package velravo.vhs.healthrun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 好友搜索界面
 *
 */
public class FriendSearchActivity extends Activity implements OnClickListener {
	
	/**
	 * 查询的关键字
	 */
	private String keyword;
	/**
	 * Written by SearchFriendThread before it sends code 1, so the handler reads values already
	 * set.
	 */
	private String foundNickname;
	private String foundMemberId;
	
	//--loadingDialog-----------------------------------------------------
	private LoadingDialog loadingDialog;

	//--url----------------------------------------------------------------
	private String searchUrl;

	//--初始化--------------------------------------------------------
	private void initUrl() {
		searchUrl = "http://api.example/index.php?m=Interface&a=searchFriends";
	}
	
	//--views--------------------------------------------------------
	private ClearEditText searchInput;
	private Button backButton;
	
	private void initViews() {
		// Back can dismiss the dialog, but a touch outside it cannot.
		loadingDialog = new LoadingDialog(this, "保存中...");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		searchInput = (ClearEditText) findViewById(R.id.et_friend_id);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; for any other action false is returned so the
				// editor's default handling applies.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Empty input shows a hint and returns true without starting a search.
					if(searchInput.getText().toString().length() == 0) {
						UndoBarController.showUndoBar(FriendSearchActivity.this,"员工号或昵称不能为空",1);
					} else {
						// Stored in a field because SearchFriendThread reads it when building its
						// request.
						keyword = searchInput.getText().toString();
						new SearchFriendThread().start();
						loadingDialog.show();
					}
				} else {
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Codes from SearchFriendThread: 1 found, 2 request or server failure, 3 no network, 4 no such
	 * user.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// isShowing is checked so the dismiss only runs while the dialog is on screen.
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Intent intent = new Intent(FriendSearchActivity.this, HealthFriendDetailActivity.class);
				intent.putExtra("runner_id", foundMemberId);
				intent.putExtra("nickname", foundNickname);
				startActivity(intent);
				break;
			case 2:
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UndoBarController.showUndoBar(FriendSearchActivity.this,AppConfig.netBadRetryHint,1);
				break;
			case 3:
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(FriendSearchActivity.this,AppConfig.netErrorHint,1);
				break;
			case 4:
				// 搜索名字不存在
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(FriendSearchActivity.this,"该员工号或昵称不存在",1);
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
		setContentView(R.layout.activity_health_friend_search);
		// 将此activty加入到activity的队列中
		App.getInstance().addActivity(this);
		// 将此activty加入到当前的activty队列中
		App.getInstance().enqueueActivity(this);
		initViews();
		initUrl();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Posted through the handler, so it runs on the main thread 300 ms after onStart, when the
		// soft keyboard is requested for searchInput with no flags.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(searchInput, 0);
			}
		}, 300);
	}
	
	@Override
	protected void onDestroy() {
		// Removed from both App lists, matching the two registrations in onCreate.
		super.onDestroy();
		App.getInstance().removeActivity(this);
		App.getInstance().dequeueActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("KeyEvent.KEYCODE_BACK");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so the back animation is used for both the back key and the
		// back button.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	//--SearchFriendThread-----------------------------------------------------
	public class SearchFriendThread extends Thread {
		@Override
		public void run() {
			if(NetworkUtil.isNetworkAvailable(FriendSearchActivity.this)) {
				try {
					List<NameValuePair> entity = new ArrayList<NameValuePair>();
					entity.add(new BasicNameValuePair("search_key", keyword));
					// Both timeout arguments use AppConfig.connectTimeout.
					String results = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, searchUrl, entity);
					if (results != null) {
						JSONObject jsonObject = new JSONObject(results);
						String result = jsonObject.getString("result");
						// "8" is a match and "1" is a missing user; any other result, a null
						// response or an exception sends code 2.
						if(result.equals("8")) {
							// A missing "data" object or key throws, which the catch turns into
							// code 2.
							foundNickname = jsonObject.getJSONObject("data").getString("nickname");
							foundMemberId = jsonObject.getJSONObject("data").getString("member_id");
							// 跳转到搜索结果界面
							handler.sendEmptyMessage(1);
						} else if(result.equals("1")) {
							handler.sendEmptyMessage(4);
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
}
