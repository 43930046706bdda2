package com.torvitec.monetize.v2.inappvideo;

import ads.nativead.NativeAd;

/**
 * An abstract model representing an ad.
 */
public interface InAppVideoAd extends NativeAd {
}
