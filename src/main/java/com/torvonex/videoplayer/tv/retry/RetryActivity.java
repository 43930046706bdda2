/*
 * Full-screen retry prompt. start stores a BackPressListener in a static field and launches the
 * activity. The retry text calls onAction only when NetworkUtil reports a connection, and the back
 * key calls onBackPressed. Both paths finish the activity afterwards.
 */
package com.torvonex.videoplayer.tv.retry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.navigation.BackPressListener;
import util.crypto.NetworkUtil;

import com.torvonex.videoplayer.television.R;

/**
 * Retry screen that checks the network before notifying the listener.
 */
public class RetryActivity extends BaseActivity {

    /**
     * Static, so it outlives the activity and is shared by every instance; each call to start
     * replaces it.
     */
    private static BackPressListener callback;

    public static void start(Context context, BackPressListener listener) {
        callback = listener;
        Intent intent = new Intent(context, RetryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The listener is told about back before the screen closes, and the activity closes even
        // with no listener.
        if (callback != null) {
            callback.onBackPressed();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry);

        TextView tvRetry = findViewById(R.id.tv_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, a toast is shown and the screen stays open, so the user can try
                // again.
                if (!NetworkUtil.isNetworkConnected(RetryActivity.this)) {
                    Toast.makeText(RetryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (callback != null) {
                    callback.onAction();
                }
                finish();
            }
        });
        // Focusing the retry text lets a D-pad center press trigger it at once.
        tvRetry.requestFocus();
    }
}
