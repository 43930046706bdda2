/*
 * Static helpers over ExtendedAd that keep no state. They compare two ads' extras JSON, read the
 * prefetch flag from extras, set an ad that is also an AdNodeChain as its own listener, and clear
 * a listener chain.
 */
package ads.extras;

import app.ads4.AdNodeChain;
import json.compare.JsonComparisons;

import org.json.JSONObject;

public final class AdExtrasUtils {
    public static boolean haveSameExtras(ExtendedAd ad, ExtendedAd other) {
        try {
            // Gives false when either ad has null extras. Otherwise JsonComparisons decides, and a
            // JSONException thrown while comparing also gives false.
            return ad.getExtras() != null && other.getExtras() != null
                && JsonComparisons.compare(other.getExtras(), ad.getExtras());
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    // Cloning is not supported: this always fails with CloneNotSupportedException.
    public static ExtendedAd cloneAd(ExtendedAd ad) {
        try {
            throw new CloneNotSupportedException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static boolean isPrefetchEnabled(ExtendedAd ad) {
        JSONObject extras = ad.getExtras();
        if (extras == null) {
            return false;
        }
        // optBoolean gives false when the key is missing, so an ad only counts as prefetch-enabled
        // when its extras say so.
        return extras.optBoolean("prefetchEnabled");
    }

    public static void dispatchEvent(ExtendedAd ad) {
        try {
            if (ad instanceof AdNodeChain) {
                // The same object is passed as both ad and listener; any exception from
                // setListener is ignored.
                ad.setListener((AdNodeChain) ad);
            }
        } catch (Exception e) {
        }
    }

    public static void notifyTarget(ExtendedAd ad, AdNodeChain listener) {
        if (listener == null) {
            return;
        }
        listener.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
