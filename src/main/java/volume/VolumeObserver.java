/*
 * Reports the music-stream volume, as a ratio from VolumeRatioCalculator, to a VolumeListener.
 * register sends the current value at once and then watches every Settings.System URI. onChange
 * recomputes the ratio and calls the listener only when it differs from the last one sent.
 * onChange is delivered through the Handler given to the constructor, and unregister stops it.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {
    private final AudioManager audioManager;
    private final Context context;
    private float lastVolume;
    private final VolumeListener listener;
    private final VolumeRatioCalculator ratioCalculator;

    public VolumeObserver(Handler handler, Context context, VolumeRatioCalculator ratioCalculator, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.ratioCalculator = ratioCalculator;
        this.listener = listener;
    }

    private boolean hasVolumeChanged(float newVolume) {
        return newVolume != this.lastVolume;
    }

    // Stream 3 is the music stream.
    private float currentVolume() {
        return this.ratioCalculator.calculateRatio(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private void notifyListener() {
        this.listener.onVolumeChanged(this.lastVolume);
    }

    public void register() {
        // lastVolume is set before registering, so the first onChange compares against a real
        // reading instead of 0.
        this.lastVolume = currentVolume();
        notifyListener();
        // The true flag includes descendant URIs, so a change to any system setting arrives here;
        // the check in onChange drops changes that leave the volume the same.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float volume = currentVolume();
        if (hasVolumeChanged(volume)) {
            this.lastVolume = volume;
            notifyListener();
        }
    }
}
