/*
 * Runs one chat conversation screen: it loads pages of messages from a chat server, polls for
 * newer ones, and sends text or press-and-hold voice messages. Network work runs on short-lived
 * Thread subclasses that report to uiHandler as message codes, with the request kind in obj. The
 * handler merges the shared messages buffer into ChatAdapter and moves the latestChatId and
 * earliestChatId cursors that later polls and pull refreshes send back. A load reads requestKind
 * and requestChatId when its thread object is constructed, so callers set those fields first.
 * Voice input flows from onTouch through AudioRecorder and recordHandler to VoiceConvertThread and
 * VoiceSendThread, with recordState and isSending gating the talk button, keys and lifecycle
 * callbacks.
 */
package velravo.vhs.healthrun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.ChatAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.ChatMessage;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView.XListViewListener;
import velravo.vhs.healthrun.util.AudioRecorder;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天窗口Activity
 * 
 * 可以通过设置contentKind控制内容类型
 * 可以通过设置requestKind控制请求类型
 * 
 * 在运行到顶部时可以刷新数据
 * 每10秒检查一次是否有新消息呈现
 */
public class FriendChatActivity extends Activity implements OnClickListener, OnTouchListener {
	/**
	 * These four fields come from the launching intent's extras in onCreate and again in
	 * onNewIntent. groupId is sent with every server request, verifyStatus "0" arms the greeting
	 * check in handler case 1, and runnerId is passed on to the friend detail screen.
	 */
	private String groupId;
	private String verifyStatus;
	private String nickname;
	private String runnerId;
	
	/**
	 * Created on ACTION_DOWN when null, and set back to null after the recording is stopped and
	 * released, either in VoiceConvertThread or in onPause.
	 */
	private AudioRecorder recorder;
    private Dialog recordDialog;
    private String voiceDir;
    /**
     * 1 from ACTION_DOWN until release or auto stop, 0 otherwise. While it is 1, onKeyDown
     * swallows Back and Home, and onPause throws the recording away.
     */
    private int recordState = 0;
    /**
     * Limits in seconds. recordHandler stops a recording once it passes the maximum, and
     * VoiceConvertThread drops one shorter than the minimum; for example, a press of 1.4 s gives
     * 1400 < 2000 and only the too-short toast appears.
     */
    private static int maxRecordSeconds = 60;
    private static int minRecordSeconds = 2;
    
    private String memberId;
    private String chatUrl;
    private String sendUrl;
    private String greetUrl;
    /**
     * Text copied out of the input box when send is tapped, before the box is cleared, so
     * SendTextThread still has the content to post.
     */
    private String pendingText;
    
    /**
     * Size of App's history list, set in initData. Above 1, the header switches to group mode and
     * the head icon opens the group screen instead of the friend detail.
     */
    private int memberCount;
    
    /**
     * Staging buffer rather than the whole conversation. LoadMessagesThread replaces its contents
     * with each loaded batch on the main thread, the send threads append their returned records to
     * it, and handler case 1 merges it into chatAdapter.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    
    private EditText inputText;
    
    private Button talkButton;
    private Button sendButton;
    private Button backButton;
    
    private ImageView voiceIcon;
    private ImageView keyboardIcon;
    private RelativeLayout voiceLayout;
    private XListView chatList;
	private TextView nameText;
	private ImageView headIcon;
	private ImageView volumeImage;
	private TextView dialogText;
	
	private LoadingDialog progressDialog;
	
	/**
	 * Copied by each LoadMessagesThread at construction, so it must be set before the thread is
	 * created. The send threads report with kind "4" instead; case 1 treats "4" like kinds 1 and 2
	 * for the pull-refresh setting and the input reset, but moves neither chat-id cursor for it.
	 */
	private String requestKind = "1"; // 1:初次加载；2:下拉加载更早的消息；3:定时轮询新消息
	private String contentKind = "1"; // 1:文本；2:语音
	/**
	 * Chat id sent with the next load: empty for an initial load, earliestChatId for a pull
	 * refresh, latestChatId for a poll.
	 */
	private String requestChatId = "";
	/**
	 * Chat ids (text1) of the newest and oldest records merged so far, updated only in handler
	 * case 1 and cleared by onNewIntent.
	 */
	private String latestChatId = "";
	private String earliestChatId = "";
	
	/**
	 * The "more" flag from the last load reply; "1" enables pull-to-refresh. It keeps its old
	 * value when a reply has no "more" key.
	 */
	private String hasMore;

	/**
	 * A new timer is created in each onResume and cancelled in onPause, since a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer pollTimer;
	
	private ChatAdapter chatAdapter;
	
	private AudioManager audioManager;
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout loadFailLayout;
    
    /**
     * Main-thread handler for the worker threads. Code 1 means a load or send succeeded, 2 means a
     * failed or unreadable reply, and 3 means no network; for all three, obj is the request kind.
     * Code 6 means the greeting was accepted, 10 re-enables recording, 11 shows the progress
     * dialog, 12 shows the too-short toast and 20 focuses the input with a forced keyboard.
     */
    @SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler () {
		 public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					// Any success hides the tap-to-retry layout that a failed initial load may
					// have shown.
					loadFailLayout.setVisibility(View.GONE);
					
					String requestKind = (String) msg.obj;
					
					// The count is read before this batch is merged, so the text input panel is
					// revealed only when the list was empty, as on the first successful load.
					if (chatAdapter.getCount() == 0) {
						contentLayout.setVisibility(View.VISIBLE);
					}
					
					loadingLayout.setVisibility(View.GONE);
					
					// 上翻下拉刷新
					if ("2".equals(requestKind)) {
						// 当消息数量不为0,且上翻下拉没有获得任何消息,那么表示已到最"前"的消息,给以提示
						if (chatAdapter.getCount() != 0 && messages.size() == 0) {
						    UndoBarController.showUndoBar(FriendChatActivity.this, "已无更多消息", 1);
						}
						// Kind 2 returns records older than anything shown, so they go to the
						// front; every other kind is merged through addUnique.
						chatAdapter.prepend(messages);
					} else {
						chatAdapter.addUnique(messages);
					}
						
					// 根据是否还有更多消息设置下拉刷新
					if ("1".equals(requestKind) || "2".equals(requestKind) || "4".equals(requestKind)) {
						if ("1".equals(hasMore)) {
							chatList.setPullRefreshEnable(true);
						} else {
							chatList.setPullRefreshEnable(false);
						}
						
						// Kinds 1, 2 and 4 also clear the input box; a poll (kind 3) leaves it
						// alone, so text being typed survives the periodic reload.
						inputText.setText("");
					}
					
					// 新的数据
					if (messages.size() > 0) {
						chatAdapter.notifyDataSetChanged();
						
						if ("1".equals(requestKind)) {
							// The code takes the last record as the newest and the first as the
							// oldest. For example, an initial load of chat ids 40 to 59 sets
							// latestChatId to 59 for polls and earliestChatId to 40 for pull
							// refresh. A pull refresh moves only the oldest cursor and a poll only
							// the newest.
							latestChatId = messages.get(messages.size() - 1).getText1();
							earliestChatId = messages.get(0).getText1();
						} else if ("2".equals(requestKind)) {
							earliestChatId = messages.get(0).getText1();
						} else if ("3".equals(requestKind)) {
							latestChatId = messages.get(messages.size() - 1).getText1();
						}
						
						// 向下移动
						final String kind = requestKind;
						// Delayed 300 ms so the list has taken the new rows. After a pull refresh,
						// the selection goes to index messages.size(), near the boundary between
						// the prepended rows and those already shown; otherwise it goes to the
						// last row.
						chatList.postDelayed(new Runnable() {							
							@Override
							public void run() {
								if ("2".equals(kind)) {
									chatList.setSelection(messages.size());
								} else {
									chatList.setSelection(chatAdapter.getCount());
								}
							}
						}, 300);	
						
						// Greeting check on the newest record: text5 "1" while verifyStatus is
						// "0". If that record's text2 equals memberId, both input panels are
						// hidden. Any other member gets a dialog whose confirm starts
						// GreetReplyThread and whose cancel closes the screen.
						if ("1".equals(messages.get(messages.size() - 1).getText5()) && "0".equals(verifyStatus)) {
							if (memberId.equals(messages.get(messages.size() - 1).getText2())) {
								voiceLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.GONE);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(FriendChatActivity.this);
								builder.setTitle("验证");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new GreetReplyThread().start();
									}
								});
								
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
								
								// Returning true for Back means the dialog cannot be dismissed
								// that way, so the user must pick confirm or cancel.
								builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											return true;
										}
										
										return false;
									}
								});
								builder.setMessage(nickname + "向你打招呼!");
								builder.show();
							}
						}
					}
					break;
				// Server or parse failure, with obj as the kind. Kind 1 (initial load or retry)
				// also shows the tap-to-retry layout. Kind 2 only shows the hint, and kind 4 also
				// clears the input. A failed poll (kind 3) only hides the loading layout.
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					loadingLayout.setVisibility(View.GONE);
					
					String loadingErrorKind = (String) msg.obj;
					
					if ("1".equals(loadingErrorKind)) {
						UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netBadRetryHint, 1);
						loadFailLayout.setVisibility(View.VISIBLE);
					} else {
						if ("2".equals(loadingErrorKind)) {
							UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netBadRetryHint, 1);
						}
						
						// 发送失败时给以提示,并清空聊天输入文本框
						if ("4".equals(loadingErrorKind)) {
							UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netBadRetryHint, 1);
							inputText.setText("");
						}
					}
					
					break;
				// Same branching as case 2, for when no network is available, with the
				// network-error hint instead.
				case 3:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					loadingLayout.setVisibility(View.GONE);
					
					String netErrorKind = (String) msg.obj;
					
					if ("1".equals(netErrorKind)) {
						UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netErrorHint, 1);
						loadFailLayout.setVisibility(View.VISIBLE);
					} else {
						if ("2".equals(netErrorKind)) {
							UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netErrorHint, 1);
						}
						
						// 发送失败时给以提示,并清空聊天输入文本框
						if ("4".equals(netErrorKind)) {
							UndoBarController.showUndoBar(FriendChatActivity.this, AppConfig.netErrorHint, 1);
							inputText.setText("");
						}
					}
					
					break;
				// Setting verifyStatus to "1" keeps the greeting check in case 1 from firing again
				// on later loads.
				case 6:
					// 打招呼验证通过
					verifyStatus = "1";
					break;
				// Sent by the voice threads when an upload finishes or is dropped, which lets
				// onTouch accept the talk button again.
				case 10:
					isSending = false;
					break;
				case 20:
					inputText.requestFocus();
					InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					manager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
					break;
				// The progress dialog is shown through the handler because VoiceConvertThread runs
				// off the main thread. Cases 1 to 3 dismiss it.
				case 11:
					progressDialog.show();
					break;
				case 12:
					showRecordTooShortToast();
					break;
				default:
					break;
			}
		}
	};
	
	// 激活下拉刷新
	private XListViewListener refreshListener = new XListViewListener() {
		@Override
		public void onLoadMore() {
		}
		
		@Override
		public void onRefresh() {
			loadingLayout.setVisibility(View.VISIBLE);
			
			// Both fields must be set before the thread object is created, since
			// LoadMessagesThread copies them in its field initialisers.
			requestKind = "2";
			requestChatId = earliestChatId;
			new LoadMessagesThread().start();
		}
	};

	/**
	 * True from the moment a recording is handed to VoiceConvertThread until handler code 10.
	 * While it is true, onTouch ignores the talk button, so a second conversion or recording
	 * cannot start.
	 */
	private boolean isSending = false;
	/**
	 * After the first recording, each new press first calls deleteRecordFiles(3) on the recorder
	 * before recording again.
	 */
	private boolean recorderStarted = false;
	/**
	 * Millisecond timestamp set on ACTION_DOWN, used for both the maximum and the minimum duration
	 * checks.
	 */
	private long recordStartTime = 0;
	/**
	 * Last level received in recordHandler, mapped to a frame by updateVolumeIcon and reset to 0
	 * whenever the recorder is released.
	 */
	private double volume = 0.0;
	
	/**
	 * Handler given to AudioRecorder in onTouch; code 10001 carries an Integer level in obj. Each
	 * message checks elapsed time: past 60 s it ends the recording as a release would, otherwise
	 * it shows a countdown in the last 10 s. For example, 52 300 ms gives left = 60 − 52 = 8, so
	 * the text reads "还可录音 8 秒".
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 10001:
					long duration = System.currentTimeMillis() - recordStartTime;
					
					if (duration > maxRecordSeconds * 1000) {
						recordState = 0;
						talkButton.setText("按住说话");

						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}

						// isSending is set here as well, so the onTouch guard ignores the user's
						// later release and only one conversion starts.
						if (recorder != null && !isSending) {
							isSending = true;
							new VoiceConvertThread().start();
						}
						// Leaving here skips the volume update, so the dialog that was just
						// dismissed is not touched.
						break;
					} else {
						int left = maxRecordSeconds - (int) (duration / 1000);
						if (left < 10) {
							dialogText.setText("还可录音 " + left + " 秒");
						}
					}
					
					volume = ((Integer) message.obj).intValue();
					updateVolumeIcon();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 初始化需要的数据
	 */
	private void initData() {
		// initViews must have run first, since this writes nameText and headIcon. It is also rerun
		// by onNewIntent. In both cases requestKind is "1" and requestChatId is empty, so the load
		// started below fetches the initial page. The recorder writes voice.raw and voice.mp3
		// under voiceDir, and VoiceSendThread builds the same mp3 path on its own, so the two must
		// stay in step.
		voiceDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthRun/voice";
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = preferences.getString("member_id", null);
		chatUrl = "http://chat-server.example/index.php?m=Interface&a=getChatDetail";
		sendUrl = "http://chat-server.example/index.php?m=Interface&a=sendMessage";
		greetUrl = "http://chat-server.example/index.php?m=Interface&a=replyGreetRequest";
		
		// With more than one entry in the history list, the header shows the count plus one. For
		// example, 3 entries produce "群聊  (4人)".
		memberCount = App.getInstance().getHistoryList().size();
		if (memberCount > 1) {
			nameText.setText("群聊  (" + (memberCount + 1) + "人)");
			headIcon.setImageResource(R.drawable.groupperson);
		} else {
			nameText.setText(nickname);
			headIcon.setImageResource(R.drawable.personal);
		}
		
		// 向服务器获取内容
		new LoadMessagesThread().start();
		
		// 使输入框获得焦点,并激活输入法
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(inputText, 0);
			}
		}, 300);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Built once here; handler code 11 shows it and cases 1 to 3 dismiss it.
		progressDialog = new LoadingDialog(this, "发送中...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		backButton = (Button)findViewById(R.id.btn_back_nakyuepao);
		
		talkButton = (Button)findViewById(R.id.btn_context_keyboard);
		nameText = (TextView)findViewById(R.id.tv_nickname_hrszs);
		voiceIcon = (ImageView)findViewById(R.id.iv_voice);
		
		sendButton = (Button)findViewById(R.id.btn_send);
		keyboardIcon = (ImageView)findViewById(R.id.iv_context_keyboard);
		
		loadFailLayout = (RelativeLayout)findViewById(R.id.layout_nick_faile);
		
		inputText = (EditText)findViewById(R.id.edit_content);
		// The text is copied into pendingText and the box cleared before the thread starts, so the
		// worker posts what was typed. The dialog is shown through handler code 11.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestKind = "1";
				
				if (inputText.getText().length() > 0) {
					pendingText = inputText.getText().toString();
					inputText.setText("");
					uiHandler.sendEmptyMessage(11);
					new SendTextThread().start();
				} else {
					Toast.makeText(FriendChatActivity.this, "请输入聊天内容!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		headIcon = (ImageView)findViewById(R.id.iv_nickname_rt);
		loadingLayout = (RelativeLayout)findViewById(R.id.relat_yc_nick);
		contentLayout = (RelativeLayout)findViewById(R.id.relat_content);
		voiceLayout = (RelativeLayout)findViewById(R.id.relat_voice);
		
		chatList = (XListView)findViewById(R.id.xListView);
		// Pull-to-refresh stays off until a load reports more as "1", and pull-up loading stays
		// off. Stacking from the bottom keeps the newest rows in view.
		chatList.initFooterView();
		chatList.setXListViewListener(refreshListener);
		chatList.setPullLoadEnable(false);
		chatList.setPullRefreshEnable(false);
		chatList.setStackFromBottom(true);
		chatAdapter = new ChatAdapter(this);
		// At this point in onCreate the buffer is still empty; the first load fills it.
		chatAdapter.addUnique(messages);
		chatList.setAdapter(chatAdapter);
		
		// The talk button uses onTouch for press-and-hold recording; the other controls go through
		// onClick.
		talkButton.setOnTouchListener(this);
		
		backButton.setOnClickListener(this);
		loadFailLayout.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		voiceIcon.setOnClickListener(this);
		keyboardIcon.setOnClickListener(this);
	}
	
	/**
	 * 切换回消息列表
	 */
	private void openMessageList() {
		// Both the back button and the Back key route here instead of the default back handling.
		App.getInstance().switchActivity(FriendChatActivity.this, FriendMessageActivity.class);
	}

	/**
	 * A new fullscreen dialog is built for each press. volumeImage and dialogText point at its
	 * views, which recordHandler updates. Key events are forwarded to onKeyDown, so Back and Home
	 * stay blocked while recordState is 1.
	 */
	void showRecordDialog()
	{
		recordDialog = new Dialog(this,R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    recordDialog.setContentView(R.layout.my_dialog);
	    volumeImage = (ImageView)recordDialog.findViewById(R.id.dialog_img);
	    dialogText = (TextView)recordDialog.findViewById(R.id.dialog_tv);
	    recordDialog.show();
	    
	    recordDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				return onKeyDown(i, keyEvent);
			}
		});
	}
	
	/**
	 * Custom toast with a vertical (orientation 1) image-plus-text layout, shown through handler
	 * code 12 from VoiceConvertThread.
	 */
	void showRecordTooShortToast() {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(20, 20, 20, 20);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);

        TextView textView = new TextView(this);
        textView.setText("录音时间过短");
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        linearLayout.addView(imageView);
        linearLayout.addView(textView, layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.record_bg);

        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	/**
	 * Maps volume to one of 14 frames. Bands are 5 wide up to 30, then 10 wide up to 80, then
	 * 80–100, 100–200 and 200 or more. For example, 37 falls in 30–40 and shows frame 07; any
	 * value below 5, negative ones included, shows frame 01.
	 */
	void updateVolumeIcon()
	{
		if(volume<5)
		{
			volumeImage.setImageResource(R.drawable.record_animate_01);
			
		}else if(volume>=5 && volume<10)
		{
			volumeImage.setImageResource(R.drawable.record_animate_02);
			
		}else if(volume>=10 && volume<15)
		{
			volumeImage.setImageResource(R.drawable.record_animate_03);
			
		}else if(volume>=15 && volume<20)
		{
			volumeImage.setImageResource(R.drawable.record_animate_04);
		}else if(volume>=20 && volume<25)
		{
			volumeImage.setImageResource(R.drawable.record_animate_05);
			
		}else if(volume>=25 && volume<30)
		{
			volumeImage.setImageResource(R.drawable.record_animate_06);
		}else if(volume>=30 && volume<40)
		{
			volumeImage.setImageResource(R.drawable.record_animate_07);
		}else if(volume>=40 && volume<50)
		{
			volumeImage.setImageResource(R.drawable.record_animate_08);
		}
		else if(volume>=50 && volume<60)
		{
			volumeImage.setImageResource(R.drawable.record_animate_09);	
		}
		else if(volume>=60 && volume<70)
		{
			volumeImage.setImageResource(R.drawable.record_animate_10);
		}
		else if(volume>=70 && volume<80)
		{
			volumeImage.setImageResource(R.drawable.record_animate_11);
		}
		else if(volume>=80 && volume<100)
		{
			volumeImage.setImageResource(R.drawable.record_animate_12);
		}
		else if(volume>=100 && volume<200)
		{
			volumeImage.setImageResource(R.drawable.record_animate_13);
		}
		else if(volume>=200)
		{
			volumeImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back_nakyuepao:
				openMessageList();
				break;
			// In group mode the head icon opens the group screen; otherwise it opens the friend
			// detail with nickname and runner_id.
			case R.id.iv_nickname_rt:
				if (memberCount > 1) {
					Intent intent = new Intent();
					intent.setClass(FriendChatActivity.this, FriendChatGroupActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.open_in, R.anim.open_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(FriendChatActivity.this, HealthFriendDetailActivity.class);
					intent.putExtra("nickname", nickname);
					intent.putExtra("runner_id", runnerId);
					startActivity(intent);
					overridePendingTransition(R.anim.open_in, R.anim.open_out);
				}
				break;
			// Switches to voice input: contentKind becomes "2" and the typed text is dropped. The
			// text panel is made INVISIBLE, which keeps its space, and the keyboard is hidden.
			case R.id.iv_voice:
				contentKind = "2";
				inputText.setText("");
				contentLayout.setVisibility(View.INVISIBLE);
				voiceLayout.setVisibility(View.VISIBLE);
				
				InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				break;
			case R.id.btn_send:
				contentKind = "1";
				if (inputText.getText().length() > 0) {
					new SendTextThread().start();
				} else {
					Toast.makeText(FriendChatActivity.this, "请输入聊天内容!", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// Switches back to text input and shows the keyboard.
			case R.id.iv_context_keyboard:
				contentKind = "1";
				voiceLayout.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				inputText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
				break;
			// Tap-to-retry reloads the initial page; it falls through to default, which only
			// breaks.
			case R.id.layout_nick_faile:
				loadingLayout.setVisibility(View.VISIBLE);
				requestKind = "1";
				new LoadMessagesThread().start();
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_health_friend_chat);
		
		// 注册该Activity
		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);
		
		// 获取传递数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groupId = bundle.getString("group_id");
			nickname = bundle.getString("nicheng");
			verifyStatus = bundle.getString("verify_status");
			runnerId = bundle.getString("runner_id");
		}
		
		// 初始化控件
		initViews();
		
		// 初始化数据
		initData();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
    
    /**
     * Home and Back are consumed (true) while recordState is 1, so a recording cannot be left by
     * those keys. Back otherwise opens the message list. The volume keys adjust the music stream
     * with the system volume UI and a sound.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean hasProcessed = true;
    	
    	switch (keyCode) {
	    	case KeyEvent.KEYCODE_HOME:
	    		if (recordState == 0) {
	    			hasProcessed = super.onKeyDown(keyCode, event);
	    		}
	    		break;
    		case KeyEvent.KEYCODE_BACK:
    			if (recordState == 0) {
    				openMessageList();
    			}
    			break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	    		break;
	    	default:
	    		hasProcessed = super.onKeyDown(keyCode, event);
	    		break;
    	} 
    	
    	return hasProcessed;
    }
	
    /**
     * 在已经启动的情况下再次启动时
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	groupId = intent.getStringExtra("group_id");
		nickname = intent.getStringExtra("nicheng");
		verifyStatus = intent.getStringExtra("verify_status");
		runnerId = intent.getStringExtra("runner_id");
		
		App.getInstance().dequeueActivity(this);
		App.getInstance().enqueueActivity(this);
		
		messages.clear();
		chatAdapter.clear();
		chatAdapter.notifyDataSetChanged();
		
		requestKind = "1";
		contentKind = "1";
		requestChatId = "";
		latestChatId = "";
		earliestChatId = "";
    	
		// 初始化界面数据
		initData();
    }

    @Override
	protected void onPause() {
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		
		if (recordState == 1) {
			recordState = 0;
			talkButton.setText("按住说话");
			if (recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			
			if (recorder != null) {
				recorder.stopRecording();
				recorder.deleteRecordFiles(1);
				recorder.release();
				recorder = null;
				volume = 0.0;
			}
		}
		
		chatAdapter.stopVoice();
		
		super.onPause();
	}

    @Override
	protected void onResume() {
		// 启动定时器,每隔10秒检查一次消息列表
		pollTimer = new Timer();
		TimerTask timerTask = new TimerTask() {			
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						requestKind = "3";
						requestChatId = latestChatId;
						new LoadMessagesThread().start();
					}
				});
			}
		};
        pollTimer.schedule(timerTask, 5000, 10000);
		
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.btn_context_keyboard && !isSending) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordState = 1;
					talkButton.setText("松开结束");
                    if (recorder == null) {
                        recorder = new AudioRecorder(this, voiceDir + "/voice.raw", voiceDir + "/voice.mp3", recordHandler);
                    }
                    
                    if (recorderStarted == true) {
                        recorder.deleteRecordFiles(3);
                    }
                    
                    recorder.startRecording();
                    recorderStarted = true;
                    
                    showRecordDialog();
                    recordStartTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					recordState = 0;
					talkButton.setText("按住说话");
					
					if (recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }
					
					if (recorder != null && !isSending) {
						new VoiceConvertThread().start();
						isSending = true;
					}
	
					break;
				default:
					break;
			}	
		}
		
		return false;
	}
	
	/**
	 * Answers the greeting dialog. A "8" result sends code 6, which sets verifyStatus to "1". Any
	 * other result, no reply or an exception sends code 2 with kind "2", and no network sends code
	 * 3 with kind "2", so only a hint appears.
	 */
	public class GreetReplyThread extends Thread {
		
		@Override
		public void run() {
			boolean isNetAvaliable = NetworkUtil.isNetworkAvailable(FriendChatActivity.this);
			
			if (isNetAvaliable) {
				List<NameValuePair> params;
				
				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("send_member_id", memberId));
					params.add(new BasicNameValuePair("group_id", groupId));
					
					String jsonStr = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, greetUrl, params);
					
					if (jsonStr != null) {
						JSONObject json = new JSONObject(jsonStr);
						String statusCode = json.getString("result");
						
						if ("8".equals(statusCode)) {
							uiHandler.sendEmptyMessage(6);
						} else {
							uiHandler.obtainMessage(2, "2").sendToTarget();
						}
					} else {
						uiHandler.obtainMessage(2, "2").sendToTarget();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					uiHandler.obtainMessage(2, "2").sendToTarget();
				}
			} else {
				uiHandler.obtainMessage(3, "2").sendToTarget();
			}
		}
	}
    
	/**
	 * Posts pendingText with contentKind, an empty voice field and latestChatId. On a "8" reply
	 * with data.message_data, it appends the returned records to messages and sends code 1. When a
	 * "8" reply lacks data or message_data, no handler message is sent. One Message object carries
	 * kind "4" for every outcome.
	 */
	public class SendTextThread extends Thread {
		
		@Override
		public void run() {
			Message message = new Message();
			message.obj = "4";
			
			boolean isNetAvaliable = NetworkUtil.isNetworkAvailable(FriendChatActivity.this);
			if (isNetAvaliable) {
				List<NameValuePair> params;
				
				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("send_member_id", memberId));
					params.add(new BasicNameValuePair("group_id", groupId));
					params.add(new BasicNameValuePair("content_kbn", contentKind));
					params.add(new BasicNameValuePair("content", pendingText));
					params.add(new BasicNameValuePair("voice", ""));
					params.add(new BasicNameValuePair("chat_id", latestChatId));
					
					String jsonStr = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, sendUrl, params);
					
					if (jsonStr != null) {
						JSONObject json = new JSONObject(jsonStr);
						String statusCode = json.getString("result");
						
						if (statusCode.equals("8")) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								
								if (data.has("message_data")) {
									JSONArray messagesRecords = data.getJSONArray("message_data");
									
									for (int i = 0; i < messagesRecords.length(); i++) {
										ChatMessage record = new ChatMessage();
										JSONObject messageRecord = messagesRecords.getJSONObject(i);
										
										if (messageRecord.has("chat_id")) {
											record.setText1(messageRecord.getString("chat_id"));
										}
										
										if (messageRecord.has("send_member_id")) {
											record.setText2(messageRecord.getString("send_member_id"));
										}
										
 			    						if (messageRecord.has("send_member_photo")) {
											record.setText3(messageRecord.getString("send_member_photo"));
										}
										
										if (messageRecord.has("send_member_nickname")) {
											record.setText4(messageRecord.getString("send_member_nickname"));
										}
										
										if (messageRecord.has("message_type")) {
											record.setText5(messageRecord.getString("message_type"));
										}
 			    						
										if (messageRecord.has("content_type")) {
											record.setText6(messageRecord.getString("content_type"));
										}
										
										if (messageRecord.has("content")) {
											record.setText7(messageRecord.getString("content"));
										}
										
										if (messageRecord.has("voice_file")) {
											record.setText8(messageRecord.getString("voice_file"));
										}
										
										if (messageRecord.has("send_time")) {
											record.setText9(messageRecord.getString("send_time"));
										}
										
										messages.add(record);
									}
									
									message.what = 1;
									uiHandler.sendMessage(message);
								}
							}
						} else {
							message.what = 2;
							uiHandler.sendMessage(message);
						}
					} else {
						message.what = 2;
						uiHandler.sendMessage(message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					message.what = 2;
					uiHandler.sendMessage(message);
				}
			} else {
				message.what = 3;
				uiHandler.sendMessage(message);
			}
		}
	}
    
	/**
	 * Runs after the button is released or the 60 s limit is reached. It stops, calls
	 * deleteRecordFiles(1), releases and clears the recorder, then measures from recordStartTime.
	 * Under 2 s it sends code 10 to re-enable recording and 12 for the toast. Otherwise it starts
	 * VoiceSendThread and sends 11 for the progress dialog.
	 */
	public class VoiceConvertThread extends Thread {
		@Override
		public void run() {
			TagLogger logger = new TagLogger();
			logger.errorIfEnabled("ConvertFileThread");
			
			recorder.stopRecording();
			recorder.deleteRecordFiles(1);
			recorder.release();
			recorder = null;
			volume = 0.0;
			
			if (System.currentTimeMillis() - recordStartTime < minRecordSeconds * 1000) {
				uiHandler.sendEmptyMessage(10);
				uiHandler.sendEmptyMessage(12);
			} else {
				new VoiceSendThread().start();
				uiHandler.sendEmptyMessage(11);
			}
		}
	}
	
    
	/**
	 * Uploads voice.mp3 as the "voice" file with content_kbn "2" and empty content. Code 10 is
	 * sent as soon as the post returns, before the reply is parsed, and also on an exception or no
	 * network. Reply handling matches SendTextThread, with kind "4".
	 */
	public class VoiceSendThread extends Thread {
		@Override
		public void run() {
			TagLogger logger = new TagLogger();
			logger.errorIfEnabled("SendVoiceThread");
			
			Message message = new Message();
			message.obj = "4";
			
			boolean isNetAvaliable = NetworkUtil.isNetworkAvailable(FriendChatActivity.this);
			if (isNetAvaliable) {
				try {
					String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			        String fileName = "HealthRun/voice/voice.mp3";
			        
			        if (sdcardPath != null) {
			        	List<NameValuePair> params = new ArrayList<NameValuePair>();
			        	Map<String, File> files = new HashMap<String, File>();
			        	
						params.add(new BasicNameValuePair("send_member_id", memberId));
						params.add(new BasicNameValuePair("group_id", groupId));
						params.add(new BasicNameValuePair("content_kbn", "2"));
						params.add(new BasicNameValuePair("content", ""));
						params.add(new BasicNameValuePair("chat_id", latestChatId));
						files.put("voice", new File(sdcardPath + fileName));
						
						String jsonStr = HttpUtil.postWithFiles(AppConfig.connectTimeout, AppConfig.connectTimeout, sendUrl, params, files);
			    		
			    		uiHandler.sendEmptyMessage(10);
			    		
			    		if (jsonStr != null) {
							JSONObject json = new JSONObject(jsonStr);
							String statusCode = json.getString("result");
							if (statusCode.equals("8")) {
								if (json.has("data")) {
									JSONObject data = json.getJSONObject("data");
									
									if (data.has("message_data")) {
										JSONArray messagesRecords = data.getJSONArray("message_data");
										
										for (int i = 0; i < messagesRecords.length(); i++) {
											ChatMessage record = new ChatMessage();
											JSONObject messageRecord = messagesRecords.getJSONObject(i);
											
											if (messageRecord.has("chat_id")) {
												record.setText1(messageRecord.getString("chat_id"));
											}
											
											if (messageRecord.has("send_member_id")) {
												record.setText2(messageRecord.getString("send_member_id"));
											}
											
											if (messageRecord.has("send_member_photo")) {
												record.setText3(messageRecord.getString("send_member_photo"));
											}
											
											if (messageRecord.has("send_member_nickname")) {
												record.setText4(messageRecord.getString("send_member_nickname"));
											}
											
											if (messageRecord.has("message_type")) {
												record.setText5(messageRecord.getString("message_type"));
											}
											
											if (messageRecord.has("content_type")) {
												record.setText6(messageRecord.getString("content_type"));
											}
											
											if (messageRecord.has("content")) {
												record.setText7(messageRecord.getString("content"));
											}
											
											if (messageRecord.has("voice_file")) {
												record.setText8(messageRecord.getString("voice_file"));
											}
											
											if (messageRecord.has("send_time")) {
												record.setText9(messageRecord.getString("send_time"));
											}
											
											messages.add(record);
										}
										
										message.what = 1;
										uiHandler.sendMessage(message);
									}
								}
							} else {
								message.what = 2;
								uiHandler.sendMessage(message);
							}
			    		} else {
			    			message.what = 2;
							uiHandler.sendMessage(message);
			    		}
			        }
				} catch (Exception ex) {
					ex.printStackTrace();
					uiHandler.sendEmptyMessage(10);
					message.what = 2;
					uiHandler.sendMessage(message);
				}
			} else {
				uiHandler.sendEmptyMessage(10);
				message.what = 3;
				uiHandler.sendMessage(message);
			}
		}
	}

	/**
	 * kind and chatId copy requestKind and requestChatId when the object is built, so a later poll
	 * tick or refresh cannot change a request already under way. The reply's "more" value updates
	 * hasMore.
	 */
	public class LoadMessagesThread extends Thread {
		private final String kind = requestKind;
		private final String chatId = requestChatId;
		
        @Override
        public void run() {
        	String loadingErrorKind = kind;
        
        	Message message = new Message();
        	message.obj = loadingErrorKind;
        
        	boolean isNetAvaliable = NetworkUtil.isNetworkAvailable(FriendChatActivity.this);
        	if (isNetAvaliable) {
        		List<NameValuePair> params;
        		
        		try {
        			params = new ArrayList<NameValuePair>();
            		params.add(new BasicNameValuePair("group_id", groupId));
            		params.add(new BasicNameValuePair("kbn", kind));
            		params.add(new BasicNameValuePair("chat_id", chatId));
            		
            		String jsonStr = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, chatUrl, params);
            		if (jsonStr != null) {
            			JSONObject json = new JSONObject(jsonStr);
            			String statusCode = json.getString("result");
            			
            			if (statusCode.equals("8") && json.has("data")) {
            				JSONObject data = json.getJSONObject("data");
            				
            				if (data.has("more")) {
            					hasMore = data.getString("more");
            				}
            				
    						// loaded stays null when the reply has no message_data; messages is
    						// then left as it was.
    						final List<ChatMessage> loaded = data.has("message_data") ? new ArrayList<ChatMessage>() : null;
    						if (data.has("message_data")) {
    							JSONArray messagesRecords = data.getJSONArray("message_data");
    							
    							// Record fields map as text1 chat_id, text2 send_member_id, text3
    							// photo, text4 nickname, text5 message_type, text6 content_type,
    							// text7 content, text8 voice_file, text9 send_time; the send
    							// threads use the same mapping, and absent keys leave the field
    							// unset.
    							for (int i = 0; i < messagesRecords.length(); i++) {
    								ChatMessage record = new ChatMessage();
    								JSONObject messageRecord = messagesRecords.getJSONObject(i);
    								
    								if (messageRecord.has("chat_id")) {
										record.setText1(messageRecord.getString("chat_id"));
									}
    								
    								if (messageRecord.has("send_member_id")) {
										record.setText2(messageRecord.getString("send_member_id"));
									}
    								
    								if (messageRecord.has("send_member_photo")) {
										record.setText3(messageRecord.getString("send_member_photo"));
									}
									
									if (messageRecord.has("send_member_nickname")) {
										record.setText4(messageRecord.getString("send_member_nickname"));
									}
									
									if (messageRecord.has("message_type")) {
										record.setText5(messageRecord.getString("message_type"));
									}
									
									if (messageRecord.has("content_type")) {
										record.setText6(messageRecord.getString("content_type"));
									}
									
									if (messageRecord.has("content")) {
										record.setText7(messageRecord.getString("content"));
									}
									
 			    					if (messageRecord.has("voice_file")) {
										record.setText8(messageRecord.getString("voice_file"));
									}
									
									if (messageRecord.has("send_time")) {
										record.setText9(messageRecord.getString("send_time"));
									}
									
									loaded.add(record);
     							}
    						}
    						
    						message.what = 1;
    						final Message result = message;
    						// Success is delivered by a posted Runnable that swaps the buffer on
    						// the main thread and then calls handleMessage directly, so the swap
    						// and the merge happen in one main-thread turn.
    						uiHandler.post(new Runnable() {
    							@Override
    							public void run() {
    								if (loaded != null) {
    									messages.clear();
    									messages.addAll(loaded);
    								}
    								uiHandler.handleMessage(result);
    							}
    						});
            			} else {
            				// A result other than "8", or a reply without data, no reply, or an
            				// exception, sends code 2; no network sends code 3. In each case obj
            				// is the kind, so the handler picks the right hint.
            				message.what = 2;
            				uiHandler.sendMessage(message);
            			}
            		} else {
        				message.what = 2;
    					uiHandler.sendMessage(message);
        			}
        		} catch (Exception ex) {
        			ex.printStackTrace();
        			message.what = 2;
        			uiHandler.sendMessage(message);
        		}
        	} else {
        		message.what = 3;
        		uiHandler.sendMessage(message);
        	}
        }
    }
}
