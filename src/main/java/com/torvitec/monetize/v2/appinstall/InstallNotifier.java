/*
 * Renders download notifications on one shared builder taken from the config, giving each resource
 * id its own notification id. Messages sent to its Handler carry a resource id; handleMessage
 * takes the matching record, if any, out of one of four single-entry LruCaches and shows it as
 * downloading, progress, finished or failed, or for msgCancel cancels a notification listed in
 * notifiedKeys. Each renderer mutates the shared builder and then calls updateNotification, which
 * sets alerting and group, builds, picks the id and either posts the notification or makes it the
 * service's foreground notification. applyConfig must run before any render, since the builder and
 * icon cache stay null until then.
 */
package com.torvitec.monetize.v2.appinstall;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;

import androidx.core.app.NotificationCompat;

import com.torvonex.videoplayer.television.R;

import cache.BitmapCache;
import app.download.DownloadEnvironment;
import app.download.DownloadRecord;
import app.download.DownloadState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InstallNotifier implements Handler.Callback, AppInstallManager.InstallCallback {
    // Notification ids are handed out upward from this value.
    private static int lastNotificationId = 35;
    /**
     * Message codes dispatched in handleMessage; msgInstall leads to the failed-download view.
     */
    private final int msgCancel = 104;
    private final int msgFinish = 102;
    private final int msgInstall = 105;
    private final int msgProgress = 101;
    private final int msgUpdate = 103;
    private Context appContext;
    private Handler handler;
    private DisplayMetrics displayMetrics;
    private NotificationManager notificationManager;
    private Service service;
    private DownloadRecord currentTask;
    private BitmapCache iconCache;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationCompat.Style notificationStyle;

    /**
     * Filled the first time a resource is posted in updateNotification and emptied per resource by
     * cancelNotification and cancelById.
     */
    private Map<String, Integer> notificationIds = new HashMap<>();
    /**
     * onCancelKey acts only on resource ids present in this list.
     */
    private ArrayList<String> notifiedKeys;
    /**
     * Capacity 1: storing a record for a second resource evicts the first, and a later message for
     * the evicted id then finds nothing and returns false.
     */
    private LruCache<String, DownloadRecord> progressTasks = new LruCache<>(1);
    private LruCache<String, DownloadRecord> finishedTasks = new LruCache<>(1);
    private LruCache<String, DownloadRecord> updatingTasks = new LruCache<>(1);
    private LruCache<String, DownloadRecord> failedTasks = new LruCache<>(1);
    /**
     * May be null; on API 26+ the silent branch of updateNotification then changes neither the
     * channel nor the priority.
     */
    private NotificationChannel channel;

    public InstallNotifier(Context context, Service service) {
        appContext = context;
        this.service = service;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationStyle = new NotificationCompat.BigTextStyle();

        this.notifiedKeys = new ArrayList<>();
        // Bound to the looper of the constructing thread, so all message handling and rendering
        // happen there, and this object serves as the callback.
        this.handler = new Handler(Looper.myLooper(), this);
        this.displayMetrics = context.getResources().getDisplayMetrics();

    }

    private void showFailedNotification(DownloadRecord downloadRecord) {
        this.currentTask = downloadRecord;

        this.notificationBuilder.setContentTitle(downloadRecord.getResourceName());
        // Text, style and progress left by an earlier downloading view are cleared; setProgress(0,
        // 0, false) removes the bar.
        this.notificationBuilder.setContentText(null);
        this.notificationBuilder.setStyle(null);
        this.notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Ongoing is set only below API 24; on newer versions foreground detachment decides
            // whether the notification stays.
            notificationBuilder.setOngoing(false);
        }

        updateNotification(downloadRecord, true, false);
    }

    private void noOp() {
    }

    private void showDownloading(DownloadRecord downloadRecord) {
        this.currentTask = downloadRecord;

        String logoUrl = downloadRecord.getLogoUrl();
        // A cache miss sets a null large icon and starts a load whose callback does nothing, so
        // the icon appears only on a later render.
        Bitmap bitmap = iconCache.getCachedBitmap(logoUrl, this.displayMetrics);
        this.notificationBuilder.setLargeIcon(bitmap);
        if (bitmap == null) {
            this.iconCache.loadBitmap(logoUrl, this.displayMetrics, new BitmapCache.LoadCallback() {
            });
        }

        String title = downloadRecord.getResourceName();
        this.notificationBuilder.setContentTitle(title);
        // These devices and older Android versions get no expanded style.
        if (isXiaomi() || isNubia() || isMicromax() || isLegacyAndroid()) {
            // An unknown total size shows no percent or size text.
            if (downloadRecord.getTotalSize() != 0) {

                // For 512000 of 2048000 bytes received this gives 25 and the bar is set to 25 of
                // 100.
                int percent = this.progressPercent(downloadRecord);
                String statusText = this.statusText(downloadRecord);

                this.notificationBuilder.setProgress(100, percent, false);

                this.notificationBuilder.setContentText(statusText);

            } else {
                this.notificationBuilder.setContentText(null);
            }
        } else {
            if (downloadRecord.getTotalSize() != 0) {

                int percent = this.progressPercent(downloadRecord);
                String statusText = this.statusText(downloadRecord);

                this.notificationBuilder.setProgress(100, percent, false);
                if (this.notificationStyle instanceof NotificationCompat.BigTextStyle) {
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setSummaryText(percent + "%");
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setBigContentTitle(title);
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).bigText(statusText);
                }

            } else {
                // Unknown size shows an empty bar and a "0%" summary with no expanded text.
                this.notificationBuilder.setProgress(100, 0, false);
                if (this.notificationStyle instanceof NotificationCompat.BigTextStyle) {
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setSummaryText("0%");
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setBigContentTitle(title);
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).bigText(null);


                }
            }

            // The collapsed text is cleared because the status is carried by the expanded style.
            this.notificationBuilder.setContentText(null);
            this.notificationBuilder.setStyle(this.notificationStyle);

        }
        notificationBuilder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setOngoing(true);
        }
        // Alerting (not silent) and promoted to foreground on API 24+.
        updateNotification(downloadRecord, false, true);
    }

    private void setWhenNow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The timestamp is refreshed on every update, so it shows the time of the latest
            // state.
            this.notificationBuilder.setShowWhen(true);
            this.notificationBuilder.setWhen(System.currentTimeMillis());
        }
    }

    private void cancelNotification(String resourceId) {
        // A resource never posted, or already cancelled, is ignored.
        if (this.notificationIds.containsKey(resourceId)) {
            int notificationId = this.notificationIds.get(resourceId);
            this.notificationIds.remove(resourceId);
            // Autocancel is set on the shared builder, so it only affects the next build.
            notificationBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Leaves foreground first so the notification is no longer the foreground one when
                // cancelled.
                stopForegroundKeep(service);
            }
            this.notificationManager.cancel(notificationId);
        }
    }

    /**
     * Returns before anything changes when the size is unknown, so the inner zero check in this
     * method always passes. The large icon is left as the last showDownloading set it.
     */
    private void showProgress(DownloadRecord downloadRecord) {
        this.currentTask = downloadRecord;

        // Nothing is changed for an unknown size, so the notification keeps its previous content.
        if (downloadRecord.getTotalSize() == 0) {
            return;
        }

        String title = downloadRecord.getResourceName();
        this.notificationBuilder.setContentTitle(title);

        if (isXiaomi() || isNubia() || isMicromax() || isLegacyAndroid()) {
            if (downloadRecord.getTotalSize() != 0) {

                int percent = this.progressPercent(downloadRecord);
                String statusText = this.statusText(downloadRecord);

                this.notificationBuilder.setProgress(100, percent, false);

                this.notificationBuilder.setContentText(statusText);

            } else {
                this.notificationBuilder.setContentText(null);
            }
        } else {

            if (downloadRecord.getTotalSize() != 0) {
                int percent = this.progressPercent(downloadRecord);
                String statusText = this.statusText(downloadRecord);
                this.notificationBuilder.setProgress(100, percent, false);
                if (this.notificationStyle instanceof NotificationCompat.BigTextStyle) {
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setSummaryText(percent + "%");
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setBigContentTitle(title);
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).bigText(statusText);
                }
            } else {
                this.notificationBuilder.setProgress(100, 0, false);
                if (this.notificationStyle instanceof NotificationCompat.BigTextStyle) {
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setSummaryText("0%");
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).setBigContentTitle(title);
                    ((NotificationCompat.BigTextStyle) this.notificationStyle).bigText(null);
                }
            }

            this.notificationBuilder.setContentText(null);
            this.notificationBuilder.setStyle(this.notificationStyle);

        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setOngoing(true);
        }
        // Silent and foreground, so repeated progress updates do not alert again.
        updateNotification(downloadRecord, true, true);
    }

    private String formatSizeProgress(Context context, int resId, long received, long total) {
        // The format string takes two arguments, the formatted received and total sizes.
        return context.getResources().getString(resId, formatSize(context, received), formatSize(context, total));
    }

    private String formatSize(Context context, long size) {
        // With pattern ".00" 1536 bytes become "1.50" KB, and 512 bytes become "512.00".
        return formatBytes(context, size, new DecimalFormat(".00"));
    }

    private String formatBytes(Context context, long size, DecimalFormat decimalFormat) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0");
        }
        // Units step at powers of 1024: 5242880 bytes fall in the megabyte branch and show as
        // "5.00".
        if (size < 1024) {
            return context.getResources().getString(R.string.sizeBytes, decimalFormat.format(size));
        } else if (size < 1048576) {
            return context.getResources().getString(R.string.sizeKilobytes, decimalFormat.format(((float) size) / 1024.0f));
        } else if (size < 1073741824) {
            return context.getResources().getString(R.string.sizeMegabytes, decimalFormat.format(((float) size) / 1048576.0f));
        } else {
            // The divisor is 1024 cubed as a float.
            return context.getResources().getString(R.string.sizeGigabytes, decimalFormat.format(((float) size) / 1.07374182E9f));
        }
    }

    private String buildStatusText(Context context, DownloadState state, long received, long total) {
        // In-progress states return null unless both sizes are positive; finished and expired
        // downloads show just the total size.
        if (state != DownloadState.STATE_FINISHED && state != DownloadState.STATE_EXPIRED) {
            return (total <= 0 || received <= 0) ? null : formatSizeProgress(context, R.string.sizeProgress, received, total);
        }
        return formatSize(context, total);

    }

    private int progressPercent(DownloadRecord downloadRecord) {
        // Float division then truncation: 999 of 1000 bytes gives 99.9 and shows 99, never
        // rounding up to 100.
        return (int) ((((float) downloadRecord.getReceivedSize()) / ((float) downloadRecord.getTotalSize())) * 100.0f);

    }

    private String statusText(DownloadRecord downloadRecord) {
        return buildStatusText(this.appContext, downloadRecord.getState(), downloadRecord.getReceivedSize(), downloadRecord.getTotalSize());
    }

    private boolean onFinishedKey(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        // remove consumes the record, so a repeated message for the same id does nothing.
        DownloadRecord downloadRecord = finishedTasks.remove(resourceId);
        if (downloadRecord == null) {
            return false;
        }
        showFinished(downloadRecord);
        return true;
    }

    private boolean onProgressKey(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        DownloadRecord downloadRecord = progressTasks.remove(resourceId);
        if (downloadRecord == null) {
            return false;
        }
        // Progress updates are throttled to one every 500 ms.
        handler.removeMessages(msgProgress);
        Message message = Message.obtain();
        message.what = msgProgress;
        message.obj = downloadRecord.getResourceId();
        this.handler.sendMessageDelayed(message, TimeUnit.MILLISECONDS.toMillis(500));
        showProgress(downloadRecord);
        return true;
    }

    private boolean onCancelKey(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        // Removes one occurrence; an id not in the list returns false and nothing is cancelled.
        if (!this.notifiedKeys.remove(resourceId)) {
            return false;
        }
        cancelNotification(resourceId);
        return true;
    }

    private boolean onUpdateKey(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        DownloadRecord downloadRecord = updatingTasks.remove(resourceId);
        if (downloadRecord == null) {
            return false;
        }
        showDownloading(downloadRecord);
        return true;
    }

    private boolean onFailedKey(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        DownloadRecord downloadRecord = failedTasks.remove(resourceId);
        if (downloadRecord == null) {
            return false;
        }
        showFailedNotification(downloadRecord);
        return true;
    }

    private boolean isMicromax() {
        // The brand is lowercased with the default locale before the exact match.
        String lowerCase = Build.BRAND.toLowerCase();
        return lowerCase.equals("micromax");
    }

    private boolean isNubia() {
        String lowerCase = Build.BRAND.toLowerCase();
        return lowerCase.equals("nubia");
    }

    private boolean isXiaomi() {
        String lowerCase = Build.BRAND.toLowerCase();
        return lowerCase.equals("xiaomi");
    }

    private boolean isLegacyAndroid() {
        // Marshmallow is API 23, so any version up to and including it counts as legacy.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    /**
     * silent true posts silently with no sound, vibration or lights; false uses the default sound,
     * vibration and lights. foreground true makes it the service's foreground notification on API 24+.
     */
    private void updateNotification(DownloadRecord downloadRecord, boolean silent, boolean foreground) {
        if (silent) {
            // Silence the channel and the notification itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+ without a channel the silent branch sets no priority here.
                if (this.channel != null) {
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    channel.setSound(null, null);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                    channel.setDescription("Download Notification");
                }
            } else {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

            }
            // The alert-once flag and cleared vibration and sound are applied to the builder on
            // every API level.
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setDefaults(8);
            notificationBuilder.setVibrate(new long[]{0});
            notificationBuilder.setSound(null);
        } else {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            // The non-silent branch restores every default sound, vibration and light.
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        if (isXiaomi() || isNubia() || isMicromax() || isLegacyAndroid()) {
            noOp();
        } else {
            noOp();
        }

        setWhenNow();
        if (downloadRecord.isFinished()) {
            Intent installIntent = AppInstallManager.getInstance().getInstallIntent(this.appContext, downloadRecord.downloadUrl);
            PendingIntent activity = PendingIntent.getActivity(this.appContext, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(activity);
        } else {
            notificationBuilder.setContentIntent(null);
        }
        notificationBuilder.setGroup("group_key").setGroupSummary(true);
        Notification notification;
        // A NullPointerException from build() drops this update without posting or assigning an
        // id.
        try {
            notification = notificationBuilder.build();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        int notificationId;
        // Each resource keeps its id across updates; new ids come from the static counter, so the
        // first is 36, then 37, shared by all instances.
        if (this.notificationIds.containsKey(downloadRecord.getResourceId())) {
            notificationId = this.notificationIds.get(downloadRecord.getResourceId());
        } else {
            int nextId = lastNotificationId + 1;
            lastNotificationId = nextId;
            notificationId = nextId;
            this.notificationIds.put(downloadRecord.getResourceId(), nextId);
        }


        Intent intent = AppInstallManager.getInstance().getInstallIntent(this.appContext, downloadRecord.downloadUrl);

        PendingIntent activity = PendingIntent.getActivity(this.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(activity);
        if (foreground) {
            // On API 24+ the notification becomes the service's foreground notification; below
            // that it is only posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startForegroundNotification(service, notificationId, notification);
            } else {
                notifyNotification(this.appContext, notificationId, notification);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24+ the service first leaves foreground while keeping its notification,
                // then this one is posted normally.
                stopForegroundWithFlags(service, Service.STOP_FOREGROUND_DETACH);
            }
            notifyNotification(this.appContext, notificationId, notification);
        }
    }

    private void showFinished(DownloadRecord downloadRecord) {
        this.currentTask = downloadRecord;

        String title = downloadRecord.getResourceName();
        this.notificationBuilder.setContentTitle(title);
        this.notificationBuilder.setContentText(this.appContext.getResources().getString(R.string.downloadCompleted));
        if (isXiaomi() || isNubia() || isMicromax() || isLegacyAndroid()) {
            noOp();
        } else {
            noOp();
            // Non-legacy devices replace the BigTextStyle from the progress views with a decorated
            // style.
            NotificationCompat.DecoratedCustomViewStyle finishedStyle = new NotificationCompat.DecoratedCustomViewStyle();
            this.notificationBuilder.setStyle(finishedStyle);
        }
        this.notificationBuilder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setOngoing(false);
        }
        // The progress bar is removed for the finished view.
        this.notificationBuilder.setProgress(0, 0, false);
        updateNotification(downloadRecord, true, false);
    }

    public void applyConfig(DownloadEnvironment downloadEnvironment) {
        if (downloadEnvironment != null) {
            // Builder, channel and icon cache are all replaced together; under the default config
            // each becomes null, and a null argument leaves them unchanged.
            this.notificationBuilder = downloadEnvironment.getNotificationBuilder(this.appContext);
            this.channel = downloadEnvironment.createNotificationChannel();
            this.iconCache = downloadEnvironment.getSettings();
        }
    }

    public void cancelAll() {
        // Only affects later builds; notifications already posted keep their ongoing flag.
        if (notificationBuilder != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setOngoing(false);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForegroundKeep(service);
            }
            // The id map is not cleared, so a resource posted again reuses its old id; any
            // exception here is swallowed.
            for (int notificationId : this.notificationIds.values()) {
                notificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
        }
    }

    public void cancelById(String resourceId) {
        try {
            if (this.notificationIds.containsKey(resourceId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForegroundKeep(service);
                }
                // The notification is cancelled before its id mapping is dropped; exceptions are
                // swallowed.
                this.notificationManager.cancel(this.notificationIds.get(resourceId));
                this.notificationIds.remove(resourceId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.obj is cast to String, so a message carrying another type fails with
        // ClassCastException.
        switch (message.what) {
            case msgProgress:
                return onProgressKey((String) message.obj);
            case msgFinish:
                return onFinishedKey((String) message.obj);
            case msgUpdate:
                return onUpdateKey((String) message.obj);
            case msgCancel:
                return onCancelKey((String) message.obj);
            case msgInstall:
                return onFailedKey((String) message.obj);
            default:
                return false;
        }
    }

    public void notifyNotification(Context context, int id, Notification notification) {
        try {
            // Failures to post are swallowed, so the caller cannot tell whether the notification
            // appeared.
            this.notificationManager.notify(id, notification);
        } catch (Exception e) {
        }
    }

    public void startForegroundNotification(Service service, int id, Notification notification) {
        try {
            service.startForeground(id, notification);
        } catch (Exception e) {
        }
    }

    public void stopForegroundKeep(Service service) {
        try {
            service.stopForeground(false);
        } catch (Exception e) {
        }
    }

    @TargetApi(24)
    public void stopForegroundWithFlags(Service service, int flags) {
        try {
            service.stopForeground(flags);
        } catch (Exception e) {
        }
    }

}
