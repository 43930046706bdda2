/*
 * Turns held D-pad and media keys into accelerating seeks on a seek bar. The first key-down marks
 * the hold's start time and position. Later key-downs, accepted only while keyDown is set, move
 * the bar by an amount that grows with hold time, and key-up ends the hold and calls the
 * callback's onDone. Single steps of 10000 come from onItemSelected through seekBy, and the seek
 * listener is attached to the bar at construction.
 */
package app.playback;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.torvonex.videoplayer.tv.playback.view.MxSeekBar;

import app.player.ui.PlayerKeyListener;
import player.Player;

public class PreviewSeekBarHelper {

    protected boolean forward;
    /**
     * Starting step value; the hold formula divides it by 1000, giving 120 progress units per
     * millisecond held.
     */
    private final int maxPreviewDuration = 120000;
    private boolean hasSeeked = false;

    private int startProgress = 0;

    private boolean doubleSpeed = false;

    /**
     * Reset to 120000 on each new hold and raised to 300000 after 10 seconds held.
     */
    private long stepDurationMs = maxPreviewDuration;
    /**
     * A value of -1 means no hold is in progress, so the next key-down starts one.
     */
    private long holdStartTime = -1;
    private int startPosition = -1;
    /**
     * Gate for repeated key-downs: set by onItemDismissed or markKeyHeld and cleared on key-up.
     * While it is unset, repeats are ignored.
     */
    private boolean keyDown = false;
    long pendingPosition = Long.MIN_VALUE;

    protected final Player playerCallback;
    protected final SeekBar seekBar;
    protected PlayerKeyListener seekListener = new PlayerKeyListener() {
        @Override
        public void onItemSelected(int keyCode) {
            // A selection step is a fixed 10000 in the key's direction.
            seekBy(keyCode, 10000);
        }

        @Override
        public void onItemDismissed(int keyCode) {
            keyDown = true;
        }

        @Override
        public void onKeyDown(int keyCode, KeyEvent event) {
            handleKey(keyCode, event);
        }

        @Override
        public void onKeyUp(int keyCode, KeyEvent event) {
            handleKey(keyCode, event);
            keyDown = false;
        }
    };

    private Callback helperListener;

    public PreviewSeekBarHelper(Player playerCallback, SeekBar seekBar, Callback listener) {
        this.playerCallback = playerCallback;
        this.seekBar = seekBar;
        this.helperListener = listener;
        bindSeekBar();
    }

    private void handleKey(int keyCode, KeyEvent event) {
        // An empty bar (max 0) is pinned at 0, and the hold state is left untouched.
        if (seekBar.getMax() == 0) {
            seekBar.setProgress(0);
            return;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // First key-down of a hold: resets the speed and anchors the start time and position.
            if (holdStartTime == -1) {
                stepDurationMs = maxPreviewDuration;
                doubleSpeed = false;
                holdStartTime = System.currentTimeMillis();
                startPosition = seekBar.getProgress();
            } else if (!keyDown) return;
            else {
                if (!hasSeeked) {
                    hasSeeked = true;
                }
                long heldDuration = System.currentTimeMillis() - holdStartTime;
                // after holding the key for 10 seconds, seeking speeds up
                if (heldDuration >= 10000 && !doubleSpeed) {
                    // Switching speed anchors time and position to now and skips this event's
                    // seek, so the faster rate applies only to time held after the switch.
                    doubleSpeed = true;
                    stepDurationMs = 300000L;
                    Log.d("PreviewSeekBarHelper", "Speed 2X " + heldDuration);
                    startPosition = seekBar.getProgress();
                    holdStartTime = System.currentTimeMillis();
                    return;
                }
                // The offset grows linearly with hold time. At 120 per ms, 500 ms held moves 60000
                // units, so a right key from 100000 lands at 160000 and a left key lands at 40000.
                // After the switch the rate is 300 per ms.
                long progress = (stepDurationMs / 1000) * (heldDuration);
                Log.d("PreviewSeekBarHelper", String.format("progress %s ,mili %s", progress, heldDuration));
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        forward = true;
                        progress += startPosition;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        forward = false;
                        progress = startPosition - progress;
                }
                seekTo((int) progress, keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Key-up ends the hold so the next key-down anchors again, then tells the callback the
            // seek finished.
            holdStartTime = -1;
            keyDown = false;
            hasSeeked = false;
            notifyListener();
        }
    }

    private void seekTo(int progress, boolean backward) {
        if (seekBar != null) {
            Log.d("PreviewSeekBarHelper", String.valueOf(progress));
            // SeekBar.setProgress clamps to the range 0 to max, so a long hold stops at either
            // end.
            seekBar.setProgress(progress);
        }
    }

    public int getStartProgress() {
        return startProgress;
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public void markKeyHeld() {
        keyDown = true;
    }

    public void setStartProgress(SeekBar seekBar, int startProgress) {
        this.startProgress = startProgress;
    }

    public void reset() {
        this.startProgress = 0;
        // Clearing holdStartTime makes the next key-down start a new hold.
        this.holdStartTime = -1;
    }

    public void seekBy(int keyCode, int offset) {
        int progressSeek;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Right and fast-forward add the offset; every other key code subtracts it.
                progressSeek = seekBar.getProgress() + offset;
                break;
            default:
                progressSeek = seekBar.getProgress() - offset;
                break;
        }
        seekTo(progressSeek, keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);
    }

    /**
     * Requires the bar to be an MxSeekBar, since it is cast without a check; a null bar skips
     * binding.
     */
    protected void bindSeekBar() {
        if (seekBar != null) {
            ((MxSeekBar) seekBar).setMxSeekBarListener(seekListener);
        }
    }

    protected void notifyListener() {
        if (helperListener != null)
            helperListener.onDone();
    }

}
