/*
 * Shared ad error values for an uninitialised aps SDK and for a failed load, plus the alt and
 * clone key strings.
 */
package app.ads5;

import ads.core.AdError2;

public class AdConstants {
    public static final AdError2 ERROR_APS_NOT_INITIALIZED = new AdError2(464,
            "aps sdk not initialize", "mx", null, null);

    public static final AdError2 ERROR_AD_LOAD_FAILED = new AdError2(4000,
            "ad can not be loaded", "mx",null,null);

    public static String ALT_KEY = "alt";
    public static String CLONE_KEY = "clone";
}
