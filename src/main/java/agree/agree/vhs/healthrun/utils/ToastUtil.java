/*
 * Shows a one-off long or short toast with the given text, creating a new Toast on each call.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
