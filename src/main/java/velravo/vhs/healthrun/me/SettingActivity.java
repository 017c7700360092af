/*
 * Settings screen that routes taps on its rows to other screens, a cloud sync or a version check,
 * and keeps the voice-prompt preference in the Summary store. onClick dispatches by view id. The
 * version check runs on a plain thread that parses the server reply and posts a numeric code to
 * messageHandler. The handler then hides the loading overlay and shows an undo bar or an update
 * dialog on the main thread. The same handler is passed to SyncController.syncAndNotify, and its
 * codes 4 and 5 end a sync. Listeners are attached only in onCreate, after every view and the
 * member_id and user_type values are loaded, so onClick always finds them set.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.UserGuideActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.update.AppUpdater;
import velravo.vhs.healthrun.util.ActionUploader;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.SyncController;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.web.AdvicePageActivity;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener{
	/**
	 * Run count from the stored Summary; it is only written to the log when cloud sync is tapped.
	 */
	private int actionTimes;
	/**
	 * "1" means voice prompts on and "0" off, as written by the checkbox listener; a null or any
	 * other stored value shows the box unchecked.
	 */
	private String voiceSetting;
	private Button backButton;
	private CheckBox voiceCheckBox;
	private Summary summary;
	private RelativeLayout sportAlarmLayout,shareLayout,versionLayout,opinionLayout,productIntroduceLayout,downloadDataLayout,operatingGuideLayout,aboutVhsLayout;
	private RelativeLayout alarmClocksAuthLayout,operatingAuthLayout;
	private LinearLayout voiceLayout,downloadDataContainer;
	private TextView versionText,aboutInfoText;
	/**
	 * Loading overlay that showLoading reveals during the version check; it is also passed to
	 * SyncController together with loadingMsgText, so a sync uses the same overlay.
	 */
	private RelativeLayout loadingLayout;
	private TextView loadingMsgText;
	private static final TagLogger LOGGER = LoggerProvider.getLogger();

	private ActionUploader activityHelper;

	// 云同步
	private String checkDownloadUrl,downloadDataUrl,uploadSportDataUrl,memberId;	
	
	//当前软件版本
	private String appVersion;
	/**
	 * Written by the checkVersion worker thread before it posts code 2, then read by
	 * messageHandler on the main thread; it is empty when the reply's data object has no content
	 * key.
	 */
	private String versionContent;
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Does the real update once the user presses the positive button of the update dialog.
	 */
	private AppUpdater appUpdater;
	
	//软件当前版本检测接口
	private String resultCode,detectVersionUrl;
	
	/**
	 * Empty until onCreate reads user_type; it is passed unchanged to SyncController.
	 */
	private String userType = "";

	private SharedPreferences userPrefs;
	
	private SummaryDao summaryDao;
	
	// 显示Loading
	private void showLoading(String msg) {
		loadingMsgText.setText(msg);
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	// 隐藏Loading
	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent;
		// Each case matches a view id registered in onCreate; a registered view whose id has no
		// case here does nothing when tapped.
		switch (arg0.getId()) {
		case R.id.btn_back_setting:
			finish();
			break;
			
		// 闹钟
		case R.id.layout_AlarmClocks_auth_setting:
				Intent intent1 = new Intent();
				intent1.setClass(SettingActivity.this, AlarmClocksActivity.class);
				startActivity(intent1);
			break;
		// 权限
		case R.id.layout_operating_auth_setting:
			// Opens the system app-details page for this package, built from the package name as a
			// "package:" URI.
			Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
			startActivity(intent2);
			break;
			
		case R.id.layout_download_data_setting:
			LOGGER.infoIfEnabled("action_times为" + actionTimes);
			StatService.onEvent(this,"sync_id","云同步");
			// Hands the overlay, its text view, messageHandler, the member id, the three sync URLs
			// and userType to SyncController, which reports back through messageHandler.
			SyncController.syncAndNotify(this, loadingMsgText, loadingLayout,messageHandler, memberId, uploadSportDataUrl, checkDownloadUrl, downloadDataUrl, false,userType);
			break;
			
		case R.id.layout_version_setting:
			// With no network the check is not started and the overlay is never shown, so nothing
			// has to be hidden afterwards.
			if (NetworkUtil.isNetworkAvailable(this)) {
				showLoading("检查中...");
				checkVersion();
			} else {
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this,1);
			}
			break;
			
		case R.id.layout_opinion_setting:
			intent = new Intent();
			intent.setClass(SettingActivity.this, AdvicePageActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_product_introduce_setting:
			intent = new Intent();
			intent.setClass(SettingActivity.this, ProductIntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_about_vhs:
			intent = new Intent();
			intent.putExtra("pageTitle", "关于我们");
			intent.putExtra("urlStr", "http://dev.health-poster.example/vhsPoster/");
			intent.putExtra("returnType", 13);
			intent.setClass(SettingActivity.this, WebMainTwoActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_operating_guide_setting:
			intent = new Intent();
			intent.setClass(SettingActivity.this, UserGuideActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	// 检测新版本
	private void checkVersion() {
		// Runs off the main thread because HttpUtil.post blocks; results return only as messages
		// to messageHandler, and no view is touched here.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> pairList = new ArrayList<NameValuePair>();
					pairList.add(new BasicNameValuePair("device", "Android"));
					pairList.add(new BasicNameValuePair("version",
							appVersion));
					String result = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, detectVersionUrl, pairList);
					if(result != null){
						LOGGER.infoIfEnabled("return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);
						resultCode = jsonObject.getString("result");
						// Result "1" maps to handler code 1 (already latest) and "2" to code 2
						// (update needed). Result "9", a null reply and any exception all map to
						// code 3 (network retry hint).
						if (resultCode.equals("1")) {
							Message msg = Message.obtain();
							msg.what = 1;
							messageHandler.sendMessage(msg);
						} else if (resultCode.equals("2")){
							// getJSONObject throws when data is missing, which lands in the catch
							// and becomes code 3; only the content key inside data is optional.
							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (dataObject.has("content")){
								// Assigned before sendMessage, so the main thread already sees the
								// new text when it handles code 2.
								versionContent = dataObject.getString("content");
							} else {
								versionContent = "";
							}
							
							Message msg = Message.obtain();
							msg.what = 2;
							messageHandler.sendMessage(msg);
						} else if (resultCode.equals("9")) {
							Message msg = Message.obtain();
							msg.what = 3;
							messageHandler.sendMessage(msg);
						}
					}else{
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
		});
		thread.start();
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so this Handler uses the
	 * main looper; that lets handleMessage update views and show dialogs for results posted from
	 * other threads.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 版本是最新的
			case 1:
				hideLoading();
				UndoBarController.showUndoBar(
						SettingActivity.this, AppConfig.latestVersionMsg, SettingActivity.this,2);
				break;
			// 需要更新版本
			case 2:
				hideLoading();
				// Non-empty content becomes the dialog body under an update title; null or empty
				// content falls back to a generic prompt title with AppConfig.updateNeededMsg.
				if (versionContent != null && versionContent.length() > 0){
					dialogTitle = "更新咯~";
					dialogMessage = versionContent;
				} else {
					dialogTitle = "提示";
					dialogMessage = AppConfig.updateNeededMsg;
				}

				// Checked after the overlay is hidden but before the dialog is built, because a
				// dialog cannot be shown on an activity whose window is going away.
				if (SettingActivity.this.isFinishing()) {
					break;
				}
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(dialogTitle)
						.setMessage(dialogMessage)
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										appUpdater.showUpdateDialog(false);
									}
								})
						.setNegativeButton("以后再说",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).show();
				break;
			// 网络不好，重试
			case 3:
				hideLoading();
				UndoBarController.showUndoBar(
						SettingActivity.this, AppConfig.netBadRetryHint, SettingActivity.this,1);
				break;
			case 4: // 上传失败
				hideLoading();
				UndoBarController.showUndoBar(
						SettingActivity.this, AppConfig.syncFailMsg, SettingActivity.this,1);
				// Both sync outcomes clear App's sport-started flag, so it is reset whether the
				// upload failed (code 4) or succeeded (code 5).
				App.getInstance().setSportStarted(false);
				break;
			case 5: // 上传成功
				hideLoading();
				UndoBarController.showUndoBar(
						SettingActivity.this, AppConfig.syncOkMsg, SettingActivity.this,2);
				App.getInstance().setSportStarted(false);
				break;
			}
		}
	};
	
	/**
	 * UndoBar回调
	 */
	@Override
	public void onUndo(Parcelable parcelable) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		App.getInstance().addActivity(this);
		
		backButton = (Button) findViewById(R.id.btn_back_setting);
		voiceCheckBox = (CheckBox) findViewById(R.id.cb_voice_setting); 
		sportAlarmLayout = (RelativeLayout) findViewById(R.id.layout_sport_alarm_setting);
		shareLayout = (RelativeLayout) findViewById(R.id.layout_share_setting);
		aboutInfoText = (TextView) findViewById(R.id.tv_about_info);
		
		versionLayout = (RelativeLayout) findViewById(R.id.layout_version_setting);
		versionText = (TextView) findViewById(R.id.tv_version_setting);
		opinionLayout = (RelativeLayout) findViewById(R.id.layout_opinion_setting);
		productIntroduceLayout = (RelativeLayout) findViewById(R.id.layout_product_introduce_setting);
		aboutVhsLayout = (RelativeLayout) findViewById(R.id.layout_about_vhs);
		operatingGuideLayout = (RelativeLayout) findViewById(R.id.layout_operating_guide_setting);
		downloadDataLayout = (RelativeLayout) findViewById(R.id.layout_download_data_setting);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingMsgText = (TextView) findViewById(R.id.tv_loading_msg);
		voiceLayout = (LinearLayout)findViewById(R.id.ll_voice_setting);
		downloadDataContainer = (LinearLayout)findViewById(R.id.ll_download_data_setting);
		
		// 增加闹钟管理跳转
		alarmClocksAuthLayout = (RelativeLayout) findViewById(R.id.layout_AlarmClocks_auth_setting);
		alarmClocksAuthLayout.setOnClickListener(this);
		operatingAuthLayout = (RelativeLayout) findViewById(R.id.layout_operating_auth_setting);
		operatingAuthLayout.setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		sportAlarmLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		productIntroduceLayout.setOnClickListener(this);
		operatingGuideLayout.setOnClickListener(this);
		downloadDataLayout.setOnClickListener(this);
		aboutVhsLayout.setOnClickListener(this);
		
		activityHelper = ActionUploader.getInstance(SettingActivity.this, this);
		appUpdater = new AppUpdater(this);
		//软件当前版本检测接口
		detectVersionUrl = "http://health-api.example/index.php?m=Interface&a=detectVersion";
		
		checkDownloadUrl = "http://health-api.example/index.php?m=Interface&a=checkIsDownload";
		downloadDataUrl = "http://health-api.example/index.php?m=Interface&a=downloadCloudData";
		uploadSportDataUrl = "http://health-api.example/japi/actionLst/uploadSportData";
		
		// Missing keys default to empty strings, so memberId and userType are never null when
		// handed to the DAO or to sync.
		userPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = userPrefs.getString("member_id", "");
		// 获取用户类型
		userType = userPrefs.getString("user_type", "");
		// 菜单栏
		userPrefs.getString("menu_list", "");
		// 菜单状态
		userPrefs.getString("menu_status", "");
		// With these fixed lists the loop stops at index 0: the first name equals the one being
		// searched for and its status is "1". So status becomes 1, and both the voice and
		// cloud-sync sections are shown. A name with no status at the same index is skipped.
		String [] menuNames = "健康行;健康测评;一键呼;积分乐园;场馆预定;心和谐;团购".split(";");
		String [] menuStatuses = "1;1;1;1;1;1;1".split(";");
		int status = 0;
		for(int i=0;i<menuNames.length;i++){
			if(i<menuStatuses.length){
				if("健康行".equals(menuNames[i])){
					if("1".equals(menuStatuses[i])){
						status = 1;
						break;
					}
				}
			}
		}
		appVersion = App.getInstance().getAppVersion();
		// The version is shown with a "v" prefix, so a version of 2.1 displays as v2.1.
		versionText.setText("v" + appVersion);
		aboutInfoText.setText("关于" + getResources().getString(R.string.app_name));
		voiceLayout.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		downloadDataContainer.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		summaryDao = SummaryDao.getInstance(this);
		// The stored voice flag and run count for the current member come from this one Summary
		// row.
		summary = summaryDao.getSummary(memberId);
		voiceSetting = summary.getVoice();
		actionTimes = summary.getTimes();
		if (voiceSetting != null && voiceSetting.equals("1")) {
			voiceCheckBox.setChecked(true);
		} else {
			voiceCheckBox.setChecked(false);
		}
		
		// Attached after the initial setChecked, so showing the stored state does not trigger a
		// write; each later toggle stores "1" or "0" for memberId through updateVoice.
		voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				if (isChecked) {
					// Setting the state the box already has does not call this listener again,
					// because CompoundButton notifies only on an actual change.
					buttonView.setChecked(true);
					voiceSetting = "1";
					//更新用户设置
					summaryDao.updateVoice(memberId, voiceSetting);
				}else{  
					buttonView.setChecked(false);
					voiceSetting = "0";
					//更新用户设置
					summaryDao.updateVoice(memberId, voiceSetting);
				}  
			}  
			});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume, so each visible period is timed under
		// the same settings-title page name.
		StatService.onPageEnd(this, getString(R.string.setting_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, getString(R.string.setting_title));
	} 

}
