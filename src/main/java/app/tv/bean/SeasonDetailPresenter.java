/*
 * Fetches a show or season detail with a GET to the resource id used as the URL. It parses the
 * body into a ResourceDetail in the async callback and reports onSuccess or onError with code 5.
 * refresh resets fromCache, signals onLoading and starts the request, and start releases the
 * current request.
 */
package app.tv.bean;

import android.text.TextUtils;

import api.ApiRequest;
import api.TypedApiCallback;

import org.json.JSONObject;

public class SeasonDetailPresenter extends DetailPresenter {

    /**
     * The callbacks read this private field, which setListener fills. The base class's protected
     * listener is not assigned here.
     */
    private DetailPresenterListener listener;
    /**
     * Records the last outcome. This class does not read it.
     */
    private boolean succeeded;
    private boolean fromCache;
    private String resourceId;
    private ApiRequest request;

    public SeasonDetailPresenter(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void start() {
        if (request != null) {
            request.release();
        }
    }

    @Override
    public void setListener(DetailPresenterListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        // Passed to onSuccess as the from-cache flag. This class never sets it to true.
        fromCache = false;
        if (listener != null) {
            listener.onLoading();
        }
        requestDetail(resourceId);
    }

    protected void requestDetail(String url) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder().useGet();
        // Each call replaces request, so start releases only the most recent one.
        request = builder.setUrl(url).build();
        request.start(new TypedApiCallback<ResourceDetail>() {

            @Override
            public ResourceDetail onAPILoadAsync(String response) {
                // initFromJson rethrows undeclared. Exceptions are printed and null is returned,
                // but Errors are not caught.
                ResourceDetail result = new ResourceDetail();
                // An empty body skips parsing and returns a bare ResourceDetail, which is then
                // reported as a success.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject local = new JSONObject(response);
                        result.initFromJson(local);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return result;
            }

            @Override
            public void onAPISuccessful(ApiRequest request, ResourceDetail response) {
                if (listener != null) {
                    // A null result means parsing failed, and it is reported as an error with code
                    // 5.
                    if (response == null) {
                        succeeded = false;
                        listener.onError(5, new IllegalStateException("Malformed season detail"));
                        return;
                    }
                    succeeded = true;
                    listener.onSuccess(fromCache, response);
                }
            }

            @Override
            public void onAPIError(ApiRequest request, Throwable error) {
                if (listener != null) {
                    succeeded = false;

                    listener.onError(5, error);
                }
            }
        });
    }

}
