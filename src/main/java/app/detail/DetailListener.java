/*
 * Callback interface for resource changes, refreshes, loading changes and integer state changes.
 */
package app.detail;

import app.resource2.VideoResource;

public interface DetailListener {
    void onResourceChanged(VideoResource resource);

    void onRefresh();

    void onLoadingChanged(boolean loading);

    void onStateChanged(int state);
}
