/*
 * Receives a loaded queue of video resources, which may be null.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import app.resource2.VideoResource
import java.util.Queue

interface TrailerQueueListener {
    fun onQueueLoaded(queue: Queue<VideoResource>?)
}
