/*
 * Custom Tabs service connection that forwards connect and disconnect events to a callback. It
 * holds the callback only weakly, so the connection does not keep that callback alive.
 */
package app.serviceconn;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakServiceConnection extends CustomTabsServiceConnection {
    /**
     * Once the callback has been garbage collected, both events are dropped without notice.
     */
    private WeakReference<ServiceConnectionCallback> listenerRef;

    public WeakServiceConnection(ServiceConnectionCallback listener){
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // Read into a local once, so the null check and the call use the same reference.
        ServiceConnectionCallback listener = listenerRef.get();
        if(listener != null){
            listener.onConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback listener = listenerRef.get();
        if(listener != null){
            listener.onDisconnected();
        }
    }
}
