// Stand-in for Google Ad Manager's com.google.android.gms.ads.admanager.AdManagerAdRequest (the SDK is not served by any registry).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.List;

public final class AdManagerAdRequest extends AdRequest {
    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder b) {
        super(b);
        publisherProvidedId = b.publisherProvidedId;
    }

    public String getPublisherProvidedId() { return publisherProvidedId; }

    public static final class Builder extends AdRequest.Builder {
        private String publisherProvidedId;

        public Builder setPublisherProvidedId(String ppid) { publisherProvidedId = ppid; return this; }

        @Override
        public Builder addKeyword(String keyword) { super.addKeyword(keyword); return this; }

        @Override
        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            super.addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        @Override
        public Builder addCustomTargeting(String key, String value) { super.addCustomTargeting(key, value); return this; }

        @Override
        public Builder addCustomTargeting(String key, List<String> values) { super.addCustomTargeting(key, values); return this; }

        @Override
        public Builder setContentUrl(String url) { super.setContentUrl(url); return this; }

        @Override
        public Builder setNeighboringContentUrls(List<String> urls) { super.setNeighboringContentUrls(urls); return this; }

        @Override
        public Builder setRequestAgent(String agent) { super.setRequestAgent(agent); return this; }

        @Override
        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
