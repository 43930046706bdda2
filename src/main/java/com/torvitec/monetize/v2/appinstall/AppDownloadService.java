/*
 * Runs as a started, unbound service that connects package-install broadcasts to the install
 * manager and the notifier. onCreate takes the shared AppInstallManager and builds an
 * InstallNotifier from the manager's config. It registers the notifier and a dispatcher-backed
 * adapter as manager callbacks, and registers a receiver whose reports come back through
 * onStateChanged. Each reported package is forwarded to the dispatcher, queued for cleanup in the
 * manager, and has its notification cancelled. onDestroy undoes these registrations, while a start
 * command or task removal detaches from foreground and clears notifications.
 */
package com.torvitec.monetize.v2.appinstall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.download.DownloadEnvironment;
import app.download.DownloadStateDispatcher;
import app.download.DownloadStateListener;
import app.download.PackageAddedReceiver;

public class AppDownloadService extends Service implements DownloadStateListener {

    private PackageAddedReceiver receiver;
    private InstallNotifier notificationHelper;
    private AppInstallManager manager;
    private InstallCallbackAdapter callback;

    public AppDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }


    private void applyConfig() {
        // applyConfig reads notificationHelper, so it is only called after the notifier is built
        // in onCreate.
        DownloadEnvironment downloadEnvironment = manager.getConfig();
        if (downloadEnvironment != null)
            notificationHelper.applyConfig(downloadEnvironment);
    }

    private void registerPackageReceiver(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        // Package broadcasts carry a package: data URI, so an IntentFilter without this scheme
        // would match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onStateChanged(String packageName, int state) {
        // The dispatcher hears of the state change before the manager queues cleanup for that
        // package and its notification is cancelled.
        DownloadStateDispatcher.getInstance().onStateChanged(packageName, state);
        AppInstallManager.getInstance().onPackageInstalled(packageName);
        notificationHelper.cancelById(packageName);
    }

    @Override
    public void onCreate() {
        this.manager = AppInstallManager.getInstance();
        notificationHelper = new InstallNotifier(this, this);
        // The notifier's builder, channel and icon cache stay null until this runs, so it must
        // come before anything renders a notification.
        applyConfig();
        callback = new InstallCallbackAdapter(DownloadStateDispatcher.getInstance());
        receiver = new PackageAddedReceiver();
        receiver.setListener(this);

        registerPackageReceiver(receiver);
        this.manager.addCallback(notificationHelper);
        this.manager.addCallback(callback);
        // The new notifier's id map is still empty here, so on API 24+ this mostly takes the
        // service out of foreground.
        notificationHelper.cancelAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.manager.removeCallback(notificationHelper);
        this.manager.removeCallback(callback);
        // The listener is cleared before unregistering, so the receiver stops calling back into
        // this service.
        receiver.setListener(null);
        unregisterReceiver(receiver);
        stopForeground(false);
        notificationHelper.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_DETACH leaves any current notification on screen but no longer tied
            // to the service's foreground state.
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        notificationHelper.cancelAll();
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        notificationHelper.cancelAll();
    }
}
