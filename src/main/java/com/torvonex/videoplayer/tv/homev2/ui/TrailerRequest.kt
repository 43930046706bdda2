package com.torvonex.videoplayer.tv.homev2.ui

/**
 * Which resource's trailers to load: GET /v1/trailer/{type}/{id}.
 */
data class TrailerRequest(val type: String, val id: String)
