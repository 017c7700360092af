/*
 * Turns an OkHttp response into a typed result with Gson and reports the outcome to a CallBack. A
 * parsed object goes only to sendSuccessMessage. Each failure first posts an ErrorEvent carrying
 * the tag and context to the default EventBus, then calls sendFailMessage with the same code and
 * message. Code 1001 marks a successful HTTP status whose body is empty or not parseable JSON;
 * code 1002 marks transport failures and non-2xx statuses.
 */
package agree.agree.vhs.healthrun.api;

import agree.agree.vhs.healthrun.eventbus.ErrorEvent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * T is the class the JSON body is parsed into; clazz must be that same class.
 */
public class AsyncCallBack<T> implements Callback {

    private CallBack<T> callback;
    private Class<T> clazz;
    private Gson gson;
    private Object tag;
    private Context context;


    /**
     * Leaves callback, clazz, gson, tag and context null, so the setters must fill at least
     * callback, clazz and gson before OkHttp calls onResponse or onFailure.
     */
    public AsyncCallBack() {

    }

    public AsyncCallBack(Context context, CallBack<T> callback, Class<T> clazz) {
        // The context also serves as the tag, so ErrorEvent subscribers receive the same object
        // twice.
        this(context, context, callback, clazz);
    }

    public AsyncCallBack(Context context, Object tag, CallBack<T> callback, Class<T> clazz) {
        this.callback = callback;
        this.context = context;
        this.tag = tag;
        this.clazz = clazz;
        // Each instance builds its own Gson, which the parsing in onResponse uses.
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
    public void onFailure(Call call, IOException e) {
        // Every IOException, a cancelled call included, ends up as code 1002: first on the
        // EventBus, then to the callback.
        if ("Canceled".equals(e.getMessage())) {
            EventBus.getDefault().post(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
            callback.sendFailMessage("1002", "系统繁忙，请您稍后再试");
        } else {
            EventBus.getDefault().post(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
            callback.sendFailMessage("1002", "系统繁忙，请您稍后再试");
        }
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {

            try {
                // string() reads the whole body and closes it; an IOException thrown while reading
                // is not caught here and leaves this method.
                String json = response.body().string();
                // An empty body on a 2xx status is treated as a server error (1001) rather than
                // passed on as a null result.
                if(!TextUtils.isEmpty(json)) {
                    T result = gson.fromJson(json, clazz);
                    callback.sendSuccessMessage(result);
                } else {
                    EventBus.getDefault().post(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                    callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试");
                }
            } catch (JsonSyntaxException e) {

                // Malformed JSON, or JSON that does not match clazz, becomes code 1001 instead of
                // reaching the callback as an exception.
                e.printStackTrace();

                EventBus.getDefault().post(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试" );
            } catch (JsonIOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ErrorEvent("1001", "服务器繁忙,请您稍后再试", tag, context));
                callback.sendFailMessage("1001", "服务器繁忙,请您稍后再试");
            }

        } else {
            // The body is never read on a non-2xx status, so it is closed here to release the
            // connection before reporting 1002.
            response.body().close();
            EventBus.getDefault().post(new ErrorEvent("1002", "系统繁忙，请您稍后再试", tag, context));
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
