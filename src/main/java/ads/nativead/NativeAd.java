package ads.nativead;

import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

/**
 * Contract a native ad exposes to placement, listener and lifecycle code.
 */
public interface NativeAd {
    boolean canShow();

    void destroy();

    <T extends NativeAd> void addListener(NativeAdEvents<T> listener);

    void failWith(Reason reason);

    String getId();

    JSONObject getExtrasJson();

    String getPlacement();

    String getType();

    boolean isLoaded();

    void setIndex(int index);
}
