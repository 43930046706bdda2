// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdOptions (the SDK is not served by any registry).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_ANY = 1;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_SQUARE = 4;

    private final int adChoicesPlacement;
    private final int mediaAspectRatio;
    private final VideoOptions videoOptions;
    private final boolean requestMultipleImages;

    private NativeAdOptions(Builder b) {
        adChoicesPlacement = b.adChoicesPlacement;
        mediaAspectRatio = b.mediaAspectRatio;
        videoOptions = b.videoOptions;
        requestMultipleImages = b.requestMultipleImages;
    }

    public int getAdChoicesPlacement() { return adChoicesPlacement; }

    public int getMediaAspectRatio() { return mediaAspectRatio; }

    public VideoOptions getVideoOptions() { return videoOptions; }

    public boolean shouldRequestMultipleImages() { return requestMultipleImages; }

    public static final class Builder {
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;
        private int mediaAspectRatio = NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE;
        private VideoOptions videoOptions;
        private boolean requestMultipleImages;

        public Builder setAdChoicesPlacement(int placement) { adChoicesPlacement = placement; return this; }

        public Builder setMediaAspectRatio(int ratio) { mediaAspectRatio = ratio; return this; }

        public Builder setVideoOptions(VideoOptions options) { videoOptions = options; return this; }

        public Builder setRequestMultipleImages(boolean multiple) { requestMultipleImages = multiple; return this; }

        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
