/*
 * Full-screen WebView that loads the URI given as the launching intent's data, with JavaScript on.
 * When the auto_play extra is true, media may play without a user gesture. Links opened from the
 * page pass through handleUrl, which turns market links carrying an id into an app launch, a
 * store-app open or a web store page. The back key steps through page history until the current
 * path matches the starting path, then falls through to normal back handling.
 */
package com.torvitec.monetize.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util3.DeviceUtils;

import com.torvonex.videoplayer.television.R;

import java.util.List;

public class WebViewActivity extends AppCompatActivity {

    private final String marketScheme = "market";
    private final String storePackage = "com.android.vending";
    private WebView webView;
    private Uri targetUri;
    private boolean autoPlay = false;

    /**
     * Path segments are compared as sets in both directions, so order and repeats are ignored:
     * /a/b matches /b/a. Host and query are not compared, and an empty url or a null target gives
     * false.
     */
    private boolean pathsMatch(String url) {
        List<String> browserPath = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPathSegments();
        List<String> targetPath = targetUri == null ? null : targetUri.getPathSegments();
        return null != browserPath && null != targetPath && targetPath.containsAll(browserPath) && browserPath.containsAll(targetPath);
    }

    private void readAutoPlay(Intent intent) {
        if (intent == null) return;
        autoPlay = intent.getBooleanExtra("auto_play", false);
    }

    private void setupWebView() {
        // The intent must carry data, since loadUrl below calls toString on it; launch always sets
        // it.
        targetUri = getIntent().getData();

        DeviceUtils.setTransparentStatusBar(this, getResources().getColor(R.color.webview_status_bar));
        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(webView);
        readAutoPlay(getIntent());
        // setMediaPlaybackRequiresUserGesture only exists from API 17, and it is only switched off
        // when auto play was asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && autoPlay) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http content; this mode exists from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; false lets it load
                // normally.
                return handleUrl(view, url);
            }

        });
        webView.loadUrl(targetUri.toString());
    }

    private boolean handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if (marketScheme.equalsIgnoreCase(Uri.parse(url).getScheme()) && !TextUtils.isEmpty(id)) {
            if (DeviceUtils.launchApp(this, id)) return true;
            if (DeviceUtils.openInPackage(this, storePackage, url))
                return true;
            view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
            return true;
        }
        // Any other URL, and market links without an id, are left to the WebView.
        return false;
    }

    public static void launch(Context context, String link, boolean autoPlay) {
        // Null, empty or whitespace-only links are ignored, and no activity is started.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(link.trim())) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setData(Uri.parse(link));
        intent.putExtra("auto_play", autoPlay);
        // NEW_TASK lets a context that is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // The WebView is detached from its parent before it is paused and destroyed;
                // errors are only printed.
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.onPause();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves within the page only while there is history and the current path differs from
        // the start. For example, starting at /offer and now at /offer/step2 goes back, but at
        // /offer it falls through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !pathsMatch(webView.getUrl())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
