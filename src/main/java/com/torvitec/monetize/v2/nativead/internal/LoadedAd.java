/*
 * Holds one loaded ad with its display data and its bookkeeping: load state, view binding, clicks,
 * attaches, impression and release. Instances are made only through Builder, which stamps a
 * creation time when none is set. The static helpers judge lists of ads by time to live and by
 * release. isExpired compares the creation time plus ttl with SystemClock.elapsedRealtime, and
 * isAvailable also rejects released ads. filterValid and findFirstValid build on those two checks.
 */
package com.torvitec.monetize.v2.nativead.internal;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.ads.data.AdLoadCallback;

public class LoadedAd {
    private Object data;
    private ViewEntry viewEntry;
    private String title;
    private String subtitle;
    private Uri uri;
    /**
     * Milliseconds on the elapsedRealtime clock, counted from createdAt; a value below 1 means the
     * ad never expires.
     */
    private long ttl;
    private int clickCount;
    private long lastUpdated;
    private AdLoadCallback renderer;
    private String adId;
    private boolean loaded;
    /**
     * Set through setReleased. A consumed ad is skipped by isAvailable and findFirstValid, but
     * filterValid still keeps it while it has not expired.
     */
    private boolean consumed;
    private boolean impressed;
    /**
     * SystemClock.elapsedRealtime milliseconds, counted since boot, so a change to the wall clock
     * does not move expiry.
     */
    private long createdAt;
    private String type;
    private String source;
    private int loadState;
    private boolean clicked;
    private int attachCount;


    public static Builder builder() {
        return new Builder();
    }

    public Object getAd() {
        return data;
    }

    public ViewEntry getViewEntry() {
        return viewEntry;
    }

    public long getTtl() {
        return ttl;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getTitle() {
        return title;
    }

    public String getAdId() {
        return adId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public AdLoadCallback getLoadCallback() {
        return renderer;
    }

    /**
     * Never returns null: an ad with no uri gives an empty string.
     */
    public String getUriString() {
        if (uri != null) return uri.toString();
        return "";
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void incrementClickCount() {
        clickCount++;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public void setViewEntry(ViewEntry viewEntry) {
        this.viewEntry = viewEntry;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Releasing also drops the view entry, so a released ad no longer holds its view. Passing
     * false afterwards does not bring the entry back.
     */
    public void setReleased(boolean consumed) {
        this.consumed = consumed;
        if (this.consumed) {
            this.viewEntry = null;
        }
    }

    public void setImpressed(boolean impressed) {
        this.impressed = impressed;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public int getLoadState() {
        return loadState;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void incrementAttachCount() {
        attachCount++;
    }

    /** House (internal) ads are exclusive: their views are disabled while their app installs. */
    public boolean isExclusive() {
        return AdExtras.isInternalAd(data);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Clicks, attaches, loaded, clicked, impressed and released are not taken from the builder;
     * they start at zero or false.
     */
    private LoadedAd(Builder builder) {
        this.data = builder.data;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.uri = builder.uri;
        this.ttl = builder.ttl;
        this.lastUpdated = builder.lastUpdated;
        this.renderer = builder.renderer;
        this.adId = builder.adId;
        this.type = builder.type;
        this.source = builder.source;
        this.loadState = builder.loadState;
        // Builder has no setter for createdAt, so the first build always stamps the current time.
        // The stamp is written back into the builder, so a second build from the same builder gets
        // that same time.
        if (builder.createdAt <= 0) {
            builder.createdAt = SystemClock.elapsedRealtime();
        }
        this.createdAt = builder.createdAt;
    }

    public static final class Builder {
        private Object data;
        private String title;
        private String subtitle;
        private Uri uri;
        private long ttl;
        private long lastUpdated;
        private AdLoadCallback renderer;
        private long createdAt = 0;
        private String adId;
        private String type;
        private String source;
        private int loadState;

        private Builder() {
        }

        public LoadedAd build() {
            return new LoadedAd(this);
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRenderer(AdLoadCallback renderer) {
            this.renderer = renderer;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setLoadState(int loadState) {
            this.loadState = loadState;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }
    }

    /**
     * Holds the view a {@link LoadedAd} is bound to, together with a view type id.
     */
    public static class ViewEntry {
        /**
         * Public and mutable: callers may swap the view or its type in place.
         */
        public View view;
        public int type;

        public ViewEntry(int type, View view) {
            this.type = type;
            this.view = view;
        }
    }

    /**
     * Always returns a new list, which is empty for null or empty input. It keeps the order of
     * non-expired ads, released ones included. Null elements are dropped because isExpired treats
     * null as expired.
     */
    public static List<LoadedAd> filterValid(List<LoadedAd> ads) {
        List<LoadedAd> adList = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            for (LoadedAd ad : ads) {
                if (!isExpired(ad)) {
                    adList.add(ad);
                }
            }
        }
        return adList;
    }

    /**
     * Scans in list order and returns the first ad that is neither released nor expired, or null
     * if none qualifies.
     */
    public static LoadedAd findFirstValid(List<LoadedAd> ads) {
        if (ads != null && !ads.isEmpty()) {
            for (int i = 0; i < ads.size(); i++) {
                LoadedAd ad = ads.get(i);
                if (isAvailable(ad)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * For example, with createdAt 10000 and ttl 5000 the ad is still valid at 15000 and expired
     * from 15001 on. With ttl 0 the ad is never expired.
     */
    public static boolean isExpired(LoadedAd ad) {
        if (ad == null) return true;
        long ttl = ad.getTtl();
        if (ttl < 1) return false;
        return (SystemClock.elapsedRealtime() > (ad.getCreatedAt() + ttl));
    }

    /**
     * A null ad is not available.
     */
    public static boolean isAvailable(LoadedAd ad) {
        if (ad != null && !ad.isConsumed()) {
            return !isExpired(ad);
        }
        return false;
    }
}
