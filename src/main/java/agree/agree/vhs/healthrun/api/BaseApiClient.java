/*
 * Sends each API request as a JSON POST. post serializes the body with the callback's own Gson,
 * builds the request and enqueues it on one shared OkHttpClient. That client is built lazily, and
 * its RequestInterceptor sees every call. The callback is therefore invoked on an OkHttp worker
 * thread.
 */
package agree.agree.vhs.healthrun.api;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 所有接口的公共请求：把请求对象按 JSON POST 到 url，结果交给 AsyncCallBack（OkHttp 的 Callback）。
 */
public class BaseApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls still build only one client, which keeps a
     * single connection pool and interceptor chain.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
        }
        return client;
    }

    public static void post(Context context, String url, Object body, AsyncCallBack<?> callBack) {
        String json = callBack.getGson().toJson(body);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        getClient().newCall(request).enqueue(callBack);
    }
}
