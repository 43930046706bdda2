/*
 * Declares a static dispatch method taking a listener, source, ad, error code and message; its
 * body is empty, so calls have no effect.
 */
package ads.nativead;

public final class AdEventDispatcher<T> {
    public static void dispatch(NativeAdEvents listener, Object source, NativeAd ad, int errorCode, String errorMessage) {
    }
}
