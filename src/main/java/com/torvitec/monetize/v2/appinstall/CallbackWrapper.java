package com.torvitec.monetize.v2.appinstall;

/**
 * Holds one registered install callback; removeCallback finds it again by the wrapped callback.
 */
public class CallbackWrapper implements AppInstallManager.InstallCallback {

    private final AppInstallManager.InstallCallback callback;

    public CallbackWrapper(AppInstallManager.InstallCallback callback) {
        this.callback = callback;
    }

    public AppInstallManager.InstallCallback getCallback() {
        return callback;
    }
}
