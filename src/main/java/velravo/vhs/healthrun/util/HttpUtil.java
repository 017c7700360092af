/*
 * Thin wrappers around one shared Apache HttpClient for GET, URL-encoded POST and multipart POST
 * with one or several files. Each request method fetches the client through getClient and writes
 * its own timeouts into the shared client parameters. It then executes the request and returns the
 * body as a string only for HTTP 200. Any other status, and any exception, gives null, which
 * callers such as ActionSync treat as a failed request. The request methods are synchronized on
 * the class, so one call cannot change the shared timeouts while another is in flight.
 */
package velravo.vhs.healthrun.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.app.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * Created lazily by getClient and kept for the life of the process; every request method
     * reassigns it from getClient.
     */
    private static HttpClient httpClient = null;
    private static final TagLogger logger = LoggerProvider.getLogger();

    /**
     * Timeouts are in milliseconds and stay on the shared client until the next call overwrites
     * them.
     */
    public static synchronized String get(int connectionTimeout, int soTimeout, String urlPath) {
        logger.errorIfEnabled(urlPath);
        String content = null;
        httpClient = getClient();
        httpClient.getParams().setParameter("http.connection.timeout", connectionTimeout);
        httpClient.getParams().setParameter("http.socket.timeout", soTimeout);
        HttpGet getRequest = new HttpGet(urlPath);
        try {
            HttpResponse response = httpClient.execute(getRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(response.getEntity());
                logger.errorIfEnabled(content);
            } else if (response.getEntity() != null) {
                // A non-200 body is read to its end and discarded so the client's connection can
                // be reused; the method still returns null.
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null) {
            logger.infoIfEnabled(content);
        }
        return content;
    }

    /**
     * Same flow as get, with an optional form body; with null params an empty POST is sent.
     */
    public static synchronized String post(int connectionTimeout, int soTimeout, String urlPath,
            List<NameValuePair> params) {

        logger.errorIfEnabled(urlPath);
        // Logs each parameter name and value at error level before the request is sent.
        if (params != null) {
            for (NameValuePair nvp : params) {
                logger.errorIfEnabled(nvp.getName() + " = " + nvp.getValue());
            }
        }

        String content = null;
        httpClient = getClient();

        httpClient.getParams().setParameter("http.connection.timeout", connectionTimeout);
        httpClient.getParams().setParameter("http.socket.timeout", soTimeout);

        HttpPost postRequest = new HttpPost(urlPath);

        try {

            if (params != null) {
                // 设置参数
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                        "utf-8");
                postRequest.setEntity(entity);
            }
            HttpResponse response = httpClient.execute(postRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(response.getEntity());
                logger.errorIfEnabled(content);
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null) {
            logger.infoIfEnabled(content);
        }
        return content;
    }

    /**
     * Text parameters become UTF-8 string parts and the optional file goes in a part named "file"
     * with the given content type. A null targetFile sends only the text parts. The response is
     * logged only when AppConfig.testMode is on.
     */
    public static synchronized String postWithFile(int connectionTimeout, int soTimeout,
            String urlPath, List<NameValuePair> params, File targetFile, String targetType) {

        logger.errorIfEnabled(urlPath);
        if (params != null) {
            for (NameValuePair nvp : params) {
                logger.errorIfEnabled(nvp.getName() + " = " + nvp.getValue());
            }
        }

        String responseBody = null;

        httpClient = getClient();
        httpClient.getParams().setParameter("http.connection.timeout",
                connectionTimeout);
        httpClient.getParams().setParameter("http.socket.timeout", soTimeout);
        HttpPost postRequest = new HttpPost(urlPath);

        try {
            MultipartEntity mpEntity = new MultipartEntity();
            if (params != null) {
                for (NameValuePair nvp : params) {
                    mpEntity.addPart(nvp.getName(), new StringBody(
                            nvp.getValue(), Charset.forName("utf8")));
                }
            }

            if (targetFile != null) {
                mpEntity.addPart(new FormBodyPart("file", new FileBody(
                        targetFile, targetType)));
            }

            postRequest.setEntity(mpEntity);

            HttpResponse response = httpClient.execute(postRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                // 根据需要获取Response Body
                responseBody = EntityUtils.toString(response.getEntity());
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppConfig.testMode) {
            logger.infoIfEnabled(responseBody);
        }

        return responseBody;
    }

    /**
     * Like postWithFile, but each map entry becomes a file part named by its key, with FileBody's
     * default content type; a null or empty map sends only the text parts.
     */
    public static synchronized String postWithFiles(int connectionTimeout, int soTimeout,
                                       String urlPath, List<NameValuePair> params, Map<String, File> targetFiles) {

        logger.errorIfEnabled(urlPath);
        if (params != null) {
            for (NameValuePair nvp : params) {
                logger.errorIfEnabled(nvp.getName() + " = " + nvp.getValue());
            }
        }

        String responseBody = null;

        httpClient = getClient();
        httpClient.getParams().setParameter("http.connection.timeout",
                connectionTimeout);
        httpClient.getParams().setParameter("http.socket.timeout", soTimeout);
        HttpPost postRequest = new HttpPost(urlPath);

        try {
            MultipartEntity mpEntity = new MultipartEntity();
            if (params != null) {
                for (NameValuePair nvp : params) {
                    mpEntity.addPart(nvp.getName(), new StringBody(
                            nvp.getValue(), Charset.forName("utf8")));
                }
            }

            if (targetFiles != null) {
                for (Map.Entry<String, File> entry : targetFiles.entrySet()) {
                    mpEntity.addPart(entry.getKey()
                            , new FileBody(entry.getValue()));
                }
            }

            postRequest.setEntity(mpEntity);

            HttpResponse response = httpClient.execute(postRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                // 根据需要获取Response Body
                responseBody = EntityUtils.toString(response.getEntity());
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseBody != null) {
            logger.infoIfEnabled(responseBody);
        }

        return responseBody;
    }

    /**
     * Creates the client on first use; later calls return that same instance.
     */
    public static HttpClient getClient() {

        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }
}
