// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the SDK is not served by any registry).
// Holds what the app puts in a request; the ad stand-ins read the content URL and targeting from it.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;

    private final String contentUrl;
    private final List<String> neighboringContentUrls;
    private final String requestAgent;
    private final Set<String> keywords;
    private final Bundle customTargeting;
    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras;

    protected AdRequest(Builder b) {
        contentUrl = b.contentUrl;
        neighboringContentUrls = Collections.unmodifiableList(new ArrayList<>(b.neighboringContentUrls));
        requestAgent = b.requestAgent;
        keywords = Collections.unmodifiableSet(new HashSet<>(b.keywords));
        customTargeting = new Bundle(b.customTargeting);
        networkExtras = Collections.unmodifiableMap(new HashMap<>(b.networkExtras));
    }

    public String getContentUrl() { return contentUrl; }

    public List<String> getNeighboringContentUrls() { return neighboringContentUrls; }

    public String getRequestAgent() { return requestAgent; }

    public Set<String> getKeywords() { return keywords; }

    public Bundle getCustomTargeting() { return customTargeting; }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        String contentUrl;
        final List<String> neighboringContentUrls = new ArrayList<>();
        String requestAgent;
        final Set<String> keywords = new HashSet<>();
        final Bundle customTargeting = new Bundle();
        final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) { keywords.add(keyword); return this; }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null) customTargeting.putString(key, android.text.TextUtils.join(",", values));
            return this;
        }

        public Builder setContentUrl(String url) {
            if (url == null) throw new NullPointerException("Content URL must be non-null.");
            // Trims before testing, so a URL made only of spaces is refused here, while the SDK's
            // non-empty check does not trim and lets it through.
            if (url.trim().isEmpty()) throw new IllegalArgumentException("Content URL must be non-empty.");
            if (url.length() > 512) throw new IllegalArgumentException("Content URL must not exceed 512 in length.");
            contentUrl = url;
            return this;
        }

        public Builder setNeighboringContentUrls(List<String> urls) {
            neighboringContentUrls.clear();
            if (urls != null) neighboringContentUrls.addAll(urls);
            return this;
        }

        public Builder setRequestAgent(String agent) { requestAgent = agent; return this; }

        public AdRequest build() { return new AdRequest(this); }
    }
}
