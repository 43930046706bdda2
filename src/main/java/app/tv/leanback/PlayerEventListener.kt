/*
 * Gives thirteen PlayerListener callbacks empty bodies. An object expression can then override
 * just the events it uses, like the listener in PlaybackRowController that handles only volume and
 * brightness.
 */
package app.tv.leanback

import app.player2.PlayerListener

/**
 * [PlayerListener] whose callbacks all do nothing unless overridden.
 */
interface PlayerEventListener : PlayerListener {
    override fun onProgressUpdate(newPosition: Double) {}

    override fun onTitleChanged(streamName: String) {}

    override fun onStateChanged(state: Int) {}

    override fun onUrlChanged(url: String) {}

    override fun onQualityChanged(quality: String) {}

    override fun onStart() {}

    override fun onVolumeChanged(volume: Float) {}

    override fun onBrightnessChanged(brightness: Float) {}

    override fun onComplete() {}

    override fun onMessage(message: String) {}

    override fun onError(status: Int) {}

    override fun onMetadata(metadata: Map<String, String>) {}

    override fun onSeekCompleted(position: Long) {}
}
