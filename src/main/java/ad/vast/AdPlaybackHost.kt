package ad.vast

import app.auth.AuthToken

interface AdPlaybackHost
{
    // The HLS indexes and event source may be null; eventName may not.
    fun notifyEvent(eventSource: AuthToken?, hlsStartIndex: Int?, hlsEndIndex: Int?, eventName: String?)
    fun getMediaFiles(): List<MediaFile>?
    fun getEventSource(): AuthToken?
}
