/*
 * Base listener for AdLoadTask events whose callbacks do nothing, so a subclass overrides only
 * what it needs. Because it implements NativeAdRenderer, a task using it also forwards attach,
 * bind, detach and recycle events.
 */
package ad.loader;

import android.view.View;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdRenderer;

public  class AdTaskListener<T extends NativeAd> implements NativeAdRenderer<AdLoadTask<T>> {
    public void onAdAttached(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    public void onClick(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    public void onImpression(AdLoadTask<T> entry,NativeAd nativeAd) {
        // do nothing
    }

    public void onExpire(AdLoadTask<T> entry) {
        // do nothing
    }

    public void bindView(View view, View specialViewContainer, AdLoadTask<T> entry, NativeAd nativeAd) {

    }

    public void onAdDetached(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    public void onReward(AdLoadTask<T> entry,NativeAd nativeAd,int status) {

    }

    public void onAdRecycled(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    public void onExpand(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    public void onClose(AdLoadTask<T> entry,NativeAd nativeAd) {

    }

    /**
     * Unlike the other callbacks, errors are passed to AdEventDispatcher with this listener as
     * source.
     */
    @Override
    public void onError(AdLoadTask<T> entry, NativeAd nativeAd, int code,String msg) {
        AdEventDispatcher.dispatch(this, entry, nativeAd, code, msg);
    }
}
