/*
 * Trailer load outcome: a queue of video resources, or a failure with an optional cause.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import app.resource2.VideoResource
import java.util.Queue

sealed class TrailerState {
    data class TrailerLoaded(val queue: Queue<VideoResource>) : TrailerState()
    data class TrailerLoadFailed(val e: Throwable? = null) : TrailerState()
}
