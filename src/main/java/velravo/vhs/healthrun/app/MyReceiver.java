/*
 * Handles JPush broadcasts. Registration and rich-push events are only logged, a custom message
 * becomes either a system notification or an in-app undo bar, and opening a notification sends a
 * fully set-up user to TabHomeActivity. The first onReceive on each receiver instance fills the
 * ignore list and the NotificationManager, and the static manager lets cancelAllNotifications
 * clear the three rotating ids from elsewhere. Whether the app is in the foreground, and which
 * activity is on top, decides how handleMessage shows a message, while isUserInfoComplete decides
 * where a tap leads.
 */
package velravo.vhs.healthrun.app;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.fragment.TabHomeActivity;

public class MyReceiver extends BroadcastReceiver {
	
	/**
	 * Updated on every handleMessage call, including calls with a null message.
	 */
	public static long lastNotifyTime = 0;
	
	/**
	 * Notifications rotate through these three ids, so at most three are shown at once and a
	 * fourth replaces the oldest.
	 */
	private static int[] notificationIds = {102, 103, 104};
	private static int notifyIndex = 0;

	private static final TagLogger logger = LoggerProvider.getLogger();

	/**
	 * The notification id extra is read as an int and every other key as a string, for logging
	 * only.
	 */
	private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
	
	/**
	 * Does nothing until a receiver has run initNotificationData in this process, because the
	 * manager is set only there.
	 */
	public static void cancelAllNotifications() {
		if (notificationManager != null) {
			for (int i=0;i<notificationIds.length; i++) {
				int notificationId = notificationIds[i];
				notificationManager.cancel(notificationId);
			}
		}
	}

	private static NotificationManager notificationManager;

	/**
	 * This is an instance flag, so each new receiver instance repeats the setup and reassigns the
	 * static manager.
	 */
	private boolean initialized = false;

	/**
	 * Full class names of activities over which no undo bar is shown.
	 */
	private List<String> ignoredActivities = new ArrayList<String>();
	private List<String> messageTexts = new ArrayList<String>();

	private void initNotificationData(Context context) {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		ignoredActivities.add("velravo.vhs.healthrun.activity.CompanyMessageActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.AboutNearPerActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.FriendChatActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.FriendChatGroupActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.FriendMessageActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.HealthAideActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.HealthFriendActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.HealthFriendDetailActivity");
		ignoredActivities.add("velravo.vhs.healthrun.activity.HealthInviteRunActivity");

		messageTexts.add("你有一条系统通知");
		messageTexts.add("你有一条企业公告");
		messageTexts.add("你有一条意见反馈");

		initialized = true;
	}

	/**
	 * A null message shows nothing but still updates lastNotifyTime. In the background a system
	 * notification is posted. In the foreground, the top activity's full class name goes to
	 * App.showUndoBar unless it is in ignoredActivities, with notificationId passed on as the bar
	 * type.
	 */
	private void handleMessage(Context context, String message, int notificationId) {
		if (message != null) {
			if (!isAppInForeground(context)) {
				showNotification(context, "跑步助手", message);
			} else {
				String activityName = getTopActivityName(context);
				if (!ignoredActivities.contains(activityName)) {
					App.getInstance().showUndoBar(activityName, message, notificationId);
				}
			}
		}

		lastNotifyTime = System.currentTimeMillis();
	}

	/**
	 * Tapping opens HealthRunActivity when isUserInfoComplete holds, otherwise LoginActivity.
	 */
	private void showNotification(Context context, String title, String message) {
		Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
		// 设置为默认的声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 设置为默认震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
				
	 
		
		Intent notificationIntent = null;  // 点击该通知后要跳转的Activity
		
		PendingIntent contentItent = null;
		
		if (isUserInfoComplete(context)) {
			notificationIntent = new Intent(context,HealthRunActivity.class);
			
		} else {
			notificationIntent = new Intent(context,
					LoginActivity.class);
		}
		
		// Request code 100 is shared: an equal intent gets back the existing PendingIntent.
		contentItent = PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		notification.setLatestEventInfo(context, title, message, contentItent);
		// 把Notification传递给NotificationManager
		 notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The index advances before use, so starting from 0 the ids go 103, 104, 102, 103.
		notifyIndex = (notifyIndex + 1) % notificationIds.length;
		int notificationId = notificationIds[notifyIndex];
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * True only when all eight stored values are non-empty. A missing key reads as "" and so
	 * counts as empty. Every check runs even after one has failed.
	 */
	private boolean isUserInfoComplete(Context context) {
		
		SharedPreferences loginPrefs= context.getSharedPreferences("login_info",Context.MODE_PRIVATE);
		String user_name = loginPrefs.getString("login_name", "");
		String user_password =loginPrefs.getString("login_password", "");
		SharedPreferences userPrefs= context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String member_id = userPrefs.getString("member_id", "");
		String nickname = userPrefs.getString("nickname", "");
		String birth = userPrefs.getString("birth", "");
		String weight = userPrefs.getString("weight", "");
		String height = userPrefs.getString("height", "");
		String sex = userPrefs.getString("sex", "");
		
		boolean isValid = true;
		
		if (user_name.length()<=0) {
			isValid = false;
		}
		
		if (user_password.length() <=0) {
			isValid = false;
		}
		
		if (member_id.length() <=0) {
			isValid = false;
		}
		
		if (nickname.length() <=0) {
			isValid = false;
		}
		
		if (birth.length() <=0) {
			isValid = false;
		}
		
		if (weight.length() <=0) {
			isValid = false;
		}
		
		if (height.length() <=0) {
			isValid = false;
		}
		
		if (sex.length() <=0) {
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Returns false while the keyguard restricts input or when no task is reported. Otherwise it
	 * compares the top activity's package with this app's package.
	 */
	@SuppressWarnings("deprecation")
	private boolean isAppInForeground(Context context) {
		boolean isLocked = ((KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE))
				.inKeyguardRestrictedInputMode();

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo currentRunningTask = tasks.get(0);
		
		ComponentName topActivity = currentRunningTask.topActivity;
		

		if (!isLocked) {

			if (context.getPackageName().equals(
					topActivity.getPackageName())) {
				return true;
			} else
				return false;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Returns "" when no running task is reported, otherwise the top activity's full class name,
	 * the same form as the entries in ignoredActivities.
	 */
	private String getTopActivityName(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return "";
		}
		ActivityManager.RunningTaskInfo currentRunningTask = tasks.get(0);
		
		ComponentName topActivity = currentRunningTask.topActivity;
		return topActivity.getClassName();
	}

	/**
	 * Dispatches on the action string. ACTION_REGISTRATION_ID, ACTION_UNREGISTER and
	 * ACTION_RICHPUSH_CALLBACK are only logged, and any other action is logged as unhandled.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!initialized) {
			initNotificationData(context);
		}

        Bundle bundle = intent.getExtras();
         
        logger.debugIfEnabled("onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			logger.debugIfEnabled("接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			logger.debugIfEnabled("接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	logger.debugIfEnabled("接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        			
        	// Passes -1 as the id, so an undo bar reached from this path always gets type -1.
        	handleMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE), -1);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	logger.debugIfEnabled("接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        	logger.debugIfEnabled("接收到推送下来的通知的ID: " + notifactionId);
        	// With a null message, handleMessage only updates lastNotifyTime. The received
        	// notification id is just logged.
        	handleMessage(context, null, -1);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	logger.debugIfEnabled("用户点击打开了通知");
        	
			// TabHomeActivity is launched only when the user is logged in. A receiver context
			// needs NEW_TASK to start an activity.
			if (isUserInfoComplete(context)) {
				Intent mi = new Intent(context,TabHomeActivity.class);
				mi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mi);
			}
        
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			logger.debugIfEnabled("用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        	
        } else {
        	logger.debugIfEnabled("Unhandled intent - " + intent.getAction());
        }
	}

}
