package app.skip

import app.resource2.VideoResource
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import java.io.Serializable

/**
 *
 * Description of playback info
 */
data class PlaybackInfo(
    val feed: VideoResource,
    val fromStack: PlaybackParams,
    val container: OnlineResource?,
) : Serializable
