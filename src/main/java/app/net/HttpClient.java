package app.net;

import android.os.SystemClock;
import android.text.TextUtils;

import app.ads5.MainExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;

import ni.a0_2;
import ni.b0_2;
import ni.c0_2;
import ni.d0_2;
import ni.e_2;
import ni.f_2;
import ni.u_2;
import ni.v_2;
import ni.w_2;
import ni.x_2;
import ni.y_2;

import org.json.JSONObject;

/**
 * Static GET and POST helpers. DeviceInfo.init must run first, since getInstance() is used here
 * without a null check.
 */
public class HttpClient {
  private static final String TAG = "g";
  /**
   * One outcome per request is delivered. transform applies only to bodies built into clazz, not
   * to String or JSONObject results.
   */
  public static interface Callback<T> {
    void onSuccess(T t);

    /**
     * code is -1 when no response arrived, -2 when JSONObject parsing failed, otherwise
     * response.i().
     */
    void onFailure(int code, String message, String rawData);

    T transform(T t);


  }



  public static final x_2 JSON_TYPE = x_2.f("application/json; charset=utf-8");
  public static final x_2 JPEG_TYPE = x_2.f("image/jpeg");
  public static final x_2 MP4_TYPE = x_2.f("video/mp4");

  private static y_2 client;
  private static final Object clientLock = new Object();
  private static final Object eventLock = new Object();
  private static AtomicLong serverTimestamp = new AtomicLong(0L);
  private static AtomicLong localRealtime = new AtomicLong(0L);
  private static MainExecutor mainThreadPoster = MainExecutor.getInstance();

  private HttpClient() {
  }

  private static <T> HttpCall doRequest(final y_2 client,
      a0_2 request, final Class<T> clazz,
      final Callback<T> callback) {
    e_2 call = client.y(request);
    f_2 responseCallback = new f_2() {

      // No response at all, so there is no raw body to pass on.
      @Override public void b(e_2 call, IOException e) {
        dispatchFailure(callback, -1, "Request Failed", null);
      }

      @Override public void a(e_2 call, c0_2 response)  {
        try {
          String bodyString = null;
          // An unreadable body is swallowed here and leaves bodyString null.
          try {
            d0_2 body = response.a();
            if (body != null) {
              bodyString = body.l();
            }
          } catch (Exception e) {
          }

          if (!response.w()) {
            dispatchFailure(callback, response.i(), response.x(), bodyString);
            return;
          }



          if (!response.w()) {
            dispatchFailure(callback, response.i(), response.x(), bodyString);
            return;
          }

          // An empty body fails even when clazz is null and no value is needed.
          if (TextUtils.isEmpty(bodyString)) {
            dispatchFailure(callback, response.i(), "Read response body failed",
                bodyString);
            return;
          }

          if (DeviceInfo.getInstance().isLogEnabled()) {
            if (!TextUtils.isEmpty(bodyString)) {
              try {
                String bodyJson = new ea.g_2().e().b().r(ea.q_2.c(bodyString));
                a0_2 r = response.a0();
                Logger.info("HTTP", r.h() + " " + r.j() + " " + response.i() + "\n" + bodyJson);
              } catch (Exception e) {
              }
            }
          }

          // Null clazz succeeds with a null value.
          if (clazz == null) {
            dispatchSuccess(callback, null);
            return;
          }

          // Unchecked cast; String and JSONObject results bypass transform.
          if (clazz == String.class) {
            dispatchSuccess(callback, (T) bodyString);
            return;
          }

          if (clazz == JSONObject.class) {
            try {
              dispatchSuccess(callback, (T) (TextUtils.isEmpty(bodyString)
                  ? null
                  : new JSONObject(bodyString)));
            } catch (Exception e) {
              dispatchFailure(callback, -2, "Parse response body to JSONObject failed", bodyString);
            }
            return;
          }

          // Other classes are built with gson.i, then passed through the callback's transform.
          ea.f_2 gson = new ea.f_2();
          T data = gson.i(bodyString, clazz);
          data = transformResult(callback, data);
          dispatchSuccess(callback, data);

        } catch (Throwable t) {
          // Any throw above, from parsing or transform, ends as one failure without raw data;
          // onSuccess itself runs later and is outside this catch.
          dispatchFailure(callback, response.i(), "Read response failed", null);
        }
      }
    };
    // Execution starts here, before the handle is returned.
    HttpCall httpCall = new HttpCall(call, responseCallback);
    httpCall.execute();
    return httpCall;
  }

  private static <T> T transformResult(Callback<T> callback, T bean) {
    if (callback == null) {
      return bean;
    }
    return callback.transform(bean);
  }

  public static <T> HttpCall get(String url, Map<String, String> params,
      Class<T> clazz, Callback<T> callback) {
    return getWithHeaders(getClient(), url, params, null, clazz, callback);
  }

  /**
   * Returns null, and fires no callback, when url cannot be parsed.
   */
  public static <T> HttpCall getWithHeaders(y_2 client, String url,
      Map<String, String> params,
      Map<String, String> headers,
      Class<T> clazz,
      Callback<T> callback) {
    v_2 httpUrl = v_2.l(url);
    if (httpUrl == null) {
      Logger.warn(TAG, "GET url[%s] is illegal", url);
      return null;
    }
    // Params with an empty key or value are left out of the query.
    if (params != null && !params.isEmpty()) {
      v_2.a_2 builder = httpUrl.j();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        String k = entry.getKey();
        String v = entry.getValue();
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
          continue;
        }
        builder.b(k, v);
      }
      httpUrl = builder.c();
    }

    Map<String, String> headerMap = new HashMap<String, String>();
    // Common params are merged only when headers is non-empty, so get() sends none; they overwrite
    // caller headers with the same name.
    if (headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        String k = entry.getKey();
        String v = entry.getValue();
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
          continue;
        }
        headerMap.put(k, v);
      }

      headerMap.putAll(DeviceInfo.getInstance().getCommonParams());
    }

    a0_2.a_2 builder = new a0_2.a_2().m(httpUrl.toString());
    builder.e(u_2.e(headerMap));
    a0_2 request = builder.a();

    return doRequest(client, request, clazz, callback);
  }

  private static <T> void callFailure(Callback<T> callback, int code, String message,
      String rawData) {
    callback.onFailure(code, message, rawData);
  }

  private static <T> void callSuccess(Callback<T> callback, T bean)  {
    callback.onSuccess(bean);
  }

  /**
   * Built once under clientLock and shared by get and post; the dispatcher is given the capped
   * pool from NetworkExecutors.
   */
  public static y_2 getClient() {
    if (client == null) {
      synchronized (clientLock) {
        if (client == null) {
          bj.a_2 httpLoggingInterceptor = new bj.a_2(new HttpLogger());
          // The log level is read once, so later isLogEnabled results do not reach this client.
          bj.a_2.a_3 level = DeviceInfo.getInstance().isLogEnabled()
              ? bj.a_2.a_3.BODY
              : bj.a_2.a_3.NONE;
          httpLoggingInterceptor.e(level);
          ExecutorService executorService = NetworkExecutors.getNetworkExecutor();
          ni.q_2 dispatcher = new ni.q_2(executorService);
          y_2 builder = new y_2.a_2()
              .e(15000, TimeUnit.MILLISECONDS)
              .L(30000, TimeUnit.MILLISECONDS)
              .a(new ServerTimeInterceptor())
              .a(new UserAgentInterceptor())
              .b(httpLoggingInterceptor)
              .f(dispatcher)
              .g(true)
              .M(true)
              .c();
          client = builder;
        }
      }
    }
    return client;
  }

  /**
   * A null callback drops the result; otherwise the call is handed to postToExecutor.
   */
  private static <T> void dispatchFailure(final Callback<T> callback, final int code,
      final String message, final String rawData) {
    if (callback == null) {
      return;
    }
    postToExecutor(new Runnable() {
      @Override public void run() {
        callFailure(callback, code, message, rawData);
      }
    });
  }

  private static <T> void dispatchSuccess(final Callback<T> callback, final T bean) {
    if (callback == null) {
      return;
    }

    postToExecutor(new Runnable() {
      @Override public void run() {
        callSuccess(callback, bean);
      }
    });
  }


  public static <T> HttpCall post(String url, String postBody,  final Class<T> clazz,
      final Callback<T> callback) {
    return postWithHeaders(getClient(), url, postBody, null, clazz, callback);
  }

  /**
   * Returns null for an unparsable url. Unlike GET, common params are always added after caller
   * headers, overwriting same-named ones.
   */
  public static <T> HttpCall postWithHeaders(y_2 client, String url,
      String postBody,
      Map<String, String> headers,
      final Class<T> clazz,
      final Callback<T> callback) {

    v_2 httpUrl = v_2.l(url);
    if (httpUrl == null) {
      Logger.warn(TAG, "POST url[%s] is illegal", url);
      return null;
    }
    if (DeviceInfo.getInstance().isLogEnabled()) {
      try {
        String bodyJson;
        if (!TextUtils.isEmpty(postBody)) {
          bodyJson = new ea.g_2().e().b().r(ea.q_2.c(postBody));
        } else {
          bodyJson = postBody;
        }
        Logger.debug("HTTP", "POST %s\n%s", url, bodyJson);
      } catch (Exception e) {
      }
    }

    Map<String, String> headerMap = new HashMap<String, String>();
    if (headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        String k = entry.getKey();
        String v = entry.getValue();
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
          continue;
        }
        headerMap.put(k, v);
      }
    }

    headerMap.putAll(DeviceInfo.getInstance().getCommonParams());

    a0_2.a_2 builder = new a0_2.a_2().m(httpUrl.toString());
    // The body is always labelled JSON_TYPE, whatever it holds.
    builder.g(b0_2.c(JSON_TYPE, postBody));
    builder.e(u_2.e(headerMap));
    a0_2 request = builder.a();

    return doRequest(client, request, clazz, callback);
  }

  public static void postToExecutor(Runnable runnable) {
    mainThreadPoster.execute(runnable);
  }

  /**
   * Keeps only the first nonzero server timestamp, with the local elapsed time when it arrived; a
   * value of 0 counts as unset and can be replaced.
   */
  private static void recordServerTime(long serverTime) {
    if (serverTimestamp.get() == 0) {
      synchronized (HttpClient.class) {
        if (serverTimestamp.get() == 0) {
          serverTimestamp.set(serverTime);
          localRealtime.set(SystemClock.elapsedRealtime());
        }
      }
    }
  }



  private static class ServerTimeInterceptor implements w_2 {

    @Override
    public c0_2 a(w_2.a_2 chain) {
      a0_2 request = chain.a();
      c0_2 response = chain.c(request);
      try {
        // A missing or non-numeric x-server-ts header is ignored and the response passes through
        // unchanged.
        String ts = response.m("x-server-ts");
        if (!TextUtils.isEmpty(ts)) {
          recordServerTime(Long.parseLong(ts));
        }
      } catch (Exception e) {
        //ignore
      }
      return response;
    }
  }

  public static class UserAgentInterceptor implements w_2 {
    @Override
    public c0_2 a(w_2.a_2 chain) {
      a0_2 request = chain.a();
      String userAgent = DeviceInfo.getInstance().getUserAgent();
      // The header is added only when DeviceInfo has a non-empty user agent.
      if (!TextUtils.isEmpty(userAgent)) {
        request = request.i().d("User-Agent", userAgent).a();
      }

      return chain.c(request);
    }
  }

}
