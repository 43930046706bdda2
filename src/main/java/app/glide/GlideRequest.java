package app.glide;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose chained methods return this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // override to return GlideRequest
    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    // override to return GlideRequest
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * This locks this builder's options in place and returns this, not a copy.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> lockRequestOptions() {
        // The builder holds its own options since Glide 4.9, so they are locked in place.
        return (GlideRequest<TranscodeType>) lock();
    }

    /**
     * This delegates to addListener(). The override listener() below is a separate method that also takes a
     * listener.
     */
    public GlideRequest<TranscodeType> addRequestListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object bitmapOrUrl) {
        return (GlideRequest<TranscodeType>) super.load(bitmapOrUrl);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * Follows the same rule as lockRequestOptions: the flag is set on this builder's options.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> setOptionFlag(boolean flag) {
        return (GlideRequest<TranscodeType>) skipMemoryCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }
}
