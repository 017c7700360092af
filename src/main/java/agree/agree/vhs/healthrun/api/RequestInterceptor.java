/*
 * Makes every request that passes through this OkHttp interceptor bypass caches by setting a
 * no-cache, no-store Cache-Control directive.
 */
package agree.agree.vhs.healthrun.api;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {


        Request request = chain.request();

        // rebuild the request with its own headers and a cache-control directive
        Request.Builder builder = request.newBuilder();

        CacheControl.Builder daBuilder = new CacheControl.Builder();
        daBuilder.noCache();
        daBuilder.noStore();
        // Copies the request's own headers unchanged.
        builder.headers(request.headers().newBuilder().build());

        // cacheControl overwrites any Cache-Control header the caller set.
        return chain.proceed(builder.cacheControl(daBuilder.build()).build());
    }
}
