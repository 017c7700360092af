/*
 * Bundles a status code, an error message, an optional tag and a Context into one event object
 * whose fields can all be replaced through setters.
 */
package agree.agree.vhs.healthrun.eventbus;

import android.content.Context;

/**
 * 响应eventbus错误信息
 */

public class ErrorEvent {

    private String status;                              //状态码
    private String msg;                                 //接口错误信息
    private Object tag;                                 //用于页面交互
    /**
     * The event holds a strong reference to this Context for as long as the event itself is
     * reachable.
     */
    private Context context;                            //当前上下文,用于显示错误信息


    /**
     * Leaves tag null, so getTag returns null for events built this way; the four-argument form
     * below sets every field.
     */
    public ErrorEvent(String status, String msg,Context context) {
        this.status = status;
        this.msg = msg;
        this.context = context;
    }

    public ErrorEvent(String status, String msg, Object tag,Context context) {
        this.status = status;
        this.msg = msg;
        this.tag = tag;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public Object getTag() {
        return tag;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
