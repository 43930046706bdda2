package com.torvitec.monetize;

/** Told when ads are taken off the screens, for example after an ad-free purchase. */
public interface MonetizeListener {
    void onAdsRemoved();
}
