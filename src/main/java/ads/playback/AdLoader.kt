package ads.playback

/** What an [AdLoader] found: the ad tag to play, whether an ad was found and the time it took (ms). */
typealias AdLoadResult = AdsResponse

/**
 * An [AdsResponseSource] that loads its response when first asked: startLoading starts the
 * loading and the listener gets the result once it is complete.
 */
interface AdLoader : AdsResponseSource {
    interface Listener {
        fun onComplete(result: AdLoadResult)
    }

    fun getResult(): AdLoadResult?

    fun startLoading(listener: Listener)

    override fun getResponse(): AdsResponse? = getResult()

    override fun request(callback: AdsResponseSource.Callback) = startLoading(object : Listener {
        override fun onComplete(result: AdLoadResult) = callback.onResponse(result)
    })
}
