package ads.core2;

import ads.nativead.ConfigResolver;
import app.net.AppConfig;

/**
 * Collects the services of one ad session; what is left unset gets DefaultAppComponents' default,
 * built from the AdContext.
 */
public class AdSessionBuilder {
    final AdContext appContext;
    ConfigResolver adConfig;
    Object adEventHandler;
    AdSettings2 adListener;
    AdRequestHandler lifecycle;
    Object adStats;
    AppContextProvider adSettings;
    AdSourceConfig requestInfo;
    AppConfig networkInfo;
    AdLoader adLoader;
    WebBridge settingsProvider;
    StringSink adCache;

    private AdSessionBuilder(AdContext appContext) {
        this.appContext = appContext;
    }

    public static AdSessionBuilder create(AdContext appContext) {
        return new AdSessionBuilder(appContext);
    }

    public AdSessionBuilder setAdConfig(ConfigResolver adConfig) {
        this.adConfig = adConfig;
        return this;
    }

    public AdSessionBuilder setAdSettings(AppContextProvider adSettings) {
        this.adSettings = adSettings;
        return this;
    }

    public AdSessionBuilder setRequestInfo(AdSourceConfig requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public AdSessionBuilder setAdListener(AdSettings2 adListener) {
        this.adListener = adListener;
        return this;
    }

    public AdSessionBuilder setAdCache(StringSink adCache) {
        this.adCache = adCache;
        return this;
    }

    /**
     * Builds the session and starts it: its sources are registered and its ad config is loaded.
     */
    public AppComponents build() {
        return AdConfigLoader.start(DefaultAppComponents.Companion.create(this));
    }
}
