/*
 * Collects a free-text feedback message and posts it, with the stored member id, to a server
 * endpoint, then closes this screen with a result when the server accepts it. onCreate wires the
 * views and listeners, reads the member id from the user_info preferences and raises the keyboard
 * after a short delay. A send click checks the network and the input. sendFeedback then runs the
 * upload on a new thread and reports the outcome as message 1 or 2 to the handler, which updates
 * the UI on the main thread. afterTextChanged keeps a remaining-character counter in step with the
 * edit box.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements TextWatcher,
		View.OnClickListener,UndoBarController.UndoListener {
	private static final TagLogger log = LoggerProvider.getLogger();
	// 返回箭头
	private Button backBtn;
	// 发送按钮
	private Button sendBtn;
	// 输入框
	private EditText contentEdit;
	// 剩余字数
	private TextView countText;

	/**
	 * Endpoint for the upload, assigned in onCreate and read by the worker thread in sendFeedback.
	 */
	private String url;
	private SharedPreferences prefs;
	/**
	 * Result value parsed from the server reply; only the worker thread writes it.
	 */
	private String result;
	private String memberId;// 用户Id
	private ProgressBar progressBar;
	// 反馈内容
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		App.getInstance().addActivity(this);
		backBtn = (Button) findViewById(R.id.btn_back_feed_back);
		sendBtn = (Button) findViewById(R.id.btn_send_feed_back);
		contentEdit = (EditText) findViewById(R.id.et_content_feed_back);
		countText = (TextView) findViewById(R.id.tv_left_feed_back);
		progressBar = (ProgressBar) findViewById(R.id.pb_feedback);
		// 输入框绑定监听
		contentEdit.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		url = "http://api.example/index.php?m=Interface&a=sendAdvice";
		prefs = getSharedPreferences("user_info", 0);
		// When no member id was saved, an empty string is used and sent as is.
		memberId = prefs.getString("member_id", "");
		
		contentEdit.requestFocus();
		// The 300 ms delay gives the layout time to attach before the soft keyboard is requested.
		// Cancelling inside run makes the task fire once and lets the timer thread end.
		final Timer timer = new Timer();
        timer.schedule(new TimerTask() {  
            public void run() {  
                timer.cancel();
                InputMethodManager inputManager =  
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(contentEdit, 0);  
            }  
        },  
        300); 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_feed_back:
			finish();
			break;
		case R.id.btn_send_feed_back:
			// The network check comes first, so with no connection the input is not examined and
			// the network error hint is shown instead.
			if(NetworkUtil.isNetworkAvailable(this)){
			content = contentEdit.getText().toString();
			if (content.equals("") || content == null) {
				UndoBarController.showUndoBar(this, AppConfig.feedbackHintMsg, this, 1);
			} else {
				// Disabling the button and showing progress before the upload keeps a second tap
				// from starting another request; only the handler's failure branch turns the
				// button back on.
				sendBtn.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				sendFeedback();
				break;
			}}else{
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
			}
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining allowance out of 128 characters: 120 typed gives 8 in gray, 128 gives 0 in
		// red, and anything longer gives a negative count, also in red.
		int n = (128 - contentEdit.length());
		countText.setText(String.valueOf(n));
		int color;
		if (n > 0) {
			color = 0xFF808080;
		} else {
			color = Color.RED;
		}
		countText.setTextColor(color);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * 上传反馈意见
	 */
	private void sendFeedback() {
		// The HTTP call runs off the main thread; this code never touches views and hands the
		// outcome to the handler as a message code.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("member_id", memberId));
					param.add(new BasicNameValuePair("content", content));
					// The same configured timeout is passed for both timeout arguments.
					String rs = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, url, param);
					if (rs != null) {
						log.infoIfEnabled("return from server is "+rs);
						JSONObject obj;
						obj = new JSONObject(rs);
						result = obj.getString("result");
						// A result of "8" is the only reply that maps to message 1. Any other
						// result, a null reply, or any exception maps to message 2, including
						// unparseable JSON or a missing result key.
						if (result.equals("8")) {
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update views for messages
	 * sent from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				Intent data = new Intent();
		        data.putExtra("hasUpdate", "s");
		        // On success the caller receives result code 101 with the hasUpdate extra before
		        // this screen closes.
		        setResult(101, data);
				finish();
				break;
			case 2:
				UndoBarController.showUndoBar(FeedBackActivity.this, AppConfig.netBadRetryHint, FeedBackActivity.this, 1);
				progressBar.setVisibility(View.GONE);
				// Re-enabling send lets the user retry after seeing the hint.
				sendBtn.setEnabled(true);
				break;
			}
		};
	};

	@Override
	public void onUndo(Parcelable undoToken) {
		
	}
}
