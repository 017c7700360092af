/*
 * Reads the screen width and height in pixels from the context's display metrics. It also looks up
 * the platform status_bar_height dimension by name and returns 0 when that resource id is not
 * found.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，取不到时为 0
     */
    public static int getStatusHight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
