package ads.core

import app.auth.AuthToken
import app.auth.PlaybackProgress

/**
 * Follows the playback progress of the ad media identified by a token (an active ad, its
 * overlay).
 */
interface AdMediaTracker {
    fun onProgress(token: AuthToken?, progress: PlaybackProgress)
}
