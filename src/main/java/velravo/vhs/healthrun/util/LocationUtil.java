/*
 * Checks whether the system GPS location provider is switched on.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位设置。
 */
public class LocationUtil {

	/** GPS 是否打开。 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service is treated as GPS off instead of failing.
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
