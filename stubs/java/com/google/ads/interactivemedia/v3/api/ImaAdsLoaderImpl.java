// Part of the IMA SDK stand-in (the SDK is not served by any registry): the AdsLoader that ImaSdkFactory makes.
// requestAds fetches and reads the ad tag off the main thread (Vast) and answers on the main thread with an
// AdsManager, or with an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ImaAdsLoaderImpl implements AdsLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ImaSdkSettings settings;
    private final AdDisplayContainer container;
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<ImaAdsManagerImpl> managers = new CopyOnWriteArrayList<>();
    private boolean released;

    ImaAdsLoaderImpl(ImaSdkSettings settings, AdDisplayContainer container) {
        this.settings = settings;
        this.container = container;
    }

    @Override
    public void requestAds(final AdsRequest request) {
        final Object context = request.getUserRequestContext();
        new Thread(() -> {
            try {
                final List<Vast.Pod> pods = new Vast((int) request.getVastLoadTimeout()).load(request.getAdTagUrl(), request.getAdsResponse());
                MAIN.post(() -> {
                    if (released) return;
                    final ImaAdsManagerImpl manager = new ImaAdsManagerImpl(pods, container, request.getContentProgressProvider(), settings);
                    managers.add(manager);
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent() {
                        @Override
                        public AdsManager getAdsManager() { return manager; }

                        @Override
                        public Object getUserRequestContext() { return context; }
                    };
                    for (AdsLoadedListener l : loadedListeners) l.onAdsManagerLoaded(event);
                });
            } catch (final AdError error) {
                MAIN.post(() -> {
                    if (!released) notifyError(errorListeners, error, context);
                });
            }
        }, "ima-ads-request").start();
    }

    static void notifyError(List<AdErrorEvent.AdErrorListener> listeners, final AdError error, final Object context) {
        AdErrorEvent event = new AdErrorEvent() {
            @Override
            public AdError getError() { return error; }

            @Override
            public Object getUserRequestContext() { return context; }
        };
        for (AdErrorEvent.AdErrorListener l : listeners) l.onAdError(event);
    }

    @Override
    public void contentComplete() {
        for (ImaAdsManagerImpl m : managers) m.contentComplete();
    }

    @Override
    public ImaSdkSettings getSettings() { return settings; }

    @Override
    public void release() {
        released = true;
        managers.clear();
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) { loadedListeners.add(listener); }

    @Override
    public void removeAdsLoadedListener(AdsLoadedListener listener) { loadedListeners.remove(listener); }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }

    @Override
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.remove(listener); }
}
