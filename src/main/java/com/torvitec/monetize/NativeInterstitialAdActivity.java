/*
 * Shows a native ad full screen. The ad is handed over through the static pendingAd field before
 * launch. onCreate takes the ad, reports it shown and adds its panel view to the layout, and
 * onDestroy reports it closed and clears pendingAd. A tap outside the ad or on its close control
 * ends the activity. A missing ad, a restored instance or an error while building the view ends it
 * at once.
 */
package com.torvitec.monetize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvonex.videoplayer.television.R;

import ads2.AdWrapper;

import app.navigation2.PanelAd;

import logging.Logger;

public class NativeInterstitialAdActivity extends Activity {
    /**
     * Static so it can be set before the activity starts. Any instance's onDestroy resets it to
     * null, including one that closed early.
     */
    @SuppressLint("StaticFieldLeak")
    public static AdWrapper pendingAd;

    public boolean finished = false;

    private AdWrapper ad;
    private PanelAd adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("test", "onCreate");
        setContentView(R.layout.native_interstitial_ad);
        // A non-null savedInstanceState means the activity is being recreated, for example after
        // rotation, and it closes instead of showing the ad again. ad stays null, so onDestroy
        // skips notifyClosed.
        if (null == pendingAd || pendingAd.getAd() == null || savedInstanceState != null) {
            finished = true;
            finish();
            return;
        }
        ad = pendingAd;
        adView = ad.getAd();
        // Shown is reported before the view is built. If showAd then fails, onDestroy still
        // reports the ad closed, because ad is already set.
        ad.notifyShown(adView);
        showAd();
    }

    private void showAd() {
        try {
            ViewGroup root = findViewById(R.id.interstitialRoot);
            ViewGroup content = root.findViewById(R.id.interstitialContent);
            ViewGroup overlay = root.findViewById(R.id.interstitialOverlay);
            View adUI = adView.getPanelView(root, true);

            // Swallows clicks so they don't reach the root, which closes the screen.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // With no ad view, the screen shows only the root, and a tap on it closes the screen.
            if (null != adUI) {
                adUI.findViewById(R.id.interstitialClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                // The ad is centred at its natural size inside the content container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                adUI.setLayoutParams(params);
                content.addView(adUI);
            }
        } catch (Exception e) {
            // Any failure, such as a NullPointerException from a missing view id, sets finished
            // and ends the activity.
            e.printStackTrace();
            finished = true;
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("test", "onNewIntent");
    }

    @Override
    protected void onDestroy() {
        Logger.i("test", "test onDestroy");
        if (null != ad) {
            ad.notifyClosed(adView);
        }
        // Cleared so that a later launch without a new ad closes at once in onCreate.
        pendingAd = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("test", "test onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
