package com.torvitec.monetize;

/** Told when the ad feed has loaded, so placements can request their ads. */
public interface AdFeedListener {
    void onAdsLoaded();
}
