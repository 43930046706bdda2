package ads.extras;

import android.view.View;

import ads.nativead.NativeAd;

/**
 * A link of an ad chain (a node wrapping one ad, or a whole chain) that hears what happens to
 * the ads below it. {@code masterAd} is the ad the chain was asked for; {@code ad} the one the
 * event is about. A link overrides only the notifications it acts on.
 */
public interface ChainElement {
  default void notifyAdLoaded(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdError(Object extras, NativeAd ad, int code, String message) {
  }

  default void notifyAdStarted(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdEvent(NativeAd ad, NativeAd masterAd, int event) {
  }

  default void notifyAdFailed(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdClosed(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdClicked(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdRendered(View adView, View container, NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdReplaced(NativeAd ad, NativeAd masterAd) {
  }

  default void notifyAdViewed(NativeAd ad, NativeAd masterAd) {
  }

  default void onAdRemoved(NativeAd ad) {
  }
}
