// Stand-in for the IAB Open Measurement SDK's Omid entry point (com.iab.omid.library.<partner>.Omid; the OM SDK is a
// partner-specific AAR that no registry serves). Activation is remembered; nothing is measured or sent.
package com.iab.omid.library.partner;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() { return active; }

    public static String getVersion() { return "1.3.0-standin"; }
}
