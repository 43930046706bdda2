/*
 * Base NativeAdEvents implementation in which errors go to AdEventDispatcher with this listener as
 * their source, while impression, click and close do nothing, so subclasses override only what
 * they need.
 */
package app.ads;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

public class AdListenerAdapter<T> implements NativeAdEvents<T> {

        @Override
        public void onError(T t, NativeAd ad, int errorCode, String message){
            AdEventDispatcher.dispatch(this, t, ad, errorCode, message);
        }

        @Override
        public void onImpression(T t, NativeAd ad){
        }

        @Override
        public void onClick(T t, NativeAd ad){

        }
        @Override
        public void onClose(T t, NativeAd ad){

        }

}
