/*
 * Lets callers attach the activity that launches start from, then open a resource with its
 * position and playback parameters.
 */
package app.home

import android.app.Activity
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

interface ResourceOpenerApi {
    fun openResource(resource: OnlineResource, position: Int, params: PlaybackParams)

    fun attachActivity(activity: Activity)
}
