/*
 * Shows the newplay layout with its background view made visible, then finishes itself about 500
 * ms later through a handler post made in onCreate.
 */
package com.torvonex.videoplayer.tv.newplay;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torvonex.videoplayer.television.R;
import app.base.BaseActivity;
public class TempActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newplay);

        findViewById(R.id.background).setVisibility(View.VISIBLE);

        // The handler is created on the thread running onCreate, so finish() runs there once the
        // delay passes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);

    }
}
