package app.tv.leanback

import app.model.BasePlayer
import app.player2.YouTubePlayerWebView

/**
 * Player that holds a [YouTubePlayerWebView].
 */
class PlayerWrapper(private val player: YouTubePlayerWebView?) : BasePlayer()
