/*
 * Wraps a DownloadStateListener as an InstallCallback so it can be registered with
 * AppInstallManager; it only stores the delegate.
 */
package com.torvitec.monetize.v2.appinstall;

import app.download.DownloadStateListener;

public class InstallCallbackAdapter implements AppInstallManager.InstallCallback {

    private final DownloadStateListener delegate;

    public InstallCallbackAdapter(DownloadStateListener appDownloadDispatcher) {
        delegate = appDownloadDispatcher;
    }
}
