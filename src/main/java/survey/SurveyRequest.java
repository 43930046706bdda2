/*
 * Sends one call to the survey service through a shared OkHttp client and hands the outcome to the
 * listener on the main thread. The Builder gathers the method, survey id, type, answer and extra
 * parameters. buildRequest turns these into a GET with query parameters or a POST with a JSON
 * body. send enqueues the call and keeps it so cancel can abort it. Both the network callback and
 * cancel post to MainExecutor, and a delivery that runs after cancel is dropped.
 */
package survey;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ads5.MainExecutor;
import app.net.BackendRedirect;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One call to the survey service: a GET fetches the survey (questions and answer options) for a
 * survey id, a POST sends the user's answer. The listener is called on the main thread.
 */
public class SurveyRequest {

    /** Base of the survey service; the survey id is appended as the last path segment. */
    public static String baseUrl = "https://api.example/v1/survey";

    /** Answer already stored for this user and survey. */
    public static final int CODE_ALREADY_RESPONDED = 409;
    /** No connection or unreadable response. */
    public static final int CODE_NETWORK = -1;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use by client() and then shared by every SurveyRequest; it is only read or
     * written inside that synchronized method.
     */
    private static OkHttpClient client;
    private static final Gson GSON = new Gson();

    public interface ResponseListener {
        void onSuccess(SurveyAdsResponse response);

        void onError(int code);

        /**
         * A listener that does not override this still hears a 409 as onError(409).
         */
        default void onAlreadyResponded() {
            onError(CODE_ALREADY_RESPONDED);
        }

        default void onCancel() {
        }
    }

    private final boolean post;
    private final String surveyId;
    private final int type;
    private final SurveyAnswerResponse response;
    private final Map<String, String> params;
    private final ResponseListener listener;
    /**
     * Written by send on the caller's thread and read by cancel, which may run on another thread.
     */
    private volatile Call call;
    /**
     * Read in the runnable that deliver posts to the main thread, so a cancel that lands before
     * that runnable runs suppresses the result.
     */
    private volatile boolean cancelled;

    private SurveyRequest(Builder builder) {
        this.post = builder.post;
        this.surveyId = builder.surveyId;
        this.type = builder.type;
        this.response = builder.response;
        this.params = builder.params;
        this.listener = builder.listener;
    }

    /**
     * Synchronized so that two first sends on different threads build only one client. The builder
     * passes through BackendRedirect.install before it is built.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) client = BackendRedirect.install(new OkHttpClient.Builder()).build();
        return client;
    }

    Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException for a base that is not an http or https URL.
        // With surveyId "abc", the path gains the last segment "abc"; a null id leaves the base as
        // it is.
        HttpUrl.Builder url = HttpUrl.get(baseUrl).newBuilder();
        if (surveyId != null) url.addPathSegment(surveyId);
        Request.Builder request = new Request.Builder();
        if (post) {
            // For a POST, the answer is serialized by Gson into a JSON object. surveyId, type and
            // then the params are written over it, so a param with the key "type" replaces the
            // type field.
            JsonObject body = response != null ? GSON.toJsonTree(response).getAsJsonObject() : new JsonObject();
            body.addProperty("surveyId", surveyId);
            body.addProperty("type", type);
            for (Map.Entry<String, String> e : params.entrySet()) body.addProperty(e.getKey(), e.getValue());
            request.post(RequestBody.create(body.toString(), JSON_TYPE));
        } else {
            // For a GET, the params become query parameters in insertion order and the answer is
            // not sent. type is added only when non-zero, so 0 means no type parameter.
            for (Map.Entry<String, String> e : params.entrySet()) url.addQueryParameter(e.getKey(), e.getValue());
            if (type != 0) url.addQueryParameter("type", String.valueOf(type));
        }
        return request.url(url.build()).build();
    }

    public void send() {
        // Each send builds a new call and replaces call, so cancel aborts only the most recent
        // one.
        if (cancelled) return;
        Call c = client().newCall(buildRequest());
        call = c;
        c.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                // OkHttp also reports a cancelled call here. deliver then drops the resulting
                // CODE_NETWORK because cancelled is already true.
                deliver(CODE_NETWORK, null);
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                // Only a 2xx response is parsed. An empty body, or one that Gson reads as null,
                // becomes an empty SurveyAdsResponse, so it still reaches onSuccess. A non-2xx
                // response keeps its HTTP code: 409 goes to onAlreadyResponded and 500 goes to
                // onError(500). A failure while reading or parsing turns into CODE_NETWORK.
                SurveyAdsResponse parsed = null;
                int code = response.code();
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        parsed = text.isEmpty() ? new SurveyAdsResponse(null, null)
                                : GSON.fromJson(text, SurveyAdsResponse.class);
                        if (parsed == null) parsed = new SurveyAdsResponse(null, null);
                    }
                } catch (IOException | RuntimeException e) {
                    code = CODE_NETWORK;
                    parsed = null;
                }
                deliver(code, parsed);
            }
        });
    }

    public void cancel() {
        // Repeat calls do nothing. A cancel before send also turns the later send into a no-op.
        if (cancelled) return;
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
        if (listener != null) MainExecutor.getInstance().execute(listener::onCancel);
    }

    private void deliver(int code, SurveyAdsResponse parsed) {
        if (listener == null) return;
        MainExecutor.getInstance().execute(() -> {
            if (cancelled) return;
            // A parsed response wins over the code, so a 2xx always goes to onSuccess.
            if (parsed != null) {
                listener.onSuccess(parsed);
            } else if (code == CODE_ALREADY_RESPONDED) {
                listener.onAlreadyResponded();
            } else {
                listener.onError(code);
            }
        });
    }

    public static class Builder {
        private boolean post;
        private String surveyId;
        private int type;
        private SurveyAnswerResponse response;
        /**
         * Insertion order is the order of the query parameters or JSON fields. Adding the same key
         * again replaces the earlier value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private ResponseListener listener;

        public Builder post() {
            post = true;
            return this;
        }

        /**
         * GET is the default when neither post nor useGet is called.
         */
        public Builder useGet() {
            post = false;
            return this;
        }

        public Builder setSurveyId(String surveyId) {
            this.surveyId = surveyId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setResponse(SurveyAnswerResponse response) {
            this.response = response;
            return this;
        }

        /** A null value is left out. */
        public Builder addParam(String key, String value) {
            if (value != null) params.put(key, value);
            return this;
        }

        public Builder setListener(ResponseListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The request keeps a reference to this builder's params map, so params added after build
         * still appear in that request's later buildRequest.
         */
        public SurveyRequest build() {
            return new SurveyRequest(this);
        }
    }
}
