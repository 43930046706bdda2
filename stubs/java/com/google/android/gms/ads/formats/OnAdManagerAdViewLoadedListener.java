// Stand-in for Google Ad Manager's com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener (the SDK is not served by any registry).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
