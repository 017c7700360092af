/*
 * Results reach the main thread in the order they were posted. onSuccess is abstract, while
 * onError only logs a warning with the code and message by default, so a subclass that must react
 * to failures has to override it.
 */
package agree.agree.vhs.healthrun.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 网络请求回调。AsyncCallBack 在 OkHttp 的工作线程里调用 sendSuccessMessage / sendFailMessage，
 * 这两个方法把结果交给主线程，onSuccess / onError 因此可以直接操作界面。
 */
public abstract class CallBack<T> {

    /**
     * One static Handler bound to the main looper serves every callback instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T result);

    public void onError(String code, String msg) {
        Log.w("CallBack", code + " " + msg);
    }

    public void sendSuccessMessage(final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public void sendFailMessage(final String code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(code, msg);
            }
        });
    }
}
