package androidx.leanback.widget;

import android.view.View;

/**
 * App helper kept in leanback's package: the app's transport row presenter
 * (player.controls.PlaybackTransportPresenter) reaches the package-private setters of the row view
 * and of the control bar through it.
 */
public class TransportRows {

    /** Keys that no child of the transport row handled go to listener. */
    public static void setOnUnhandledKeyListener(PlaybackTransportRowView view,
                                                 PlaybackTransportRowView.OnUnhandledKeyListener listener) {
        view.setOnUnhandledKeyListener(listener);
    }

    /** Whether a control bar (lb_control_bar) gives focus to its middle control first. */
    public static void setDefaultFocusToMiddle(View controlBar, boolean middle) {
        if (controlBar instanceof ControlBar) {
            ((ControlBar) controlBar).setDefaultFocusToMiddle(middle);
        }
    }
}
