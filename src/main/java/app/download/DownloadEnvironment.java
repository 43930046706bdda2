/*
 * Services a download component gets from its host: tracker, settings cache, executor,
 * notification builder and channel, a file for a download URL, and a Uri for a file.
 */
package app.download;

import android.app.NotificationChannel;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.concurrent.ExecutorService;

import cache.BitmapCache;
import cache.DownloadTracker;

public interface DownloadEnvironment {

    DownloadTracker getTracker();

    File getDownloadFile(String downloadUrl);

    BitmapCache getSettings();

    ExecutorService getExecutor();

    NotificationCompat.Builder getNotificationBuilder(Context context);

    NotificationChannel createNotificationChannel();

    Uri getFileUri(Context context, File file);
}
