// Stand-in for Google Mobile Ads' com.google.ads.mediation.NetworkExtras (the SDK is not served by any registry).
package com.google.ads.mediation;

public interface NetworkExtras {
}
