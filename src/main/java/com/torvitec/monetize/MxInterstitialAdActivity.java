/*
 * Activity that sets the mx_interstitial_ad layout and closes itself within the same onCreate
 * call. It logs its create, new-intent and destroy callbacks under the tag "test".
 */
package com.torvitec.monetize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvonex.videoplayer.television.R;

import logging.Logger;

public class MxInterstitialAdActivity extends Activity {

    public boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("test", "onCreate");
        setContentView(R.layout.mx_interstitial_ad);
        // The public flag is set before finish(), so it already reads true when onCreate returns.
        finished = true;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("test", "onNewIntent");
    }

    @Override
    protected void onDestroy() {
        Logger.i("test", "test onDestroy");
        super.onDestroy();
    }
}
