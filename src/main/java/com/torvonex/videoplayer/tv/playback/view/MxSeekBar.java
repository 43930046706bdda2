/*
 * Seek bar that hands D-pad left/right and media fast-forward/rewind keys to a PlayerKeyListener
 * instead of stepping its own progress. A key down forwards to the listener and starts tracking. A
 * long press reports onItemDismissed, and a key up that did not follow a long press reports
 * onItemSelected. Every key up is passed to the listener's onKeyUp first, whatever key it is.
 */
package com.torvonex.videoplayer.tv.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.player.ui.PlayerKeyListener;

public class MxSeekBar extends AppCompatSeekBar {

    private PlayerKeyListener listener;

    public MxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MxSeekbar","Key code =" + keyCode);
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ){

            if (listener != null) {
                // Returning true for these keys means the seek bar's own step handling in the
                // superclass never runs.
                listener.onKeyDown(keyCode, event);
            }
            // Tracking must start on key down for the framework to deliver onKeyLongPress for this
            // key.
            event.startTracking();
            return  true;
        }
        return  super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                )   {
            Log.d("MxSeekbar", "Long press KEYCODE_VOLUME_UP");
            if (listener != null) {
                listener.onItemDismissed(keyCode);
            }
            return  true;
        }

        return  super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Called for every key up, including keys this bar does not handle, and before the
        // short-press check.
        if(listener != null){
            listener.onKeyUp(keyCode, event);
        }

        // The framework sets this flag on the up event after a long press was delivered, so a
        // short press is reported only when no long press fired.
        final boolean wasLongPressed = ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0);
        if(!wasLongPressed ) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                    || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                    ){
                Log.e("MxSeekbar", "Short press KEYCODE_VOLUME_UP");
                if (listener != null) {
                    listener.onItemSelected(keyCode);
                }
                return  true;
            }
        }

        return  super.onKeyUp(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMxSeekBarListener(PlayerKeyListener listener) {
        this.listener = listener;
    }
}
