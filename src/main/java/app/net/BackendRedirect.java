package app.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The backend setting. When the Java system property {@value #PROPERTY} holds a base URL (for
 * example http://127.0.0.1:8123), every request to a host ending in ".example" goes to that base
 * instead, keeping its path and query. Unset, requests go where the code names. OkHttp clients get
 * it through {@link #install}; HttpURLConnection callers pass their URL through {@link #rewrite}.
 */
public final class BackendRedirect implements Interceptor {
    public static final String PROPERTY = "tvapp.backend.url";
    private static final BackendRedirect INSTANCE = new BackendRedirect();

    private BackendRedirect() {
    }

    /** Adds the redirect as the builder's first application interceptor. */
    public static OkHttpClient.Builder install(OkHttpClient.Builder builder) {
        return builder.addInterceptor(INSTANCE);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = rewrite(request.url());
        if (target != request.url()) {
            request = request.newBuilder().url(target).build();
        }
        return chain.proceed(request);
    }

    /** The URL to call instead of url: the same object when nothing is redirected. */
    public static HttpUrl rewrite(HttpUrl url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null || !url.host().endsWith(".example")) {
            return url;
        }
        HttpUrl baseUrl = HttpUrl.parse(base);
        if (baseUrl == null) {
            return url;
        }
        String prefix = baseUrl.encodedPath();
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return baseUrl.newBuilder()
                .encodedPath(prefix + url.encodedPath())
                .encodedQuery(url.encodedQuery())
                .build();
    }

    /** The String form of {@link #rewrite(HttpUrl)}; a URL OkHttp can't parse is kept as it is. */
    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl target = rewrite(parsed);
        return target == parsed ? url : target.toString();
    }
}
