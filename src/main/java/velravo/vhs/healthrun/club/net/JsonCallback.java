/*
 * Receives an async request's URL, its parsed JSON response and a tag.
 */
package velravo.vhs.healthrun.club.net;

import org.json.JSONObject;

/**
 * 响应数据异步发送回调接口
 */
public interface JsonCallback {

    public void callBack(String url, JSONObject data, Object myTag);
}
