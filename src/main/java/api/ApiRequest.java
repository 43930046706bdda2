/*
 * Builds and runs one HTTP request off the main thread and hands the result back through a
 * callback. A builder collects the URL, method, parameters and an optional JSON body; start stores
 * the callback and launches an AsyncTask whose worker calls load. GET sends parameters in the
 * query string, POST sends them or the body as a request body, and both merge extra and
 * per-request headers. The callback's onAPILoadAsync converts the response text on the worker,
 * then the success or error method runs in onPostExecute. Starting again or calling release
 * cancels the running task.
 */
package api;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import app.media.info.ApiUtil;
import app.media.info.GsonHolder;
import app.util3.ApiException;
import app.util3.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class ApiRequest<T> {
    private String url;
    private String method = "GET";
    private boolean useExtraHeaders = false;
    private boolean serializeBody = false;
    private ArrayList<String> headers;
    private RequestBody body;
    private HashMap<String, Object> params;
    private ApiCallback<T> listener;
    /**
     * Only the latest task is kept; startLoad cancels it before replacing it, and a cancelled
     * AsyncTask skips onPostExecute, so a stale response never reaches the callback.
     */
    private AsyncTask<Void, Void, Pair<T, Throwable>> loadTask;

    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<Void, Void, Pair<T, Throwable>> {
        @Override
        protected Pair<T, Throwable> doInBackground(Void... voids) {
            // Any Throwable from the request or from the callback's parsing is caught into the
            // pair, so it is delivered on the main thread instead of ending the worker.
            try {
                return new Pair<>(load(), null);
            } catch (Throwable e) {
                return new Pair<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(Pair<T, Throwable> result) {
            // An error takes priority over a result; a successful load whose parsing returned null
            // still goes to notifySuccess.
            if (result.second != null) {
                notifyError(result.second);
            } else {
                notifySuccess(result.first);
            }
        }
    }

    protected ApiRequest(ApiRequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        params = builder.params;
        body = builder.body;
        headers = builder.headers;
        useExtraHeaders = builder.useExtraHeaders;
        serializeBody = builder.serializeBody;
    }

    /**
     * Appends each entry as key=value& with URI-encoded values (keys are not encoded), then trims
     * the final '&'; {page=2} gives url?page=2. A null map leaves the URL unchanged, while an
     * empty map leaves a trailing '?'.
     */
    private String appendQuery(String url, HashMap<String, Object> query) {
        StringBuilder builder = new StringBuilder(url);
        if (query != null) {
            builder.append("?");
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(Uri.encode(String.valueOf(entry.getValue())));
                builder.append("&");
            }
            if (query.size() > 0) {
                return builder.substring(0, builder.length() - 1);
            }
        }

        return builder.toString();
    }

    /**
     * ApiUtil.headers() is read as a flat name, value, name, value array, and pairs with an empty
     * value are skipped. The request's own list then uses set, which replaces any extra header of
     * the same name.
     */
    private Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        if (useExtraHeaders) {
            String[] headers = ApiUtil.headers();
            if (headers != null && headers.length > 1) {
                for (int i = 0; i < headers.length; i += 2) {
                    if (!TextUtils.isEmpty(headers[i + 1])) {
                        builder.add(headers[i], headers[i + 1]);
                    }
                }
            }
        }


        if (this.headers != null && this.headers.size() > 0) {
            for (int i = 0; i < this.headers.size(); i += 2) {
                if (!TextUtils.isEmpty(this.headers.get(i + 1))) {
                    builder.set(this.headers.get(i), this.headers.get(i + 1));
                }
            }
        }

        return builder.build();
    }

    private RequestBody buildFormBody() {
        // Joins params as key=value& with unencoded values and stores the result in the body
        // field; it is reached only when body was null.
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            if (params.size() > 0) {
                builder.setLength(builder.length() - 1);
            }

            body = RequestBody.create(HttpUtils.jsonMediaType,
                    builder.toString());
        }

        return body;
    }

    /**
     * Precedence is an explicit body, then params as a Gson JSON object, then params as a
     * key=value string when serializeBody is set, else an empty body. Each uses
     * HttpUtils.jsonMediaType.
     */
    private RequestBody buildRequestBody() {
        if (body != null) {
            return body;
        } else if (this.params != null && !serializeBody) {
            String json = GsonHolder.getGson().toJson(params);
            return RequestBody.create(HttpUtils.jsonMediaType, json);
        } else if (this.params != null) {
            return buildFormBody();
        } else {
            return RequestBody.create(HttpUtils.jsonMediaType, "");
        }
    }

    private void startLoad() {
        cancelLoadTask();

        loadTask = new LoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void notifyError(Throwable e) {
        if (listener != null) {
            listener.onAPIError(this, e);
        }
    }

    private void notifySuccess(T result) {
        if (listener != null) {
            listener.onAPISuccessful(this, result);
        }
    }

    @SuppressWarnings("unchecked")
    private T loadSync() {
        String json = null;
        try {
            // The GET path carries params only in the query string and never sends a body.
            json = HttpUtils.requestJson(appendQuery(url, params), buildHeaders(), null);
        } catch (Exception e) {
            // An ApiException is reported, then every exception is rethrown unchanged, so LoadTask
            // still receives it as the error.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                apiException.report();
            }
            throw e;
        }

        // Without a callback the raw response string is returned through an unchecked cast to T.
        if (listener != null) {
            return listener.onAPILoadAsync(json);
        } else {
            return (T) json;
        }
    }

    @SuppressWarnings("unchecked")
    private T loadPost() {
        String json = null;
        try {
            // The POST path uses the URL as given; params reach the server only through
            // buildRequestBody.
            json = HttpUtils.requestWithBody(url,
                    buildRequestBody(),
                    buildHeaders(),
                    null);
        } catch (Exception e) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                apiException.report();
            }
            throw e;
        }

        if (listener != null) {
            return listener.onAPILoadAsync(json);
        } else {
            return (T) json;
        }
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Only the exact string "POST" selects the body path; any other method, including "post", is
     * sent as a GET.
     */
    protected T load() {
        if (method.equals("POST")) {
            return loadPost();
        }

        return loadSync();
    }

    /**
     * Cancels first, then drops the listener, so no callback fires afterward even if the worker
     * finishes.
     */
    public void release() {
        cancelLoadTask();
        listener = null;
    }

    /**
     * The listener is set before the task starts because the worker reads it to parse the
     * response.
     */
    public void start(ApiCallback<T> callback) {
        this.listener = callback;
        startLoad();
    }

    public static abstract class ApiCallback<T> {
        /**
         * onAPIError and onAPISuccessful run on the main thread from onPostExecute; onAPILoadAsync
         * runs on the worker, and its return value becomes the result.
         */
        public abstract void onAPIError(ApiRequest api, Throwable throwable);

        /**
         * METHOD NOT FOR MAIN THREAD
         */
        public abstract T onAPILoadAsync(String response);

        public abstract void onAPISuccessful(ApiRequest api, T data);
    }

    /**
     * Defaults are GET, extra headers on and params serialized as JSON. The URL is used exactly as
     * set, and build returns a raw ApiRequest.
     */
    public static class ApiRequestBuilder {
        private String url;
        private String method = "GET";
        private boolean useExtraHeaders = true;
        private boolean serializeBody = false;
        private ArrayList<String> headers;
        private RequestBody body;
        private HashMap<String, Object> params;

        /**
         * Creates the map lazily, so a builder without params leaves it null, which keeps both the
         * query string and the body empty; a repeated key replaces the earlier value.
         */
        private void putParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            params.put(key, value);
        }

        public ApiRequestBuilder addParam(String key, Object value) {
            putParam(key, value);
            return this;
        }

        /**
         * Serializes at once; this body takes precedence over params for POST and is ignored by
         * GET.
         */
        public <Body> ApiRequestBuilder setJsonBody(Body body) {
            String json = GsonHolder.getGson().toJson(body);
            this.body = RequestBody.create(HttpUtils.jsonMediaType, json);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }

        public ApiRequestBuilder useGet() {
            method = "GET";
            return this;
        }

        public ApiRequestBuilder usePost() {
            method = "POST";
            return this;
        }

        public ApiRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
