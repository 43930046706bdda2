/*
 * Announces this app's playback entry point to a TV launcher by broadcast, naming the activity and
 * flags the launcher should use to start playback. sendCapabilities is static, so it can be called
 * directly with any Context, and onReceive calls it again for every broadcast this receiver gets,
 * whatever its action. Nothing is sent unless DeviceUtils.isAmazonDevice accepts the context.
 */
package com.torvonex.videoplayer.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util3.DeviceUtils;

public class AmazonReceiver extends BroadcastReceiver {

    public static void sendCapabilities(Context context) {
        if (DeviceUtils.isAmazonDevice(context)) {
            Intent i = new Intent();
            i.setPackage("com.amazon.tv.launcher");
            i.setAction("com.amazon.device.CAPABILITIES");
            i.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", Intent.ACTION_VIEW);
            i.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", "com.torvonex.videoplayer.television");
            i.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", "com.torvonex.videoplayer.tv.home.HomeActivity");
            i.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("amazon.intent.extra.PARTNER_ID", "YOUR_PARTNER_ID");
            i.putExtra("amazon.intent.extra.DISPLAY_NAME", "Sample Media App");
            // setPackage limits delivery to that one launcher package, so no other app receives
            // this broadcast.
            context.sendBroadcast(i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AmazonReceiver", "onReceive");
        sendCapabilities(context);
    }

}
