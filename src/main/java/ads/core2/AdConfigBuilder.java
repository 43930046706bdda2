/*
 * Collects the settings of one ad session on a mutable builder: create takes the Application, the
 * setters fill fields one by one, and build hands the builder to AppSettings.Companion.create,
 * which turns it into the AdContext. The fields are package-private, so code in this package can
 * read them directly. No setter checks its argument or depends on the order of calls.
 */
package ads.core2;

import android.app.Application;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import adevents.AdEventListener;
import adparams.RequestModifier;
import ads.nativead.JsonTransformer;
import app.navigation2.TransitionListener;
import app.playback.api.ClientSession;
import provider.BundleProvider;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Collects the settings of the ad session; build() takes an AppSettings snapshot of them.
 */
public class AdConfigBuilder {
    /**
     * The only field fixed at creation. Every other field keeps its Java default (null, false or
     * 0) until a setter assigns it.
     */
    final Application application;
    String adConfigUrl;
    boolean isDebugEnabled;
    String requestId;
    ads.sdk.AdEventListener networkConfig;
    Class<? extends MediationExtrasReceiver> activityClass;
    long timeoutMillis;
    AdEventListener sizeSpec;
    TransitionListener placement;
    String country;
    AdProviderFactory mediation;
    String language;
    RequestModifier listener;
    String userAgent;
    boolean isKeepAlive;
    BundleProvider extras;
    String label;
    /**
     * A boxed Boolean, so a null here (never set) stays distinct from an explicit false.
     */
    Boolean testMode;
    JsonTransformer tracker;
    UriMatcher2 responseInfo;
    boolean isCached;
    ClientSession analytics;
    int localConfigResId;
    String slotName;
    Executor executor;
    AdCreator<?> adType;
    ArrayList<String> keywords;
    ads.common.AdConfigSource callback;
    String region;
    app.navigation2.AdRequestInfo adRequest;
    String adUnitId;
    String pageUrl;
    Integer versionCode;

    /**
     * Private, so create is the only way to get a builder, and every builder has its Application.
     */
    private AdConfigBuilder(Application application) {
        this.application = application;
    }

    public static AdConfigBuilder create(Application application) {
        return new AdConfigBuilder(application);
    }

    /**
     * Each setter overwrites any earlier value and returns this, so calls can be chained, for
     * example create(app).setTestMode(true).setLabel(label).
     */
    public AdConfigBuilder setTestMode(Boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public AdConfigBuilder setTracker(JsonTransformer tracker) {
        this.tracker = tracker;
        return this;
    }

    /**
     * If this setter is never called, the field stays at the int default, 0.
     */
    public AdConfigBuilder setLocalConfigResId(int localConfigResId) {
        this.localConfigResId = localConfigResId;
        return this;
    }

    public AdConfigBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public AdConfigBuilder setAdConfigUrl(String adConfigUrl) {
        this.adConfigUrl = adConfigUrl;
        return this;
    }

    public AdConfigBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public AdConfigBuilder setKeepAlive(boolean keepAlive) {
        this.isKeepAlive = keepAlive;
        return this;
    }

    public AdConfigBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public AdConfigBuilder setSizeSpec(AdEventListener sizeSpec) {
        this.sizeSpec = sizeSpec;
        return this;
    }

    public AdConfigBuilder setExtras(BundleProvider extras) {
        this.extras = extras;
        return this;
    }

    public AdConfigBuilder setNetworkConfig(ads.sdk.AdEventListener networkConfig) {
        this.networkConfig = networkConfig;
        return this;
    }

    public AdConfigBuilder setDebugEnabled(boolean debugEnabled) {
        this.isDebugEnabled = debugEnabled;
        return this;
    }

    public AdConfigBuilder setAnalytics(ClientSession analytics) {
        this.analytics = analytics;
        return this;
    }

    /**
     * Hands this builder itself, not a copy of its fields, to AppSettings.Companion.create and
     * returns the AdContext that call builds.
     */
    public AdContext build() {
        return AppSettings.Companion.create(this);
    }
}
