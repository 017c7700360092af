/*
 * Reports whether the device has an active network connection. All three public methods give the
 * same answer through one check.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：是否有已连接的网络。三个方法名是同一个检查。
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		// A null service is treated as offline.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which also counts as
		// offline.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		// Alias that delegates to the same check, so behaviour stays identical.
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}
}
