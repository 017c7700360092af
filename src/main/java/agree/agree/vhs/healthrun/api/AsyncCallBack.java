package agree.agree.vhs.healthrun.api;

import agree.agree.vhs.healthrun.eventbus.ErrorEvent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.e;
import okhttp3.f;
import okhttp3.x;

import org.greenrobot.eventbus.c;

/**
 * Adapts a network call's callbacks to CallBack<T>. Each handled outcome ends in one call on
 * callback, and each failure first builds an ErrorEvent carrying the same code, text, tag and
 * context.
 */
public class AsyncCallBack<T> implements f {

    private CallBack<T> callback;
    private Class<T> clazz;
    private Gson gson;
    private Object tag;
    private Context context;


    /**
     * Leaves callback, clazz and gson null. Set them before a result arrives, or the handlers
     * throw NullPointerException.
     */
    public AsyncCallBack() {

    }

    public AsyncCallBack(Context context, CallBack<T> callback, Class<T> clazz) {
        // The context doubles as the tag, so ErrorEvents from this form identify the caller by its
        // context.
        this(context, context, callback, clazz);
    }

    public AsyncCallBack(Context context, Object tag, CallBack<T> callback, Class<T> clazz) {
        this.callback = callback;
        this.context = context;
        this.tag = tag;
        this.clazz = clazz;
        gson = new Gson();
    }

    public CallBack<T> getCallback() {
        return callback;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public Context getContext() {
        return context;
    }

    public Gson getGson() {
        return gson;
    }

    public Object getTag() {
        return tag;
    }


    @Override
    public void onFailure(e call, IOException e) {
        // Every failure reported here uses code 1002 with the same text, whatever the exception
        // message.
        if ("Canceled".equals(e.getMessage())) {
            c.a().c(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
            callback.sendFailMessage("1002", "系统繁忙，请您稍后再试");
        } else {
            c.a().c(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
            callback.sendFailMessage("1002", "系统繁忙，请您稍后再试");
        }
    }


    @Override
    public void onResponse(e call, x response) throws IOException {
        if (response.c()) {

            try {
                String json = response.g().f();
                if(!TextUtils.isEmpty(json)) {
                    T result = gson.fromJson(json, clazz);
                    callback.sendSuccessMessage(result);
                } else {
                    c.a().c(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                    callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试");
                }
            } catch (JsonSyntaxException e) {

                e.printStackTrace();

                c.a().c(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试" );
            } catch (JsonIOException e) {
                e.printStackTrace();
                c.a().c(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试");
            }

        } else {
            c.a().c(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
            callback.sendFailMessage("1002", "系统繁忙，请您稍后再试");

        }

    }

    public void setCallback(CallBack<T> callback) {
        this.callback = callback;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
