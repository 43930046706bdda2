// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController (the SDK is not served by any registry).
package com.google.android.gms.ads;

public final class VideoController {
    private final boolean hasVideo;

    public VideoController(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() { return hasVideo; }
}
