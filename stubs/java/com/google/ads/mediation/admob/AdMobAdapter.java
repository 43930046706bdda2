// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter: only the class that the
// app keys its AdMob network extras (npa, dcn, ...) by (the SDK is not served by any registry).
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
