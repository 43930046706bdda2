/*
 * Gives each player callback listed here an empty body, so a subclass overrides just the events it
 * cares about and ignores the rest.
 */
package app.skip

import app.model.BasePlayer

open class PlayerEventAdapter : BasePlayer.PlayerListener {
    override fun onAttached(player: BasePlayer) {}

    override fun onEnded(player: BasePlayer) {}

    override fun onReleased(player: BasePlayer) {}
    /**
     * Errors are dropped unless a subclass overrides this.
     */
    override fun onError(
        player: BasePlayer,
        error: Throwable,
    ) {
    }

    override fun onProgress(
        player: BasePlayer,
        position: Long,
        bufferedPosition: Long,
        duration: Long,
    ) {
    }

    override fun onPlayStarted(
        player: BasePlayer,
        position: Long,
        duration: Long,
    ) {
    }

    override fun onPaused(player: BasePlayer) {}

    override fun onBufferingChanged(
        player: BasePlayer,
        buffering: Boolean,
    ) {
    }
}
