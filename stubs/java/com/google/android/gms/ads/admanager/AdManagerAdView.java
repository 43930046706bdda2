// Stand-in for Google Ad Manager's com.google.android.gms.ads.admanager.AdManagerAdView (the SDK is not served by any
// registry). A banner loaded through AdLoader shows the fetched ad's first image, else its headline; a tap is a click.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import org.json.JSONArray;

public final class AdManagerAdView extends FrameLayout {
    private AdContent content;
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    /**
     * A view built this way stays empty: this stub has no loadAd, unlike the SDK view, which loads
     * its ad from a request.
     */
    public AdManagerAdView(Context context) { super(context); }

    /** Builds the banner for an ad that AdLoader fetched. */
    public AdManagerAdView(Context context, AdContent content, AdSize size, AdListener listener) {
        super(context);
        this.content = content;
        this.adSize = size;
        this.adUnitId = content.adUnitId;
        setAdListener(listener);
        JSONArray images = content.json.optJSONArray("images");
        Drawable image = content.image(images == null ? null : images.optString(0, null));
        if (image != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(image);
            addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            TextView tv = new TextView(context);
            tv.setText(content.text("headline"));
            addView(tv);
        }
        setOnClickListener(v -> {
            if (this.content != null) this.content.performClick(getContext());
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (content != null) content.recordImpression();
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        if (content != null) content.setListener(listener);
    }

    public AdListener getAdListener() { return adListener; }

    public AdSize getAdSize() { return adSize; }

    public String getAdUnitId() { return adUnitId; }

    public void destroy() {
        if (content != null) content.setListener(null);
        content = null;
        removeAllViews();
    }
}
