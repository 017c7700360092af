/*
 * Screen size helpers that read the context's display metrics.
 */
package velravo.vhs.healthrun.club.net;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtil {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp 转 px */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }
}
