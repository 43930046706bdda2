/*
 * Sends GET and JSON POST requests through one lazily built OkHttp client and turns each response
 * into the type the caller asks for. get and post build the URL, query and headers, adding
 * DeviceInfo's common values. doRequest then enqueues the call through HttpCall. Its OkHttp
 * callback reads the body and maps non-2xx, empty or unparsable replies to onFailure. Every other
 * reply becomes null, a String, a JSONObject or a Gson-built object, handed to the caller's
 * Callback through MainExecutor. DeviceInfo.init must have run first, because header building, the
 * logging checks and the User-Agent interceptor all call DeviceInfo.getInstance().
 */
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

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class HttpClient {
  private static final String TAG = "g";
  public static interface Callback<T> {
    void onSuccess(T t);

    /**
     * code is -1 when no response arrived, -2 when JSONObject parsing failed, otherwise
     * response.code().
     */
    void onFailure(int code, String message, String rawData);

    /**
     * Applied only to Gson-built results, after parsing and before onSuccess, on the network
     * thread.
     */
    T transform(T t);


  }



  public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
  public static final MediaType JPEG_TYPE = MediaType.get("image/jpeg");
  public static final MediaType MP4_TYPE = MediaType.get("video/mp4");

  /**
   * Built once by getClient and shared by every get and post call; getWithHeaders and
   * postWithHeaders accept any other client.
   */
  private static OkHttpClient client;
  private static final Object clientLock = new Object();
  private static final Object eventLock = new Object();
  /**
   * Server time from the first response carrying an x-server-ts header, paired with
   * elapsedRealtime at that moment in localRealtime; 0 means none recorded yet.
   */
  private static AtomicLong serverTimestamp = new AtomicLong(0L);
  private static AtomicLong localRealtime = new AtomicLong(0L);
  /**
   * MainExecutor that every callback is posted to.
   */
  private static MainExecutor mainThreadPoster = MainExecutor.getInstance();

  private HttpClient() {
  }

  /**
   * Enqueues the call before returning, so the returned HttpCall is already executed unless the
   * call was cancelled.
   */
  private static <T> HttpCall doRequest(final OkHttpClient client,
      Request request, final Class<T> clazz,
      final Callback<T> callback) {
    Call call = client.newCall(request);
    okhttp3.Callback responseCallback = new okhttp3.Callback() {

      // Any IOException, including timeouts and cancellation, reports code -1 with no raw data.
      @Override public void onFailure(Call call, IOException e) {
        dispatchFailure(callback, -1, "Request Failed", null);
      }

      @Override public void onResponse(Call call, Response response)  {
        try {
          String bodyString = null;
          // A failed body read leaves bodyString null, which ends in either the error-response
          // failure or the empty-body failure below.
          try {
            ResponseBody body = response.body();
            if (body != null) {
              bodyString = body.string();
            }
          } catch (Exception e) {
          }

          if (!response.isSuccessful()) {
            dispatchFailure(callback, response.code(), response.message(), bodyString);
            return;
          }



          if (!response.isSuccessful()) {
            dispatchFailure(callback, response.code(), response.message(), bodyString);
            return;
          }

          // A 2xx reply with an empty body fails with its HTTP code; for example, a 204 gives
          // onFailure(204, ...) even when clazz is null.
          if (TextUtils.isEmpty(bodyString)) {
            dispatchFailure(callback, response.code(), "Read response body failed",
                bodyString);
            return;
          }

          if (DeviceInfo.getInstance().isLogEnabled()) {
            if (!TextUtils.isEmpty(bodyString)) {
              try {
                String bodyJson = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(bodyString));
                Request r = response.request();
                Logger.info("HTTP", r.method() + " " + r.url() + " " + response.code() + "\n" + bodyJson);
              } catch (Exception e) {
              }
            }
          }

          // A null clazz ignores the body, and onSuccess receives null.
          if (clazz == null) {
            dispatchSuccess(callback, null);
            return;
          }

          if (clazz == String.class) {
            dispatchSuccess(callback, (T) bodyString);
            return;
          }

          // Invalid JSON yields code -2 with the raw body; transform is not applied here or to
          // String results.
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

          // Other classes are built with gson.fromJson, then passed through the callback's transform.
          com.google.gson.Gson gson = new com.google.gson.Gson();
          // Gson builds an instance of clazz; a syntax error throws into the catch below, which
          // reports the HTTP code, such as 200, without the body.
          T data = gson.fromJson(bodyString, clazz);
          data = transformResult(callback, data);
          dispatchSuccess(callback, data);

        } catch (Throwable t) {
          // Anything thrown above, including from transform, is reported with the response code
          // and no raw data.
          dispatchFailure(callback, response.code(), "Read response failed", null);
        }
      }
    };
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

  /**
   * Passes no headers, and getWithHeaders adds DeviceInfo's common values only when headers is
   * non-empty, so a plain get sends none of them.
   */
  public static <T> HttpCall get(String url, Map<String, String> params,
      Class<T> clazz, Callback<T> callback) {
    return getWithHeaders(getClient(), url, params, null, clazz, callback);
  }

  public static <T> HttpCall getWithHeaders(OkHttpClient client, String url,
      Map<String, String> params,
      Map<String, String> headers,
      Class<T> clazz,
      Callback<T> callback) {
    // An unparsable URL is logged and null is returned instead of an HttpCall, with no callback
    // invoked.
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      Logger.warn(TAG, "GET url[%s] is illegal", url);
      return null;
    }
    if (params != null && !params.isEmpty()) {
      HttpUrl.Builder builder = httpUrl.newBuilder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        String k = entry.getKey();
        String v = entry.getValue();
        // Entries with a null or empty key or value are dropped; for example, {q=shoes, page=}
        // adds only q=shoes.
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
          continue;
        }
        builder.addQueryParameter(k, v);
      }
      httpUrl = builder.build();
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

      // Common values are added only when the headers map is non-empty, and they overwrite caller
      // headers with the same name.
      headerMap.putAll(DeviceInfo.getInstance().getCommonParams());
    }

    Request.Builder builder = new Request.Builder().url(httpUrl.toString());
    builder.headers(Headers.of(headerMap));
    Request request = builder.build();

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
   * Double-checked lazy build; the logging level is fixed at creation, so a later change in
   * isLogEnabled does not affect HTTP logging.
   */
  public static OkHttpClient getClient() {
    if (client == null) {
      synchronized (clientLock) {
        if (client == null) {
          HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
          HttpLoggingInterceptor.Level level = DeviceInfo.getInstance().isLogEnabled()
              ? HttpLoggingInterceptor.Level.BODY
              : HttpLoggingInterceptor.Level.NONE;
          httpLoggingInterceptor.level(level);
          ExecutorService executorService = NetworkExecutors.getNetworkExecutor();
          // Calls and their OkHttp callbacks run on the shared network- pool from
          // NetworkExecutors.
          okhttp3.Dispatcher dispatcher = new okhttp3.Dispatcher(executorService);
          client = BackendRedirect.install(new OkHttpClient.Builder())
              .connectTimeout(15000, TimeUnit.MILLISECONDS)
              .readTimeout(30000, TimeUnit.MILLISECONDS)
              .addInterceptor(new ServerTimeInterceptor())
              .addInterceptor(new UserAgentInterceptor())
              .addNetworkInterceptor(httpLoggingInterceptor)
              .dispatcher(dispatcher)
              .followRedirects(true)
              .retryOnConnectionFailure(true)
              .build();
        }
      }
    }
    return client;
  }

  /**
   * A null callback drops the result; otherwise onFailure runs later through postToExecutor rather
   * than on the calling thread.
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


  /**
   * Sends postBody as application/json with the shared client and only DeviceInfo's common
   * headers.
   */
  public static <T> HttpCall post(String url, String postBody,  final Class<T> clazz,
      final Callback<T> callback) {
    return postWithHeaders(getClient(), url, postBody, null, clazz, callback);
  }

  public static <T> HttpCall postWithHeaders(OkHttpClient client, String url,
      String postBody,
      Map<String, String> headers,
      final Class<T> clazz,
      final Callback<T> callback) {

    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      Logger.warn(TAG, "POST url[%s] is illegal", url);
      return null;
    }
    // Pretty-prints the body for the debug log only when logging is on; a non-JSON body makes the
    // parser throw, and then nothing is logged.
    if (DeviceInfo.getInstance().isLogEnabled()) {
      try {
        String bodyJson;
        if (!TextUtils.isEmpty(postBody)) {
          bodyJson = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(postBody));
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

    // Unlike getWithHeaders, common values are always added here, and they replace caller headers
    // with the same name.
    headerMap.putAll(DeviceInfo.getInstance().getCommonParams());

    Request.Builder builder = new Request.Builder().url(httpUrl.toString());
    builder.post(RequestBody.create(JSON_TYPE, postBody));
    builder.headers(Headers.of(headerMap));
    Request request = builder.build();

    return doRequest(client, request, clazz, callback);
  }

  public static void postToExecutor(Runnable runnable) {
    mainThreadPoster.execute(runnable);
  }

  /**
   * Keeps only the first server time: the double check under the class lock means later headers
   * never replace it.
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



  /**
   * Application interceptor that records x-server-ts from each response; a missing or non-numeric
   * header is ignored, and the response passes through unchanged.
   */
  private static class ServerTimeInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      Response response = chain.proceed(request);
      try {
        String ts = response.header("x-server-ts");
        if (!TextUtils.isEmpty(ts)) {
          recordServerTime(Long.parseLong(ts));
        }
      } catch (Exception e) {
        //ignore
      }
      return response;
    }
  }

  /**
   * Replaces the User-Agent header with DeviceInfo's value when one was read; otherwise the
   * request is sent as built.
   */
  public static class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      String userAgent = DeviceInfo.getInstance().getUserAgent();
      if (!TextUtils.isEmpty(userAgent)) {
        request = request.newBuilder().header("User-Agent", userAgent).build();
      }

      return chain.proceed(request);
    }
  }

}
