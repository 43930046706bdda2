package app.adfree

import app.resource2.VideoResource

/**
 * Tells whether a video plays without pre-roll: the backend marks the viewer's access to it as
 * ad-free (tpConfig "adFreeAccess" 1). Any other value, or none, keeps the ads.
 */
class AdFreeChecker private constructor() {

    fun isAdFree(video: VideoResource): Boolean = video.adFreeAccess == 1

    companion object {
        private val instance = AdFreeChecker()

        @JvmStatic
        fun getInstance(): AdFreeChecker = instance
    }
}
