package agree.agree.vhs.healthrun.api;

import java.io.IOException;

import okhttp3.d;
import okhttp3.r;
import okhttp3.v;
import okhttp3.x;

public class RequestInterceptor implements r {
    @Override
    public x intercept(r.a chain) throws IOException {


        // The rebuilt request replaces the original in the chain, and the response is returned
        // unchanged.
        v request = chain.a();

        // rebuild the request with its own headers and a cache-control directive
        v.a builder = request.e();

        d.a daBuilder = new d.a();
        daBuilder.a();
        daBuilder.b();
        builder.a(request.c().b().a());

        return chain.a(builder.a(daBuilder.d()).b());
    }
}
