/*
 * Told when a Custom Tabs service connects, with its client, or disconnects.
 */
package app.serviceconn;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onConnected(CustomTabsClient client);
    void onDisconnected();
}
