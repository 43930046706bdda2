/*
 * Makes blocking HTTP calls through one lazily built, shared OkHttpClient. requestJson sends a GET
 * and requestWithBody a POST. Each passes its Request to executeForString when no response type is
 * given, or to executeAndParse, which decodes JSON with the shared Gson. Both executors pass every
 * response to ApiUtil.handleServerTime. A 200 returns the result, and any other code throws
 * ServiceException with the URL, method, status and body. @SneakyThrows lets IOException from the
 * network propagate without being declared.
 */
package app.util3;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.media.info.ApiUtil;
import app.media.info.ResponseInterceptor;
import app.media.info.GsonHolder;
import app.media.info.ServiceException;
import lombok.SneakyThrows;
import app.net.BackendRedirect;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpUtils {

    private static OkHttpClient client;
    /**
     * Media type for callers building a JSON RequestBody for requestWithBody.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");


    /**
     * Swallows any Throwable from close after printing it, so cleanup never throws. Null is
     * ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @SneakyThrows
    private static <T> T executeAndParse(
            OkHttpClient httpClient,
            Request request,
            Type responseType
    ) {
        // execute() blocks the calling thread until the response arrives, after the client's
        // interceptors, including ResponseInterceptor, have run.
        Response response = httpClient.newCall(request).execute();
        ApiUtil.handleServerTime(response);
        int code = response.code();
        // Only 200 counts as success. Other 2xx codes such as 204 go to the error branch and
        // throw.
        if (code == HttpURLConnection.HTTP_OK) {
            // try-with-resources closes the body after parsing. The stream is decoded as UTF-8
            // whatever the Content-Type says.
            try (ResponseBody body = response.body()) {
                return GsonHolder.getGson().fromJson(
                        new InputStreamReader(body.byteStream(), "utf-8"), responseType);
            }
        } else {
            // The error body is read fully into the exception's message text, or is empty when
            // there is no body.
            ServiceException exception =
                    new ServiceException(request.url().toString(),
                            request.method(), code,
                            (response.body() != null)
                                    ? response.body().string()
                                    : "");

            throw exception;
        }
    }

    @SneakyThrows
    private static String executeForString(
            OkHttpClient httpClient,
            Request request
    ) {
        Response response = httpClient.newCall(request).execute();
        ApiUtil.handleServerTime(response);
        int code = response.code();
        if (code == HttpURLConnection.HTTP_OK) {
            try (ResponseBody body = response.body()) {
                byte[] responseBytes = body.bytes();
                // An empty body returns "" instead of throwing.
                if (responseBytes != null &&
                        responseBytes.length != 0) {
                    return new String(responseBytes, "utf-8");
                }
                return "";
            }
        } else {
            ServiceException exception =
                    new ServiceException(
                            request.url().toString(),
                            request.method(), code,
                            (response.body() != null)
                                    ? response.body().string()
                                    : "");
            throw exception;
        }
    }

    public static <T> T requestJson(
            String url,
            Headers headers,
            Type responseType
    ) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.headers(headers);
        Request request = builder.build();
        // With a null responseType the raw body string is cast to T, so callers must expect a
        // String in that case.
        if (responseType == null) {
            return (T) executeForString(getClient(), request);
        } else {
            return executeAndParse(getClient(), request, responseType);
        }
    }

    /**
     * synchronized so that threads racing on the first call build a single client. Later calls
     * return the same instance.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            int maxConn = Integer.MAX_VALUE;
            // With no core threads, no thread limit and a SynchronousQueue, each call starts right
            // away on an idle or new thread. Idle threads end after 30 seconds, and every thread
            // is non-daemon and named "OkHttp Dispatcher".
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, maxConn, 30, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue(), createThreadFactory("OkHttp Dispatcher", false));

            Dispatcher dispatcher = new Dispatcher(executor);
            // BackendRedirect.install gets the fresh builder first, and timeouts, the dispatcher
            // and ResponseInterceptor are added on top of its setup.
            OkHttpClient.Builder builder = BackendRedirect.install(new OkHttpClient.Builder());
            builder.connectTimeout(15000, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .readTimeout(30000, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .dispatcher(dispatcher)
                    .addInterceptor(new ResponseInterceptor())
                    .followRedirects(true);
            client = builder.build();
        }
        return client;
    }

    public static <T> T requestWithBody(
            String url,
            RequestBody requestBody,
            Headers headers,
            Type responseType
    ) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);
        // headers() replaces the whole header set. The content type comes from the RequestBody
        // given to post().
        builder.headers(headers);

        Request request = builder.build();
        if (responseType == null) {
            return (T) executeForString(getClient(), request);
        } else {
            return executeAndParse(getClient(), request, responseType);
        }
    }

    private static void closeBodyQuietly(ResponseBody body) {
        if (body != null) {
            try {
                body.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    public static ThreadFactory createThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }

    /**
     * Builds a new pretty-printing Gson on each call, separate from GsonHolder's shared instance.
     */
    public static String toJson(Object obj) {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(obj);
    }
}
