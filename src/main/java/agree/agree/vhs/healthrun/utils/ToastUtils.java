/*
 * Shows short toasts through one shared static Toast, so a new message replaces the text of the
 * toast already made instead of creating another.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast toast;

    //短时间显示吐司
    public static void showShort(Context context, String message) {
        initToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int id) {
        initToast(context, id, Toast.LENGTH_SHORT);
    }


    /**
     * The first call creates the toast with this Context; later calls only change its text and
     * show it again, keeping the first Context.
     */
    private static void initToast(Context context, int id, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }

        toast.show();
    }

    private static void initToast(Context context, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }

        toast.show();
    }
}
