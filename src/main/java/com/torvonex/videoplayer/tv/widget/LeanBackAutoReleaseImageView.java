/*
 * Runs a callback for an image view 30 ms after scheduleRelease and again each time its window
 * becomes visible, and clears the image when the window is hidden. The view posts itself as the
 * Runnable, so run passes the stored listener's onRelease this view. The listener is kept after it
 * fires, so each return to visibility calls it again.
 */
package com.torvonex.videoplayer.tv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LeanBackAutoReleaseImageView extends ImageView implements Runnable {

    public interface LeanBackReleaseListener {
        void onRelease(LeanBackAutoReleaseImageView leanBackAutoReleaseImageView);
    }
    private Handler handler;
    private LeanBackReleaseListener listener;

    public LeanBackAutoReleaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchRelease(LeanBackReleaseListener leanBackReleaseListener) {
        leanBackReleaseListener.onRelease(this);
    }

    /**
     * The drawable is cleared only once a listener has been set. Cancelling first stops a pending
     * callback from firing while the window is hidden.
     */
    private void releaseDrawable() {
        cancelScheduledRelease();
        if (listener != null) {
            setImageDrawable(null);
        }
    }

    public void scheduleRelease(LeanBackReleaseListener leanBackReleaseListener) {
        if (handler == null) {
            handler = new Handler();
        }
        cancelScheduledRelease();
        listener = leanBackReleaseListener;
        handler.postDelayed(this, 30);
    }

    private void cancelScheduledRelease() {
        // Both fields are null until the first scheduleRelease, so before then this does nothing.
        if (listener != null && handler != null) {
            handler.removeCallbacks(this);
        }
    }

    private void resumeRelease() {
        if (listener != null) {
            scheduleRelease(listener);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility != VISIBLE) {
            releaseDrawable();
        } else {
            resumeRelease();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void run() {
        dispatchRelease(listener);
    }
}
