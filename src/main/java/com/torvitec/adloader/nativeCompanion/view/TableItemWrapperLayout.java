/*
 * A LinearLayout that passes its own window attach and detach events on to AttachListener
 * callbacks. Each callback runs only after the framework's own handling. Both events loop over a
 * copy of the listener list made by snapshotListeners, not over the list itself.
 */
package com.torvitec.adloader.nativeCompanion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableItemWrapperLayout extends LinearLayout {
    private final List<AttachListener> listeners = new LinkedList<>();
    private final List<AttachListener> listenerSnapshot = new LinkedList<>();

    public TableItemWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Returns a copy so listeners can change the list while being notified.
    private List<AttachListener> snapshotListeners() {
        // With no listeners it returns the shared empty list, so neither field is touched and the
        // loop runs zero times.
        if (listeners.isEmpty())
        {
            return Collections.emptyList();
        }
        // One field is reused as the copy, so no new list is made per event; clearing it first
        // drops the listeners copied last time.
        listenerSnapshot.clear();
        listenerSnapshot.addAll(listeners);
        return listenerSnapshot;
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, so listeners are told only once the view is already attached.
        super.onAttachedToWindow();
        for (AttachListener listener : snapshotListeners()) {
            listener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (AttachListener listener : snapshotListeners()) {
            listener.onDetachedFromWindow();
        }
    }

    public interface AttachListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();
    }
}
