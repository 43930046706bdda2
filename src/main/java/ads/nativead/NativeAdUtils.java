/*
 * Holds extractId, which ignores its argument and returns null for every ad.
 */
package ads.nativead;

public final class NativeAdUtils {
    public static String extractId(NativeAd ad) {
        return null;
    }
}
