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
import ni.a0_2;
import ni.b0_2;
import ni.c0_2;
import ni.d0_2;
import ni.q_2;
import ni.u_2;
import ni.x_2;
import ni.y_2;

/**
 * Request helpers that return the parsed body, or throw ServiceException for any status other than
 * 200, including other 2xx codes.
 */
public final class HttpUtils {

    private static y_2 client;
    public static final x_2 jsonMediaType = x_2.f("application/json; charset=utf-8");


    /**
     * Catches Throwable, not only IOException, so a failure while closing never reaches the
     * caller; it is only printed.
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
            y_2 httpClient,
            a0_2 request,
            Type responseType
    ) {
        c0_2 response = httpClient.y(request).j();
        // Runs before the status check, so it sees error responses as well.
        ApiUtil.handleServerTime(response);
        int code = response.i();
        if (code == HttpURLConnection.HTTP_OK) {
            try (d0_2 body = response.a()) {
                // The body is decoded as UTF-8 whatever charset the response declares;
                // try-with-resources closes it after parsing.
                return GsonHolder.getGson().h(
                        new InputStreamReader(body.a(), "utf-8"), responseType);
            }
        } else {
            closeBodyQuietly(response.a());
            ServiceException exception =
                    new ServiceException(request.j().toString(),
                            request.h(), code,
                            (response.a() != null)
                                    ? response.a().l()
                                    : "");

            throw exception;
        }
    }

    @SneakyThrows
    private static String executeForString(
            y_2 httpClient,
            a0_2 request
    ) {
        c0_2 response = httpClient.y(request).j();
        ApiUtil.handleServerTime(response);
        int code = response.i();
        if (code == HttpURLConnection.HTTP_OK) {
            try (d0_2 body = response.a()) {
                byte[] responseBytes = body.d();
                // A null or empty body gives "" rather than null.
                if (responseBytes != null &&
                        responseBytes.length != 0) {
                    return new String(responseBytes, "utf-8");
                }
                return "";
            }
        } else {
            closeBodyQuietly(response.a());
            ServiceException exception =
                    new ServiceException(
                            request.j().toString(),
                            request.h(), code,
                            (response.a() != null)
                                    ? response.a().l()
                                    : "");
            throw exception;
        }
    }

    public static <T> T requestJson(
            String url,
            u_2 headers,
            Type responseType
    ) {

        a0_2.a_2 builder = new a0_2.a_2();
        builder.m(url);
        builder.e(headers);
        a0_2 request = builder.a();
        if (responseType == null) {
            // With no responseType the raw body string comes back through an unchecked cast, so T
            // must be String here or the caller gets a ClassCastException.
            return (T) executeForString(getClient(), request);
        } else {
            return executeAndParse(getClient(), request, responseType);
        }
    }

    /**
     * Built once and shared; synchronized so concurrent first calls don't create two instances.
     */
    public static synchronized y_2 getClient() {
        if (client == null) {
            int maxConn = Integer.MAX_VALUE;
            // Core size 0 with a SynchronousQueue: each task goes straight to a thread, a new
            // thread is made when none is idle, and idle threads exit after 30 seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, maxConn, 30, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue(), createThreadFactory("OkHttp Dispatcher", false));

            q_2 dispatcher = new q_2(executor);
            y_2.a_2 builder = new y_2.a_2();
            builder.e((long) 15000, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .L((long) 30000, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .f(dispatcher)
                    .a(new ResponseInterceptor())
                    .g(true);
            client = builder.c();
        }
        return client;
    }

    public static <T> T requestWithBody(
            String url,
            b0_2 requestBody,
            u_2 headers,
            Type tClass
    ) {

        a0_2.a_2 builder = new a0_2.a_2();
        builder.m(url);
        builder.g(requestBody);
        builder.e(headers);

        a0_2 request = builder.a();
        if (tClass == null) {
            return (T) executeForString(getClient(), request);
        } else {
            return executeAndParse(getClient(), request, tClass);
        }
    }

    private static void closeBodyQuietly(d0_2 body) {
        if (body != null) {
            try {
                body.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Every thread from this factory gets the same name.
     */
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

    public static String toJson(Object obj) {
        ea.g_2 builder = new ea.g_2();
        builder.e();
        return builder.b().s(obj);
    }
}
