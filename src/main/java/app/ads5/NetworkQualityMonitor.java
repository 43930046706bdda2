/*
 * Singleton that caches a stored bandwidth figure for the current network type. The figure stays
 * -1 until refreshNetworkQuality reads it from AdPrefs; NetworkUtils prefers it whenever it is
 * positive.
 */
package app.ads5;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ads.sdk.AdController;

public class NetworkQualityMonitor {
    private static NetworkQualityMonitor instance;
    private long lastQuality;

    private NetworkQualityMonitor(){
        this.lastQuality = -1;
    }

    public static synchronized NetworkQualityMonitor getInstance(){
        if(instance == null){
            instance = new NetworkQualityMonitor();
        }

        return instance;
    }

    public long getLastQuality(){
        return lastQuality;
    }

    protected int getNetworkType(){
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
        if (info!=null){
            // Wi-Fi uses type key 1, any other connection uses its subtype, and no active network
            // gives 0. The result picks the AdPrefs key suffix.
            return info.getType() != ConnectivityManager.TYPE_WIFI ? info.getSubtype() : 1;
        }

        return 0;
    }

    public void refreshNetworkQuality(){
        // A missing stored value yields -1, which NetworkUtils treats as "no figure".
        lastQuality = AdPrefs.getNetworkQuality(AdController.getInstance().getApplication(), getNetworkType(), -1);
    }
}
