/*
 * Turns a broadcast into state 1 for the package named in the intent data and sends it to the
 * listener set with setListener. With no listener or no data it does nothing.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

    private DownloadStateListener listener;

    public void setListener(DownloadStateListener downloadStateListener) {
        this.listener = downloadStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && intent.getData() != null) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            listener.onStateChanged(packageName, 1);
        }
    }
}
