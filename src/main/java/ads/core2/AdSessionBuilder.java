package ads.core2;

import ads.nativead.ConfigResolver;
import app.net.AppConfig;

/**
 * Collects the services of one ad session; what is left unset gets DefaultAppComponents' default,
 * built from the AdContext.
 */
public class AdSessionBuilder {
    final AdContext appContext;
    ConfigResolver configResolver;
    Object adEventHandler;
    AdSettings2 settings;
    AdRequestHandler listeners;
    Object adStats;
    AppContextProvider contextProvider;
    AdSourceConfig requestInfo;
    AppConfig appConfig;
    AdLoader adLoader;
    WebBridge webBridge;
    StringSink eventSink;

    private AdSessionBuilder(AdContext appContext) {
        this.appContext = appContext;
    }

    public static AdSessionBuilder create(AdContext appContext) {
        return new AdSessionBuilder(appContext);
    }

    public AdSessionBuilder setConfigResolver(ConfigResolver configResolver) {
        this.configResolver = configResolver;
        return this;
    }

    public AdSessionBuilder setContextProvider(AppContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        return this;
    }

    public AdSessionBuilder setRequestInfo(AdSourceConfig requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public AdSessionBuilder setSettings(AdSettings2 settings) {
        this.settings = settings;
        return this;
    }

    public AdSessionBuilder setEventSink(StringSink eventSink) {
        this.eventSink = eventSink;
        return this;
    }

    /**
     * Builds the session and starts it: its sources are registered and its ad config is loaded.
     */
    public AppComponents build() {
        return AdConfigLoader.start(DefaultAppComponents.Companion.create(this));
    }
}
