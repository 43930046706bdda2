/*
 * Keeps one process-wide manager that holds the download config, a DAO for download records, the
 * set of registered install callbacks and an in-memory map of records by resource id. Database
 * work goes through postToWorker onto a private HandlerThread, so onPackageInstalled returns at
 * once and completeTask runs in the background. completeTask looks up the record, deletes its
 * downloaded file through the config, then removes the database row and the map entry inside one
 * transaction. The config is never null, because setConfig substitutes a default whose methods all
 * return null.
 */
package com.torvitec.monetize.v2.appinstall;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import ads.sdk.AdController;
import cache.BitmapCache;
import cache.CacheManager;
import cache.DownloadTracker;
import app.download.DownloadDao;
import app.download.DownloadEnvironment;
import app.download.DownloadRecord;
import app.ads5.IntentUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;

public class AppInstallManager {

    /**
     * Created on the first getInstance call, always with a null config, so it starts on the
     * default config.
     */
    private static AppInstallManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor; every task passed through postToWorker from another thread runs
     * on this thread's looper.
     */
    private final HandlerThread workerThread = new HandlerThread("AppDownloadManagerThread");
    private final Handler workerHandler;
    private final DownloadDao taskDatabase;
    private final ConcurrentSkipListSet<Object> pendingKeys;
    private DownloadEnvironment config;
    private Set<InstallCallback> callbacks;
    /**
     * Written only under its own monitor in removeTask.
     */
    private volatile Map<String, DownloadRecord> tasksByKey;
    private CacheManager cacheManager;

    private AppInstallManager(DownloadEnvironment downloadEnvironment) {
        // The thread must be running before getLooper, since a HandlerThread that has not started
        // yields no looper for the handler.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // The DAO takes its context from AdController's singleton at construction time.
        taskDatabase = new DownloadDao(AdController.getInstance().getContext());
        pendingKeys = new ConcurrentSkipListSet<>();
        // setConfig also builds cacheManager from the config, so it runs before the manager is
        // used.
        setConfig(downloadEnvironment);
        callbacks = new HashSet<>();
        tasksByKey = new HashMap<>();
    }

    private boolean deleteFile(File file) {
        // Null, missing paths and directories return false without touching disk; with the default
        // config the file is always null.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Every method of this config returns null, so a manager without a real config resolves no
     * files, URIs, builder, channel or icon cache.
     */
    private DownloadEnvironment createDefaultConfig() {
        return new DownloadEnvironment() {
            @Override
            public NotificationChannel createNotificationChannel() {
                return null;
            }

            @Override
            public NotificationCompat.Builder getNotificationBuilder(Context context) {
                return null;
            }

            @Override
            public ExecutorService getExecutor() {
                return null;
            }

            @Override
            public DownloadTracker getTracker() {
                return null;
            }

            @Override
            public BitmapCache getSettings() {
                return null;
            }

            @Override
            public File getDownloadFile(String downloadUrl) {
                return null;
            }

            @Override
            public Uri getFileUri(Context context, File file) {
                return null;
            }
        };
    }

    public static AppInstallManager getInstance() {
        if (instance == null) {
            instance = new AppInstallManager(null);
        }
        return instance;
    }

    private void completeTask(String resourceId) {
        // Runs on the worker thread; a package with no stored record ends the task with nothing
        // changed.
        DownloadRecord downloadRecord = taskDatabase.queryByResourceId(resourceId);
        if (downloadRecord == null) {
            return;
        }
        // The file is deleted before the transaction and outside the lock, so a failure later in
        // the transaction does not restore it.
        deleteFile(config.getDownloadFile(downloadRecord.downloadUrl));
        synchronized (this) {
            // setTransactionSuccessful is reached only when both removals return normally;
            // endTransaction in finally closes the transaction on every path.
            taskDatabase.beginTransaction();
            try {
                taskDatabase.deleteByResourceId(downloadRecord.resourceId);
                removeTask(downloadRecord);
                taskDatabase.setTransactionSuccessful();
            } finally {
                taskDatabase.endTransaction();
            }

        }
    }

    private void removeTask(DownloadRecord downloadRecord) {
        synchronized (tasksByKey) {
            // The map is keyed by getResourceId, the same key used for the database delete above.
            tasksByKey.remove(downloadRecord.getResourceId());
        }
    }

    private void postToWorker(Runnable runnable) {
        // When already on the worker thread the runnable runs inline instead of being queued
        // behind pending work.
        if (workerHandler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            workerHandler.post(runnable);
        }
    }


    public DownloadEnvironment getConfig() {
        return this.config;
    }


    /**
     * downloadUrl is a download URL that the config maps to a local file and then to a URI. With the
     * default config, both are null.
     */
    public Intent getInstallIntent(Context context, String downloadUrl) {
        // The config is read once into a local so that file lookup and URI lookup use the same
        // config even if setConfig runs meanwhile.
        DownloadEnvironment downloadEnvironment = this.config;
        return IntentUtils.createInstallIntent(downloadEnvironment.getFileUri(context, downloadEnvironment.getDownloadFile(downloadUrl)));
    }


    public void setConfig(DownloadEnvironment downloadEnvironment) {
        // A null argument is replaced with the all-null default rather than stored.
        if (downloadEnvironment == null) {
            downloadEnvironment = createDefaultConfig();
        }
        this.config = downloadEnvironment;
        // cacheManager is rebuilt on every config change; under the default config it gets a null
        // executor and tracker.
        this.cacheManager = new CacheManager(this.config.getExecutor(), this.config.getTracker());
    }

    public void addCallback(InstallCallback appDownloadCallback) {
        synchronized (this.callbacks) {
            // Each callback is stored wrapped, so removeCallback has to find it by unwrapping
            // rather than by set lookup.
            this.callbacks.add(new CallbackWrapper(appDownloadCallback));
        }
    }

    public void onPackageInstalled(String packageName) {
        // The package name is used as the resource id; completeTask then runs on the worker
        // thread.
        postToWorker(() -> completeTask(packageName));
    }

    public void removeCallback(InstallCallback appDownloadCallback) {
        synchronized (this.callbacks) {
            // Linear scan comparing unwrapped callbacks by identity; only the first match is
            // removed and unknown callbacks leave the set unchanged.
            Iterator it = this.callbacks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((CallbackWrapper) it.next()).getCallback() == appDownloadCallback) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Marker type with no methods; implementing it is all a class needs to be registered with the
     * manager.
     */
    public interface InstallCallback {
    }
}
