/*
 * Exposes one JavaScript-callable method that returns the string stored under the key "detail"
 * through SPUtils, so a web page can read it.
 */
package agree.agree.vhs.healthrun.common;

import agree.agree.vhs.healthrun.utils.SPUtils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 处理h5交换数据类
 */

public class AndroidJsValue {

    private Activity context;

    public AndroidJsValue(Activity context) {
        this.context = context;
    }

    @JavascriptInterface
    public String androidAndIosJs() {
         String tag = SPUtils.getInstance(context).getStr("detail");
        return tag;
    }
}
