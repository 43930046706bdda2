/*
 * Subclass of Glide's RequestOptions that overrides each chainable setter only to narrow its
 * return type, so a chain such as new GlideOptions().centerCrop().priority(...) stays a
 * GlideOptions from start to end. Every override calls the superclass method and casts the result.
 * The cast holds because the inherited method returns this object or a clone of it, and the
 * runtime class of either is still GlideOptions. GlideRequests relies on apply to convert plain
 * RequestOptions into this type.
 */
package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained methods return this type.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Exposes super.lock() under a readable name and returns it as GlideOptions.
     * GlideRequest.lockRequestOptions depends on this.
     */
    public GlideOptions lockOptions() {
        // After locking, the superclass refuses setters on this instance, so any change has to be
        // made on a clone().
        return (GlideOptions) super.lock();
    }

    /**
     * The copy starts unlocked, which is how changed options are derived from locked, shared ones.
     */
    @Override
    @SuppressWarnings("deprecation")
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * GlideRequests calls new GlideOptions().apply(options) to turn any other RequestOptions into a
     * GlideOptions. Changing this method changes that conversion.
     */
    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public GlideOptions apply(BaseRequestOptions<?> other) {
        // Only settings that other has explicitly set are copied over; anything other leaves unset
        // keeps its current value here.
        return (GlideOptions) super.apply(other);
    }

    @Override
    @SuppressWarnings({"rawtypes", "CheckResult"})
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        // Unlike the optional* methods, this transformation is required: a resource type it cannot
        // be applied to makes the load fail instead of skipping the transformation.
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        // Sets how the source is scaled down while decoding, before any transformation runs.
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions optionalFitCenter() {
        // The optional* variants apply their transformation only where the resource type supports
        // it and skip it elsewhere.
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses whether the original data, the decoded resource, both or neither are written to
        // the disk cache.
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions signature(Key key) {
        // The key becomes part of the cache key, so changing it makes earlier cached results miss.
        return (GlideOptions) super.signature(key);
    }

    @Override
    @SuppressWarnings({"unchecked", "CheckResult"})
    public <T> GlideOptions set(Option<T> option, T value) {
        // Stores a typed decoder option; setting the same option again replaces the earlier value.
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions format(DecodeFormat decodeFormat) {
        return (GlideOptions) super.format(decodeFormat);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions decode(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions error(int id) {
        return (GlideOptions) super.error(id);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions placeholder(int id) {
        return (GlideOptions) super.placeholder(id);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions skipMemoryCache(boolean flag) {
        // True makes this request bypass the in-memory cache.
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    /**
     * The override size is passed through unchanged. ScreenScaler supplies already-scaled card
     * sizes through RequestOptions directly.
     */
    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions override(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and rejects the rest; 0.5 loads the image at half
        // of the target size.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }
}
