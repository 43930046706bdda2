/*
 * Lifecycle callbacks for a native ad, each given a typed source and the ad. Click, close, error
 * and impression must be implemented; expand, expire and reward default to no-ops.
 */
package ads.nativead;

public interface NativeAdEvents<T> {
    void onClick(T t, NativeAd nativeAd);

    void onClose(T t, NativeAd nativeAd);

    void onError(T t, NativeAd nativeAd, int code, String message);

    default void onExpand(T t, NativeAd nativeAd) {
    }

    default void onExpire(T t) {
    }

    void onImpression(T t, NativeAd nativeAd);

    default void onReward(T t, NativeAd nativeAd, int value) {
    }
}
