/*
 * Sends a batch of resource ids to the next-episode endpoint and adds each returned next episode
 * to the home screen's watch-next list. IntentService delivers intents one at a time on a worker
 * thread and stops itself when none remain. onCreate moves the service to the foreground on API 26
 * and above before any intent is handled. onHandleIntent builds the request, posts it, inserts one
 * card per result and then clears the stored play-next records.
 */
package com.torvonex.videoplayer.tv.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.db.PlayNextDbUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.tvhome.PlayNextHelper;

import app.media.info.ApiUtil;

import app.tv.bean.HomeCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayNextService extends IntentService {
    public PlayNextService() {
        super("PlayNextService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26, a service started with startForegroundService must call startForeground
        // soon after starting, or the system stops it. Its notification needs a channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("play_next", "Play Next", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "play_next").build());
        }
    }

    @Override
    public void onDestroy() {
        Log.d("PlayNextService", "onDestroy");
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The ids come from the "video_ids" string-array extra and are sent in the same order
            // inside {"resourceIds": [...]}.
            String[] resourceIds = intent.getStringArrayExtra("video_ids");
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < resourceIds.length; i++) {
                    jsonArray.put(resourceIds[i]);
                }
                jsonObject.put("resourceIds", jsonArray);
                Log.d("PlayNextService_param", jsonObject.toString());
                String responseStr = ApiUtil.postString("https://api.videoapp.example/v1/episodes_next", jsonObject.toString());
                Log.d("PlayNextService", responseStr);
                jsonObject = new JSONObject(responseStr);
                jsonArray = jsonObject.getJSONArray("resources");
                // An empty result returns before deleteAll, so the stored play-next records are
                // kept.
                if (jsonArray == null || jsonArray.length() == 0) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must hold a "nextEpisode" object, or getJSONObject throws
                    // JSONException. That ends the loop and skips deleteAll, while cards inserted
                    // for earlier entries stay in place.
                    JSONObject resource = (JSONObject) jsonArray.get(i);
                    JSONObject object = resource.getJSONObject("nextEpisode");
                    PlayNextHelper.insertWatchNextNewEpisode(this, HomeCard.fromResource(this, OnlineResource.from(object)));
                }
                // Reached only after every result has been inserted without an exception.
                PlayNextDbUtils.getInstance(getApplicationContext()).deleteAll();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
