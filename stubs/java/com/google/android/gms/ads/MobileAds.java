// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the SDK is not served by any registry).
// Keeps the app-wide mute and volume that the app sets and whether the app started the SDK; the
// full-screen stand-ins play no sound.
package com.google.android.gms.ads;

public class MobileAds {
    private static boolean appMuted;
    private static float appVolume = 1f;
    private static boolean initialized;

    private MobileAds() {}

    public static void initialize(android.content.Context context) { initialized = true; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    public static void setAppVolume(float volume) {
        if (volume < 0f || volume > 1f) throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        appVolume = volume;
    }
}
