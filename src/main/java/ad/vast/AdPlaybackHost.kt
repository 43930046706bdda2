package ad.vast

import app.auth.AuthToken

interface AdPlaybackHost
{
    // The width, height and mediaUrl may be null; contentType may not.
    fun notifyEvent(mediaUrl: AuthToken?, width: Int?, height: Int?, contentType: String?)
    fun getMediaFiles(): List<MediaFile>?
    fun getEventSource(): AuthToken?
}
