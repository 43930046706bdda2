/*
 * Keeps a static registry of ad types keyed by getTypeName(). Each type turns a slot id and JSON
 * data into a PanelAd. The native subclasses also hold an AdLoaderFactory and choose between two
 * request paths. When usesAdmobSdk() is true, they build an AdMob request with createCache.
 * Otherwise they build an Ad Manager request with createLoader, which also receives the AdConfig2.
 * fillResponse hands the built loader to an AdsFetcher, and loadInto sends the same kind of
 * request to a Google AdLoader.
 */
package com.torvitec.monetize.v2.nativead.internal;

import android.content.Context;
import android.text.TextUtils;

import adfetch.AdsFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.navigation2.DeepLink2;
import app.navigation2.PanelAd;
import app.navigation2.AdLoaderFactory;
import app.navigation2.ErrorViews;
import app.ads.data.NativeOfferAd;
import adconfig.AdConfig2;

public abstract class AdType {
    /**
     * Shared by every caller. Registering a second type with the same name replaces the first.
     */
    private static Map<String, AdType> registry = new HashMap<>();

    public static boolean isRegistered(String typeName) {
        // Null or empty names return false before any lookup. get() has no such guard and returns
        // null for an unknown name.
        if (TextUtils.isEmpty(typeName)) return false;
        return registry.containsKey(typeName);
    }

    public static AdType get(String typeName) {
        return registry.get(typeName);
    }

    public static void register(AdType adType) {
        registry.put(adType.getTypeName(), adType);
    }

    public abstract String getTypeName();

    public abstract PanelAd createAd(Context context,
                                     AdType adType, String slotId, JSONObject data,
                                     DeepLink2 deepLink, int trackId, ErrorViews adVideoCall);

    public abstract static class NativeAdType extends AdType {
        protected final AdLoaderFactory loaderConfig;

        protected NativeAdType(AdLoaderFactory loaderConfig) {
            this.loaderConfig = loaderConfig;
        }

        public abstract boolean usesAdmobSdk();

        /** Only Ad Manager requests can return banner ads. */
        public boolean supportsBanner() {
            // With the subclasses here, admobAppInstallContent gives false and
            // DFPAppInstallContent gives true.
            return !usesAdmobSdk();
        }

        /** Sends the request this type's SDK takes: AdMob's plain request, or Ad Manager's with the config's targeting. */
        public void loadInto(com.google.android.gms.ads.AdLoader loader, AdConfig2 request, boolean offlineAd) {
            loader.loadAd(usesAdmobSdk() ? loaderConfig.createCache(getTypeName(), offlineAd)
                    : loaderConfig.createLoader(getTypeName(), request, offlineAd));
        }

        public abstract void fillResponse(AdsFetcher adsFetcher, AdConfig2 adSource,
                                          boolean isPriorityRequest);

        @Override
        public PanelAd createAd(Context context, AdType adType,
                                String slotId, JSONObject data, DeepLink2 deepLink, int trackId, ErrorViews adVideoCall) {
            // Builds the ad with the adType argument, not this object. trackId and adVideoCall are
            // not passed, and -1 fills the fourth argument.
            return new AdmobNativeAd(context, adType, slotId, -1, deepLink, data);
        }
    }

    /**
     * Builds offer ads from JSON data alone. It has no loader factory and is not a NativeAdType.
     */
    public static class MxAppInstallType extends AdType {

        @Override
        public String getTypeName() {
            return "mxAppInstall";
        }

        @Override
        public PanelAd createAd(Context context,
                                AdType adType, String slotId, JSONObject data,
                                DeepLink2 deepLink, int trackId, ErrorViews adVideoCall) {
            // Only the context, type, slot id and data are passed, with -1 in the fourth position.
            // deepLink, trackId and adVideoCall are not used.
            return NativeOfferAd.create(context,
                    adType, slotId, -1, data);
        }
    }

    public static class AdmobAppInstallContentType extends NativeAdType {
        public AdmobAppInstallContentType(AdLoaderFactory loaderConfig) {
            super(loaderConfig);
        }

        @Override
        public boolean usesAdmobSdk() {
            return true;
        }

        @Override
        public String getTypeName() {
            return "admobAppInstallContent";
        }

        @Override
        public void fillResponse(AdsFetcher adsFetcher,
                                 AdConfig2 adSource, boolean isPriorityRequest) {
            // The AdMob path ignores adSource. isPriorityRequest goes into the same createCache
            // argument that loadInto fills with offlineAd.
            adsFetcher.addAdmobLoader(loaderConfig.createCache(getTypeName(), isPriorityRequest));
        }
    }

    public static class DfpAppInstallContentType extends NativeAdType {
        public DfpAppInstallContentType(AdLoaderFactory loaderConfig) {
            super(loaderConfig);
        }

        @Override
        public boolean usesAdmobSdk() {
            return false;
        }

        @Override
        public void fillResponse(AdsFetcher adsFetcher,
                                 AdConfig2 adSource, boolean isPriorityRequest) {
            // The Ad Manager path passes adSource on to createLoader, matching the request
            // argument used in loadInto.
            adsFetcher.addDfpLoader(loaderConfig.createLoader(getTypeName(), adSource, isPriorityRequest));
        }

        @Override
        public String getTypeName() {
            return "DFPAppInstallContent";
        }
    }

}
