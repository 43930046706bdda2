// Stand-in for Google Ad Manager's com.google.android.gms.ads.formats.AdManagerAdViewOptions (the SDK is not served by any registry).
package com.google.android.gms.ads.formats;

public final class AdManagerAdViewOptions {
    private final boolean manualImpressionsEnabled;

    private AdManagerAdViewOptions(Builder b) { manualImpressionsEnabled = b.manualImpressionsEnabled; }

    public boolean getManualImpressionsEnabled() { return manualImpressionsEnabled; }

    public static final class Builder {
        private boolean manualImpressionsEnabled;

        public Builder setManualImpressionsEnabled(boolean enabled) { manualImpressionsEnabled = enabled; return this; }

        public AdManagerAdViewOptions build() { return new AdManagerAdViewOptions(this); }
    }
}
