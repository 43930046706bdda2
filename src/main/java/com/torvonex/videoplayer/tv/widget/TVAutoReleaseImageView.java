/*
 * Gives the same release cycle as the Leanback image view, built on the project's TV image view.
 * scheduleRelease posts this view as a Runnable for 30 ms, and run passes the stored listener to
 * onRelease. A hidden window cancels the post and drops the drawable, and a visible window
 * schedules the callback again with the same listener.
 */
package com.torvonex.videoplayer.tv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.torvonex.videoplayer.tv.layout.TVImageView;

public class TVAutoReleaseImageView extends TVImageView implements Runnable {

    public interface TVReleaseListener {
        void onRelease(TVAutoReleaseImageView autoReleaseImageView);
    }
    private Handler handler;
    private TVReleaseListener listener;

    public TVAutoReleaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchRelease(TVReleaseListener releaseListener) {
        releaseListener.onRelease(this);
    }

    private void releaseDrawable() {
        cancelScheduledRelease();
        if (listener != null) {
            setImageDrawable(null);
        }
    }

    /**
     * Any pending post is removed before the new one. Repeated calls within 30 ms therefore fire
     * the callback only once, with the latest listener.
     */
    public void scheduleRelease(TVReleaseListener releaseListener) {
        if (handler == null) {
            handler = new Handler();
        }
        cancelScheduledRelease();
        listener = releaseListener;
        handler.postDelayed(this, 30);
    }

    private void cancelScheduledRelease() {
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
