/*
 * Trailer view contract: bind a request's image, toggle playback, show a resource queue or hide.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.widget.ImageView
import app.resource2.VideoResource
import java.util.Queue

interface TrailerView2 {
    fun bindImage(trailerRequest: TrailerRequest, imageView: ImageView)
    fun setPlaying(isPlaying: Boolean)
    fun showQueue(queue: Queue<VideoResource>)
    fun hideTrailer()
}
