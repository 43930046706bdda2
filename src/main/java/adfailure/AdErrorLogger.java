package adfailure;

import ads.core.AdError2;

/**
 * Ad errors the ad code reports itself, outside any SDK callback.
 */
public final class AdErrorLogger {
    /** A load whose request could not be built or started; the same code AbstractAd reports for it. */
    public static final AdError2 DEFAULT_ERROR = new AdError2(1000008, "ad request failed to start", "mx", null, null);

    private AdErrorLogger() {
    }
}
