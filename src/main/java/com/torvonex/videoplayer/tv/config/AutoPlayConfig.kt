package com.torvonex.videoplayer.tv.config

import app.ads.RemoteConfig

/** The remote autoplay switch as the player hosts read it. */
class AutoPlayConfig {
    companion object {
        fun isAutoPlayBlocked(): Boolean = RemoteConfig.isAutoPlayBlocked
    }
}
