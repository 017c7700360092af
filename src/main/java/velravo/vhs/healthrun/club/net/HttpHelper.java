/*
 * Sends POST requests and turns each response body into a JSONObject, either as a URL-encoded form
 * or as a multipart upload with files. Both senders add the stored memberId to the parameters,
 * build a new HTTP client for each call and shut it down afterwards. Whenever no response could be
 * parsed, they return a fallback JSON with result 0099 and timeoutMessage. The three async methods
 * run a sender on an AsyncTask and deliver the result on the UI thread, either to a callback or to
 * a method on a target, looked up by a name derived from the URL.
 */
package velravo.vhs.healthrun.club.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import velravo.vhs.healthrun.util.PreferenceStore;

/**
 * HTTP请求及回调函数辅助类
 */
public class HttpHelper {

    /**
     * Text for the fallback JSON's info field. It is spliced between quotes, so a double quote
     * inside it would make the fallback unparseable and the senders would return null.
     */
    public static String timeoutMessage = "连接超时，请重试";

    /**
     * POST请求方式
     * 
     * @param url
     *            URL
     * @param params
     *            请求参数
     * @return JSONObject 服务返回JSON数据
     */
    public static JSONObject postForm(String url, Map<String, String> params) {
        JSONObject json = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        HttpClient client = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 15 seconds to connect, and 15 seconds of silence while waiting for data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
            client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // A null map is replaced by an empty one so that memberId can still be added.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // 添加默认参数
            params.put("memberId", PreferenceStore.getMemberId());
            if (params != null) {
                for (String key : params.keySet()) {
                    nvps.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // 提交参数
            post.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            HttpResponse response = client.execute(post);
            // Any status other than 200 leaves json null, so the caller gets the fallback just as
            // it would for a timeout.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = response.getEntity().getContent();
                bos = new ByteArrayOutputStream();
                // 读取响应内容
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies the stream in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                // The body is read in full before parsing; a body that is not a JSON object throws
                // and also ends in the fallback.
                json = new JSONObject(new String(bos.toByteArray(), "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Errors on close are only logged and do not change the returned JSON.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (client != null) {
                // Shutting down the client frees its connections; each call builds its own client,
                // so none are reused.
                client.getConnectionManager().shutdown();
            }
        }
        if (json == null) {
            try {
                // org.json accepts the unquoted keys here, giving
                // {"result":"0099","info":timeoutMessage}. Result 0099 therefore marks any
                // failure, not only a timeout.
                json = new JSONObject("{result:\"0099\", info:" + "\"" + timeoutMessage + "\"" + "}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * POST请求方式
     * 
     * @param url
     *            URL
     * @param params
     *            请求参数
     * @param uploadFiles
     *            提交的文件
     * @return JSONObject 服务返回JSON数据
     */
    public static JSONObject postMultipart(String url, Map<String, String> params,
            List<String> uploadFiles) {
        JSONObject json = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        HttpClient client = null;
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // 添加默认参数
            params.put("memberId", PreferenceStore.getMemberId());

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBody stringBody = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
                    reqEntity.addPart(entry.getKey(), stringBody);
                }
            }
            // 提交文件
            if (uploadFiles != null) {
                // Files are named in list order starting at 1: two paths give the parts
                // pictrueFile_1 and pictrueFile_2.
                int count = 0;
                for (String path : uploadFiles) {
                    // Each path is only wrapped as a file part here; the file's bytes are read
                    // when the request is sent.
                    FileBody cbfile = new FileBody(new File(path));
                    count++;
                    reqEntity.addPart("pictrueFile_" + count, cbfile);
                }
            }

            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
            client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(url);
            post.setEntity(reqEntity);
            // 执行请求
            HttpResponse response = client.execute(post);
            // 从 response 中获取相应的流数据
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                bos = new ByteArrayOutputStream();
                is = response.getEntity().getContent();
                // 读取响应内容
                byte[] buffer = new byte[2 * 1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // Decoded with the platform's default charset, whereas postForm decodes as UTF-8.
                json = new JSONObject(new String(bos.toByteArray()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        if (json == null) {
            try {
                json = new JSONObject("{result:\"0099\", info:" + "\"" + timeoutMessage + "\"" + "}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 异步发送请求至服务器
     * 
     * @param url
     *            服务器URL
     * @param bean
     *            请求参数对象
     * @param target
     *            回调服务对象
     * @param requestCode
     *            请求码
     */
    public static void invokeAsync(final String url, final Object bean, final Object target,
            final int requestCode) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject json = null;
                try {
                    Map<String, String> map = null;
                    if (bean != null) {
                        map = ReflectUtils.toFieldMap(bean);
                    }
                    // A null bean leaves the map null, so postForm sends only memberId.
                    json = postForm(url, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    // The callback name is the last path segment without its extension, plus Back:
                    // .../club/list.do calls listBack(result, requestCode) on target. If the last
                    // dot comes before the last slash, substring throws and no method is invoked.
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                    String backName = fileName + "Back";
                    ReflectUtils.invokeMethod(target, backName, new Object[]{result, requestCode});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    /**
     * 异步发送请求至服务器
     * 
     * @param url
     *            服务器URL
     * @param bean
     *            请求参数对象
     * @param callback
     *            响应数据异步发送回调接口
     */
    public static void requestAsync(final String url, final Object bean, final JsonCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject json = null;
                try {
                    Map<String, String> map = null;
                    if (bean != null) {
                        map = ReflectUtils.toFieldMap(bean);
                    }
                    json = postForm(url, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    // The callback object is passed again as myTag, so handlers receive themselves
                    // as the tag.
                    callback.callBack(url, result, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    /**
     * 发送图片上传请求至服务器
     * 
     * @param url
     *      服务端地址
     * @param params
     *      参数map
     * @param uploadFiles
     *      图片地址列表
     */
    public static void uploadAsync(final String url, final Map<String, String> params, 
            final List<String> uploadFiles, final JsonCallback callback) {
        // Unlike the other two async methods, this one takes its parameters as a map and sends
        // files as multipart, with the longer upload timeout.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // No try is needed here, because postMultipart catches its own exceptions; it also
                // adds memberId into the params map passed here.
                return postMultipart(url, params, uploadFiles);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    callback.callBack(url, result, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

}
