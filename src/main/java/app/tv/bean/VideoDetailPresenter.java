/*
 * Fetches a video detail by GET, using the resource id as the URL. It parses the body into a
 * VideoDetail in the async callback and reports to the base class's listener. Empty bodies and
 * parse failures become null, which onAPISuccessful passes to onAPIError so they reach onError
 * with code 5. Otherwise onSuccess receives loaded as its from-cache flag. start releases the
 * current request.
 */
package app.tv.bean;

import android.text.TextUtils;
import android.util.Log;

import api.ApiRequest;
import api.TypedApiCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoDetailPresenter extends DetailPresenter {

    /**
     * refresh resets it, and this class never sets it to true, so onSuccess always receives false
     * here.
     */
    private boolean loaded;
    private ArrayList<Object> items = new ArrayList(5);
    private String resourceId;
    private ApiRequest request;

    public VideoDetailPresenter(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void start() {
        if (request != null) {
            request.release();
        }
    }

    @Override
    public void refresh() {
        loaded = false;
        if (listener != null) {
            listener.onLoading();
        }
        requestDetail(resourceId);
    }

    @Override
    public void setListener(DetailPresenterListener listener) {
        // Sets the inherited protected field, which the callbacks read through
        // VideoDetailPresenter.this.
        this.listener = listener;
    }

    protected void requestDetail(String url) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder().useGet();
        request = builder.setUrl(url).build();
        request.start(new TypedApiCallback<VideoDetail>() {

            @Override
            public VideoDetail onAPILoadAsync(String response) {
                // An empty body or a parse failure yields null, which onAPISuccessful
                // reports as an error rather than a success.
                VideoDetail result = new VideoDetail();

                // Unlike the season presenter, an empty body returns null and is reported as an
                // error.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject local = new JSONObject(response);
                        result.initFromJson(local);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }

                return result;
            }

            @Override
            public void onAPISuccessful(ApiRequest request, VideoDetail response) {
                Log.d("DetailPageMode", "onAPISuccessful: " + response);

                if (response == null) {
                    // Routing through onAPIError makes a bad body and a network failure reach the
                    // listener in the same way.
                    onAPIError(request, new Exception("Invalid detail response"));
                    return;
                }

                response.getFeed();

                if (VideoDetailPresenter.this.listener != null) {

                    VideoDetailPresenter.this.listener.onSuccess(loaded, response);
                }
            }

            @Override
            public void onAPIError(ApiRequest request, Throwable error) {
                if (VideoDetailPresenter.this.listener != null) {
                    // The error code is 5 for both network and parse failures.
                    VideoDetailPresenter.this.listener.onError(5, error);
                }
            }
        });
    }

}
