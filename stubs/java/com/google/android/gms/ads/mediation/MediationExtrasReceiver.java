// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationExtrasReceiver (the SDK is not served by any registry).
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
