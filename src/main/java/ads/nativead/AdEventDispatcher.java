package ads.nativead;

/**
 * Holds a static dispatch entry point for native ad events.
 */
public final class AdEventDispatcher<T> {
    public static void dispatch(NativeAdEvents dispatchFunc, Object adUnitId, NativeAd ad, int errorCode, String source) {
    }
}
