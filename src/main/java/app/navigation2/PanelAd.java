/*
 * Extends NativeAd with panel queries and view creation for ads shown in a panel stripe. Two
 * defaults tie NativeAd hooks to other members: isActive returns canShow(), and onReason passes
 * the reason to failWith.
 */
package app.navigation2;

import android.view.View;
import android.view.ViewGroup;

import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

import com.torvitec.monetize.v2.Reason;

public interface PanelAd extends NativeAd {

    boolean isPreloadReady();

    boolean isExclusive();

    View createPanelView(ViewGroup container, boolean closeable, int positionInStripe);

    View getPanelView(ViewGroup panelRoot, boolean isAll);

    boolean isInAllView();

    @Override
    <T extends NativeAd> void addListener(NativeAdEvents<T> adEvents);

    @Override
    default boolean isActive() { return canShow(); }

    @Override
    void destroy2();

    @Override
    void setIndex(int index);

    @Override
    default void onReason(Reason reason) { failWith(reason); }

    @Override
    String getId();

    @Override
    String getType();

    @Override
    boolean isLoaded();
}
