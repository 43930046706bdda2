/*
 * Handles TV home-screen broadcasts by action. When a Watch Next entry is removed, it sends
 * analytics and deletes the entry through PlayNextHelper. When a preview program is removed,
 * DeleteProgramTask reads that program on a pool thread, posts its id and type to a remote
 * endpoint, deletes it from its channel and sends a consent-removal event. On boot it refreshes
 * channels through TvChannelUtils. The task is created lazily and kept on the receiver instance.
 */
package com.torvonex.videoplayer.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.analytics2.AnalyticsEvents;
import app.media.info.ApiUtil;
import app.tvhome.ChannelHelper;
import app.tvhome.PlayNextHelper;
import app.util3.HttpUtils;

import channels.TvChannelUtils;

import java.util.List;

import org.json.JSONObject;

import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

public class HomeScreenReceiver extends BroadcastReceiver {
    /**
     * Created on the first preview removal and then kept for later removals on this receiver
     * instance.
     */
    private DeleteProgramTask deleteTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action, PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT and INITIALIZE_PROGRAMS all
        // skip every branch and reach only the log line.
        if (!TextUtils.isEmpty(action) && !action.equals(TvContract.ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT)) {
            if (action.equals(TvContract.ACTION_WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED)) {
                removeWatchNextProgram(context, intent);
            } else
            if (!action.equals(TvContract.ACTION_INITIALIZE_PROGRAMS)) {
                if (action.equals(TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED)) {
                    removePreviewProgram(context, intent);
                } else if (action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                    // Nothing to do when the package data is cleared
                } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    TvChannelUtils.updateChannels(context);
                }
            }
        }
        // The empty-string prefix makes a null action log as the text "null" instead of failing.
        Log.d("TvLauncherReceiver", "" + action);
    }

    private void removePreviewProgram(Context context, Intent intent) {
        // A missing extra yields id 0, which is still handed to the task.
        long programId = intent.getLongExtra("android.media.tv.extra.PREVIEW_PROGRAM_ID", 0);
        if (deleteTask == null) {
            deleteTask = new DeleteProgramTask(context);
        }
        deleteTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                programId);
    }

    private void removeWatchNextProgram(Context context, Intent intent) {
        long programId = intent.getLongExtra("android.media.tv.extra.WATCH_NEXT_PROGRAM_ID", 0);
        // If no Watch Next row matches the id, no analytics event is sent and nothing is deleted.
        WatchNextProgram watchNextProgram = PlayNextHelper.getWatchNextData(context, programId);
        if (watchNextProgram != null) {
            String contentId = watchNextProgram.getContentId();
            int type = watchNextProgram.getType();
            // The program's fields are read for analytics before the row is deleted, because they
            // cannot be read once it is gone.
            AnalyticsEvents.sendPlayNextDelete(watchNextProgram.getWatchNextType(), type, contentId);
            PlayNextHelper.deleteWatchNext(context, programId);
        }
    }

    private class DeleteProgramTask extends AsyncTask<Long, Void, Void> {
        private Context context;

        DeleteProgramTask(Context context) {
            this.context = context;
        }

        protected Void doInBackground(Long... params) {
            // Only the first id passed to execute is used.
            Uri previewUri = TvContractCompat.buildPreviewProgramUri(params[0]);
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(previewUri, null, null, null, null);
                // Only the first row of the cursor is read; an empty result does nothing.
                if (cursor != null && cursor.moveToNext()) {
                    PreviewProgram programInfo = PreviewProgram.fromCursor(cursor);
                    Uri uri = programInfo.getIntentUri();
                    List<String> segments = uri.getPathSegments();
                    // Segment 1 is the type, segment 2 the id, segment 3 a comma-separated value
                    String type = segments.get(1);
                    String id = segments.get(2);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("type", type);
                    ApiUtil.postString("https://androidapi.tvapp.example/v1/tv/homescreen/channels/delete", jsonObject.toString());
                    ChannelHelper.deleteProgram(context, programInfo.getChannelId(), params[0]);
                    // If segment 3 has no comma, indexing [1] throws. By then the remote post and
                    // the channel delete have already happened, so only the analytics event is
                    // lost.
                    String timeStamp = segments.get(3).split(",")[1];
                    AnalyticsEvents.sendRemoveHomeScreenConsent(timeStamp, type, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether or not the query or any later
                // step threw.
                HttpUtils.closeQuietly(cursor);
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }
}
