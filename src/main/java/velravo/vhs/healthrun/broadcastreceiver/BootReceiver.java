/*
 * Starts AccelerometerService in response to two broadcasts. The custom poll action starts it
 * whenever it is not reported running. The boot-completed action starts it only when the autoStart
 * flag in "app_info" is true (it defaults to true) and the saved login and user details are all
 * present. Both paths ask AppConfig.isServiceRunning with the service's class name first and skip
 * startService when it answers true.
 */
package velravo.vhs.healthrun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltator.vhealth.company.coodoo.AccelerometerService;

import velravo.vhs.healthrun.app.AppConfig;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * These two fields are filled only on the boot path, and only when autoStart is on; the poll
	 * path never touches them.
	 */
	SharedPreferences loginPreferences;
	SharedPreferences userPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction() != null) {
			// The poll path checks neither autoStart nor the saved login, so it can start the
			// service even when boot-time auto start is switched off.
			if ("vhs.healthrun.coodong.POLL_SERVICE".equals(intent.getAction())) {
				if (!AppConfig.isServiceRunning(context,
						AccelerometerService.class.getName())) {
					Intent _intent = new Intent(context,
							AccelerometerService.class);
					context.startService(_intent);
				}
			}
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

				// 读程序配置
				SharedPreferences prefs = context.getSharedPreferences(
						"app_info", Context.MODE_PRIVATE);

				boolean isAutoStart = prefs.getBoolean("autoStart", true);

				if (isAutoStart) {

					loginPreferences = context.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					userPreferences = context.getSharedPreferences(
							"user_info", Context.MODE_PRIVATE);

					String loginName = loginPreferences.getString(
							"login_name", "");
					String loginPassword = loginPreferences.getString(
							"login_password", "");

					String uid = userPreferences.getString("member_id",
							"");
					String nickname = userPreferences.getString(
							"nickname", "");

					// Each of the four stored strings must be at least two characters long.
					// Missing keys read as "" and fail, and so does a one-character value such as
					// a nickname of "A".
					if (loginName.length() > 1 && loginPassword.length() > 1
							&& uid.length() > 1 && nickname.length() > 1) {

						if (!AppConfig.isServiceRunning(
								context,
								AccelerometerService.class.getName())) {
							Intent _intent = new Intent(context,
									AccelerometerService.class);
							context.startService(_intent);
						}
					}
				}
			}

		}

	}
}
