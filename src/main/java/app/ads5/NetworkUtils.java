/*
 * Rates the current connection as a NetworkQuality bucket, whose score sets the ad loading thread
 * count. Sources are tried in a fixed order: the monitor's stored figure, then the platform's
 * downstream bandwidth on Android M and later, then the legacy connection type and subtype.
 * Connectivity checks and the ad display gate read the network through the ad session, while
 * quality reads it through the AdController application.
 */
package app.ads5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import ads.sdk.AdController;

import ads.nativead.NativeAd;
import ads.nativead.AvailabilityCheck;

import ads.core2.AdContext;
import ads.core2.AdSessionHolder;

public class NetworkUtils {
    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Ad loading threads: the current network quality's score, 3 on a poor or unknown network up
     * to 5 on an excellent one.
     */
    public int threadCount() {
        return getNetworkQuality().getScore();
    }

    /**
     * Without an ad session there is no context to query, so null is returned, which callers read
     * as "no network".
     */
    public static NetworkInfo getActiveNetworkInfo() {
        AdContext adContext = AdSessionHolder.getSession();
        if (adContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) adContext.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static NetworkQuality getNetworkQuality() {
        ConnectivityManager connectService = (ConnectivityManager) AdController.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectService == null) {
            return NetworkQuality.UNKNOWN;
        }
        long lastQuality = NetworkQualityMonitor.getInstance().getLastQuality();
        // The stored value is divided by 1024 before the kbps thresholds are applied. Example:
        // 400000 gives 390, which is MODERATE. Values of zero or below, including the -1 default,
        // fall through to the live checks.
        if (lastQuality > 0) {
            return qualityFromBandwidth((int) (lastQuality/1024));
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities;
            try {
                networkCapabilities = connectService.getNetworkCapabilities(connectService.getActiveNetwork());
            } catch (SecurityException e) {
                networkCapabilities = null;
            }
            // Once capabilities exist, their figure decides: a reported bandwidth under 16 gives
            // UNKNOWN without consulting the connection type.
            if (networkCapabilities!=null) {
                int downstreamKbps = networkCapabilities.getLinkDownstreamBandwidthKbps();
                return qualityFromBandwidth(downstreamKbps);
            }
        }

        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                int type = networkInfo.getType();
                int subType = networkInfo.getSubtype();
                return qualityFromNetworkType(type, subType);
            }
        }
        return NetworkQuality.UNKNOWN;
    }

    /**
     * Example: 600 kbps is not below 16, 256 or 512, but is below 1024, so it is GOOD.
     */
    private static NetworkQuality qualityFromBandwidth(int kbps) {
        if (kbps < 16) {
            return NetworkQuality.UNKNOWN;
        } else if (kbps < 256) {
            return NetworkQuality.POOR;
        } else if (kbps < 512) {
            return NetworkQuality.MODERATE;
        } else if (kbps < 1024) {
            return NetworkQuality.GOOD;
        } else {
            return NetworkQuality.EXCELLENT;
        }
    }

    public static NetworkQuality qualityFromNetworkType(int networkType, int subType) {
        // Wi-Fi is EXCELLENT whatever its speed, mobile is rated by radio subtype, and any other
        // connection type is UNKNOWN.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return NetworkQuality.EXCELLENT;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            // Any subtype not listed below lands in the default branch and is UNKNOWN, score 3.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkQuality.POOR;

                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NetworkQuality.GOOD;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return NetworkQuality.MODERATE;

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkQuality.EXCELLENT;

                default:
                    return NetworkQuality.UNKNOWN;
            }
        } else {
            return NetworkQuality.UNKNOWN;
        }
    }

    /** True when the device has a connected network. */
    public static boolean isOnline(Context context) {
        // A null context counts as offline.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Same test as isOnline, but the context comes from the ad session; no session means false.
     */
    public static boolean isNetworkConnected() {
        AdContext adContext = AdSessionHolder.getSession();
        if (adContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) adContext.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean canShowAd(NativeAd ad, boolean availabilityCheck) {
        // Ads without AvailabilityCheck, calls with the check turned off, and a disabled
        // controller all pass without looking at the network.
        if (!(ad instanceof AvailabilityCheck)) {
            return true;
        }
        if (!availabilityCheck) {
            return true;
        }
        if (!AdController.getInstance().isEnabled()) {
            return true;
        }
        boolean available = isNetworkConnected();
        return available ^ ((AvailabilityCheck) ad).isAvailable();
    }

    /**
     * GOOD and MODERATE share score 4, and UNKNOWN and POOR share 3, so threadCount only returns
     * 3, 4 or 5.
     */
    public enum NetworkQuality {
        EXCELLENT(5),
        GOOD(4),
        MODERATE(4),
        UNKNOWN(3),
        POOR(3);

        private final int score;

        NetworkQuality(int score) {
            this.score = score;
        }

        public int getScore() {
            return score;
        }
    }
}
