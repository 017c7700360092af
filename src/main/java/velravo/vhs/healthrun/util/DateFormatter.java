/*
 * Formats an epoch-millisecond timestamp as a year-month-day hour:minute:second string.
 */
package velravo.vhs.healthrun.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳转 yyyy-MM-dd HH:mm:ss（轨迹点时间）。
 */
public class DateFormatter {

	public static String formatDate(long millis) {
		// A new formatter per call shares no state between threads and uses the device's default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
