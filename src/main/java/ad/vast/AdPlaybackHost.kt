package ad.vast

import app.auth.AuthToken

interface AdPlaybackHost
{
    // The width, height and mediaUrl may be null; contentType may not.
    fun setSelectedMedia(mediaUrl: AuthToken?, width: Int?, height: Int?, contentType: String?)
    fun getMediaFiles(): List<MediaFile>?
    fun getSelectedMedia(): AuthToken?
}
