// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (the SDK is not served by any registry).
package com.google.android.gms.ads;

public final class VideoOptions {
    private final boolean startMuted;
    private final boolean customControlsRequested;
    private final boolean clickToExpandRequested;

    private VideoOptions(Builder b) {
        startMuted = b.startMuted;
        customControlsRequested = b.customControlsRequested;
        clickToExpandRequested = b.clickToExpandRequested;
    }

    public boolean getStartMuted() { return startMuted; }

    public boolean getCustomControlsRequested() { return customControlsRequested; }

    public boolean getClickToExpandRequested() { return clickToExpandRequested; }

    public static final class Builder {
        private boolean startMuted = true;
        private boolean customControlsRequested;
        private boolean clickToExpandRequested;

        public Builder setStartMuted(boolean v) { startMuted = v; return this; }

        public Builder setCustomControlsRequested(boolean v) { customControlsRequested = v; return this; }

        public Builder setClickToExpandRequested(boolean v) { clickToExpandRequested = v; return this; }

        public VideoOptions build() { return new VideoOptions(this); }
    }
}
