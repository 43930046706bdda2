/*
 * Adapts a delegate of type x2_2 to a named API: each instance method passes its arguments
 * straight to one delegate method and returns what that method returns, adding no checks or state
 * of its own. The static create method gets its wrapper from the delegate side rather than from
 * this class's constructor.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.x2_2;

import java.util.List;
import java.util.Map;

import measurement.EventListenerBase;

/**
 * Thin wrapper that forwards every call to the measurement delegate.
 */
public class AnalyticsWrapper {
    /**
     * The wrapper's only state, set once in the constructor; no method checks it for null.
     */
    private final x2_2 delegate;

    public static AnalyticsWrapper create(Context ctx,
                                          String appId,
                                          String oid,
                                          String token,
                                          Bundle bundle) {
        // Passes all five arguments to x2_2.u and returns what r() gives for that result.
        return x2_2.u(ctx, appId, oid, token, bundle).r();
    }

    public AnalyticsWrapper(x2_2 delegate) {
        this.delegate = delegate;
    }

    public void beginAdUnitExposure(String adUnit) {
        delegate.G(adUnit);
    }

    public void logEvent(String category, String group, Bundle bundle) {
        delegate.H(category, group, bundle);
    }

    public void endAdUnitExposure(String adUnit) {
        delegate.I(adUnit);
    }

    public long getTimestamp() {
        return delegate.p();
    }

    public String getAppIdentifier() {
        return delegate.w();
    }

    public String getAppInstanceId() {
        return delegate.x();
    }

    public List<Bundle> getConditionalUserProperties(String str, String str2) {
        return delegate.B(str, str2);
    }

    public String getCurrentScreenName() {
        return delegate.y();
    }

    public String getCurrentScreenClass() {
        return delegate.z();
    }

    public String getGmpAppId() {
        return delegate.A();
    }

    public int getMaxUserProperties(String str) {
        return delegate.o(str);
    }

    public Map<String, Object> getUserProperties(String str, String str2, boolean z) {
        return delegate.C(str, str2, z);
    }

    public void setConditionalUserProperty(String str, String str2, Bundle bundle) {
        delegate.K(str, str2, bundle);
    }

    public void setDefaultEventParameters(Bundle bundle) {
        // This and sanitizeEvent call the same delegate method q; they differ only in the flag
        // (false here, true there) and in that this one discards the returned Bundle.
        delegate.q(bundle, false);
    }

    public Bundle sanitizeEvent(Bundle bundle) {
        return delegate.q(bundle, true);
    }

    public void registerEventListener(EventListener eventListener) {
        delegate.b(eventListener);
    }


    public void clearConditionalUserProperty(Bundle bundle) {
        delegate.c(bundle);
    }

    public void setConsent(Bundle bundle) {
        delegate.d(bundle);
    }

    public void setCurrentScreen(Activity activity, String str, String str2) {
        delegate.e(activity, str, str2);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // Always passes true as the fourth argument, so callers cannot pick another value through
        // this wrapper.
        delegate.g(origin, name, value, true);
    }

    public final void setDataCollectionEnabled(boolean bool) {
        delegate.f(bool);
    }

    /**
     * Adds no members; it only gives EventListenerBase a name nested in this wrapper, for
     * registerEventListener.
     */
    public interface EventListener extends EventListenerBase {

    }
}
