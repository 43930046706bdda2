/*
 * Turns integer-coded Messages into calls on an ExoMediaPlayer, so every player operation runs on
 * the thread of the looper given to the constructor. Callers post a what code and, for some codes,
 * a payload in obj, whose type is checked before it is forwarded. A what code with no matching
 * case is ignored.
 */
package app.player4;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import player.PlaybackStats;
import player.TrackInfo;

// Runs the player commands posted to this handler's looper.
public class PlayerMessageHandler extends Handler {
    /**
     * The player that receives every dispatched command; it is set once by the constructor.
     */
    private ExoMediaPlayer callback;

    public PlayerMessageHandler(Looper looper, ExoMediaPlayer exoMediaPlayer) {
        super(looper);
        this.callback = exoMediaPlayer;
    }

    @Override
    public void handleMessage(Message message) {
        // Handler's default handleMessage does nothing, so this call does not affect dispatch.
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                this.callback.createPlayer();
                break;
            case 1:
                this.callback.releasePlayer();
                break;
            case 2:
                Object source = message.obj;
                // A payload that is not a PlaybackStats, null included, is reported as a
                // set_data_source_failed error instead of being prepared.
                if (!(source instanceof PlaybackStats)) {
                    this.callback.notifyError("set_data_source_failed", null);
                    break;
                } else {
                    this.callback.preparePlay((PlaybackStats) source);
                    break;
                }
            case 3:
                Object playWhenReady = message.obj;
                // As with codes 6 and 9, a null or wrongly typed payload is dropped silently; the
                // unboxing never meets null because instanceof is false for null.
                if (playWhenReady instanceof Boolean) {
                    this.callback.startPlayer((Boolean) playWhenReady);
                    break;
                }
                break;
            case 4:
                this.callback.pausePlay();
                break;
            case 5:
                this.callback.stopPlay();
                break;
            case 6:
                Object position = message.obj;
                if (position instanceof Integer) {
                    this.callback.seekPlayerTo((Integer) position);
                    break;
                }
                break;
            case 7:
                this.callback.resumePlay();
                break;
            case 8:
                // The surface payload is passed on unchecked, so null or an object of any type
                // reaches setDisplaySurface as is.
                this.callback.setDisplaySurface(message.obj);
                break;
            case 9:
                Object volume = message.obj;
                if (volume instanceof Integer) {
                    this.callback.setPlayerVolume((Integer) volume);
                    break;
                }
                break;
            case 10:
                this.callback.updatePlayProgress();
                break;
            case 11:
                this.callback.updateTrackInfos();
                break;
            case 12:
                Object selection = message.obj;
                if (selection instanceof TrackInfo) {
                    this.callback.applyTrackSelection((TrackInfo) selection);
                    break;
                } else {
                    // Any payload other than a TrackInfo, null included, is forwarded as null
                    // rather than ignored.
                    this.callback.applyTrackSelection(null);
                    break;
                }
        }
    }
}
