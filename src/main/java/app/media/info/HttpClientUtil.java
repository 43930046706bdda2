/*
 * Sends GET and JSON POST requests through one lazily built OkHttpClient. It returns the body
 * either as a string or parsed by the shared Gson into a given class. Headers arrive as a flat
 * name, value array, and each pair with an empty value is skipped. Each response is first passed
 * to ApiUtil.handleServerTime; after that, any status other than 200 becomes a ServiceException
 * carrying the URL, method, status and body text. The body is read fully into memory before it is
 * parsed or decoded as UTF-8.
 */
package app.media.info;

import android.text.TextUtils;

import logging.Logger;
import lombok.SneakyThrows;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;
import okio.Sink;
import okio.Source;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpClientUtil {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static OkHttpClient client;

    /**
     * Lets the collected bytes be read back through an InputStream over the internal buffer,
     * without the copy that toByteArray makes.
     */
    public static class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
        /**
         * Creates a new ByteArrayInputStream that uses the internal byte array buffer
         * as its content.
         */
        public InputStream toInputStream() {
            return new ByteArrayInputStream(buf, 0, count);
        }

    }

    @SneakyThrows
    private static <T> T execute(OkHttpClient client, Request request, Class<T> cls) {
        // try-with-resources closes the response and its body on every path, including the
        // ServiceException throw.
        try (Response response = client.newCall(request).execute()) {
            // The server time is taken before the status check, so error responses can sync the
            // clock too.
            ApiUtil.handleServerTime(response);
            int statusCode = response.code();
            Logger.e("statusCode", statusCode);
            // Only 200 counts as success; 204 and every other status throw.
            if (statusCode != 200) {
                throw new ServiceException(request.url().toString(), request.method(),
                        statusCode, response.body() != null ? response.body().string() : "");
            }
            ResponseBody body = response.body();
            ExposedByteArrayOutputStream byteArrayOutputStream = new ExposedByteArrayOutputStream();
            Sink byteArrayOutput = Okio.sink(byteArrayOutputStream);
            Source policySource = Okio.source(body.byteStream());
            Okio.buffer(policySource).readAll(byteArrayOutput);
            // Gson parses from the buffered bytes decoded as UTF-8.
            return GsonHolder.getGson().fromJson(
                    new InputStreamReader(byteArrayOutputStream.toInputStream(), "utf-8"),
                    cls);
        }
    }

    @SneakyThrows
    private static String executeForString(OkHttpClient client, Request request) {

        try (Response response = client.newCall(request).execute()) {
            ApiUtil.handleServerTime(response);
            int statusCode = response.code();
            Logger.e("statusCode", statusCode);
            if (statusCode != 200) {
                throw new ServiceException(request.url().toString(), request.method(), statusCode, response.body() != null ? response.body().string() : "");
            }

            ResponseBody body = response.body();
            ByteArrayOutputStream byteArrayOutputStream = new ExposedByteArrayOutputStream();
            Sink byteArrayOutput = Okio.sink(byteArrayOutputStream);
            Source policySource = Okio.source(body.byteStream());
            Okio.buffer(policySource).readAll(byteArrayOutput);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // An empty body yields an empty string.
            if (bytes == null || bytes.length == 0) {
                return "";
            }
            return new String(bytes, "utf-8");
        }
    }

    public static <T> T getObject(String url, Class<T> cls, String... headers) {
        return getObjectWithClient(getClient(), cls, url, headers);
    }

    public static <T> T getObjectWithClient(OkHttpClient client, Class<T> cls, String url, String... headers) {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        // Fewer than two entries means no headers. builder.header replaces any earlier value under
        // the same name, so a repeated name keeps its last non-empty value.
        if (headers != null && headers.length > 1) {
            for (int index = 0; index < headers.length; index = index + 2) {
                String headerValue = headers[index + 1];
                if (TextUtils.isEmpty(headerValue)) {
                    continue;
                }
                builder.header(headers[index], headers[index + 1]);
            }
        }
        Request request = builder.build();
        return execute(client, request, cls);
    }

    public static String getStringResult(String url, String... headers) {
        return getStringWithClient(getClient(), url, headers);
    }

    public static String getStringWithClient(OkHttpClient client, String url, String... headers) {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        if (headers != null && headers.length > 1) {
            for (int index = 0; index < headers.length; index = index + 2) {
                String headerValue = headers[index + 1];
                if (TextUtils.isEmpty(headerValue)) {
                    continue;
                }
                builder.header(headers[index], headers[index + 1]);
            }
        }
        Request request = builder.build();
        return executeForString(client, request);
    }

    /**
     * Built once under the class lock and shared by every call that does not pass its own client.
     */
    public synchronized static OkHttpClient getClient() {
        if (client == null) {
            // No core threads, no upper bound and a SynchronousQueue mean each call gets an idle
            // thread or a new one, and idle threads end after 30 seconds.
            ThreadPoolExecutor okHttpExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30,
                    TimeUnit.SECONDS, new SynchronousQueue<>(),
                    newThreadFactory("OkHttp Dispatcher", false));

            // BackendRedirect.install receives the fresh builder first, and the timeouts,
            // dispatcher and interceptor are set on the builder it returns.
            OkHttpClient.Builder b = app.net.BackendRedirect.install(new OkHttpClient.Builder());
            // Connect times out after 15 s, each read after 30 s.
            b.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .dispatcher(new Dispatcher(okHttpExecutor))
                    .addInterceptor(new ResponseInterceptor())
                    .followRedirects(true);
            client = b.build();
        }
        return client;
    }


    public static String postJson(String url, String json, String... headers) {
        return postJsonWithClient(getClient(), url, json, headers);
    }

    public static String postJsonWithClient(OkHttpClient client, String url, String json, String... headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
        if (headers != null && headers.length > 1) {
            for (int index = 0; index < headers.length; index = index + 2) {
                String headerValue = headers[index + 1];
                if (TextUtils.isEmpty(headerValue)) {
                    continue;
                }
                builder.header(headers[index], headers[index + 1]);
            }
        }
        // POST responses take the same string path, so a non-200 status throws ServiceException
        // here as well.
        return executeForString(client, builder.build());
    }

    /**
     * Every thread from this factory gets the same name and the given daemon flag; getClient
     * passes false.
     */
    public static ThreadFactory newThreadFactory(final String name,
                                                 final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
}
