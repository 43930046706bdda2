/*
 * Callback that gets an id and an integer state code, as the dispatcher uses it.
 */
package app.download;

public interface DownloadStateListener {
    void onStateChanged(String id, int state);
}
