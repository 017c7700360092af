/*
 * Builds a last-updated label from the current time of day.
 */
package velravo.vhs.healthrun.club.net;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化时间的工具类 
 */
public class TimeFormatter {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");

    /**
     * 获取"最后更新：今天xx:xx"
     */
    public static String getLastUpdateText() {
        Date now = new Date();
        // Always says today: at 9:05 in the evening it yields 最后更新：今天21:05, since HH gives a
        // zero-padded 24-hour hour.
        return "最后更新：今天" + timeFormat.format(now);
    }
    
}
