/*
 * The requester asks for full focus for movie-type media playback. From API 26 it uses an
 * AudioFocusRequest, and below that the stream-based call. It registers itself, not the wrapped
 * listener, with the system. Each focus change first updates hasFocus and is then forwarded, so
 * the flag is already current when the wrapped listener runs.
 */
package app.model;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Asks the system for media audio focus on behalf of a listener and remembers whether it holds it.
 * A loss reported to the listener clears the flag, so the next request asks again.
 */
public class AudioFocusRequester implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener;
    private boolean hasFocus;

    public AudioFocusRequester(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        // getSystemService may return null here; request then reports false without asking the
        // system.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    public boolean request() {
        if (audioManager == null) {
            return false;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build())
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(request);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted leaves hasFocus false, even if it was true before this
        // call.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a full gain sets the flag. Every other code, including transient losses and
        // ducking, clears it.
        hasFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
        // The wrapped listener is called without a null check, so the constructor must be given a
        // non-null one.
        listener.onAudioFocusChange(focusChange);
    }
}
