/*
 * Declares callbacks for player events: progress, title, state, URL, quality, start, volume,
 * brightness, duration, completion, text messages, integer error codes and a loaded map of quality
 * items.
 */
package app.player2;

import java.util.Map;

/**
 * Simple listener interface for player events
 */
public interface PlayerListener {

    void onProgressUpdate(double progress);

    void onTitleChanged(String title);

    void onStateChanged(int newState);

    void onUrlChanged(String videoUrl);

    void onQualityChanged(String quality);

    void onStart();

    void onVolumeChanged(float volume);

    void onBrightnessChanged(float brightness);

    void onComplete();

    void onMessage(String text);

    void onError(int errorCode);

    void onQualitiesLoaded(Map<String, String> itemsMap);

    void onDurationChanged(long duration);
}
