package com.torvonex.videoplayer.tv.legal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;

/**
 * Shown when the backend answers 400 to the app's requests (the client is not allowed): tells
 * the user and closes the app when left.
 */
public class IllegalActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, IllegalActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(24);
        message.setText(R.string.illegal_client_message);
        setContentView(message);
    }

    @Override
    public void onBackPressed() {
        TVApp.finishAllActivities();
        finish();
    }
}
