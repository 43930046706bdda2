package app.glide;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import i3.f_2;
import i3.g_2;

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
    public GlideRequest<TranscodeType> b(g_2 options) {
        return (GlideRequest<TranscodeType>) super.b(options);
    }

    // override to return GlideRequest
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * This updates this builder's field h in place and returns this, not a copy. If the current
     * options are not GlideOptions, they are first copied into a new GlideOptions. After the call,
     * h always holds a GlideOptions.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> lockRequestOptions() {
        if (h() instanceof GlideOptions) {
            h = ((GlideOptions) h()).lockOptions();
        } else {
            h = new GlideOptions().a(h).lockOptions();
        }
        return this;
    }

    /**
     * This delegates to r(). The override a() below is a separate method that also takes a
     * listener.
     */
    public GlideRequest<TranscodeType> addRequestListener(f_2<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.r(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> s(Object bitmapOrUrl) {
        return (GlideRequest<TranscodeType>) super.s(bitmapOrUrl);
    }

    @Override
    public GlideRequest<TranscodeType> t(String string) {
        return (GlideRequest<TranscodeType>) super.t(string);
    }

    /**
     * Follows the same rule as lockRequestOptions. Options that are not GlideOptions are converted
     * first, then the flag is set on the result and stored in h.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> setOptionFlag(boolean flag) {
        if (h() instanceof GlideOptions) {
            h = ((GlideOptions) h()).p0(flag);
        } else {
            h = new GlideOptions().a(h).p0(flag);
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(f_2<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }
}
