package ads.nativead;

import android.app.Activity;

import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

/**
 * Contract a native ad exposes to placement, listener and lifecycle code.
 */
public interface NativeAd {
    boolean canShow();

    /** The same call as destroy2() under its other name. */
    default void destroy() {
        destroy2();
    }

    <T extends NativeAd> void addListener(NativeAdEvents<T> listener);

    void failWith(Reason reason);

    String getId();

    JSONObject getExtrasJson();

    String getPlacement();

    String getType();

    boolean isLoaded();

    void setIndex(int index);

    /** Placement code asks this before showing; by default the same as canShow(). */
    default boolean isActive() {
        return canShow();
    }

    /** Starts the ad's load; load tasks, placements and wrappers call it. */
    void destroy2();

    /** A placement hands the ad the reason it is dropped; by default failWith(reason). */
    default void onReason(Reason reason) {
        failWith(reason);
    }

    /** Shows the loaded full-screen ad over the activity; false when this ad has none to show. */
    default boolean show(Activity activity) {
        return false;
    }
}
