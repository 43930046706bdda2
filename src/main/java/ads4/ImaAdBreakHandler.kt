/*
 * Connects an IMA ads manager to the app's own ad player for one ad break at a time and translates
 * events between the two. A loaded break leads to requestAds, which asks the IMA loader for a
 * manager or resumes the existing one. onAdsManagerReady then checks the cue points against the
 * break, configures rendering and starts the manager. IMA drives playback through the
 * VideoAdPlayer methods, and the app player reports back with tokens that the bidirectional maps
 * turn into AdMediaInfo for IMA's callbacks. Ads wait in pendingAds until content reaches the
 * break start, and IMA events and errors go to the shared event tracker as AdRecord or mapped
 * events. setInactive ends a break and destroy releases everything.
 */
package ads4

import ad.tracking.AdEventWithDefaults
import ad.tracking.EventTrackerListener
import ad.vast.AdBreak
import ad.vast.VastLinearAd
import ads.core.Ad2
import ads.core.AdContainer
import ads.core.AdError2
import ads.core.AdErrorDetails
import ad.tracking.AdEvent2
import ads.core.AdProgressInfo
import ads.core.AdRequest
import ads.core.AdUtils
import app.auth.AuthToken
import app.auth.PlaybackProgress
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import java.util.LinkedList

/**
 * The single eventTracker argument serves as the event dispatcher, the error listener and the
 * rule-error listener, and debug turns on IMA debug mode and logging.
 */
class ImaAdBreakHandler(adContainer: AdContainer, request: AdRequest,rendererCache:RendererCache, eventTracker: EventTrackerListener, debug: Boolean) : AdBreakLoader.AdBreakLoadListener, VideoAdPlayer, ContentProgressProvider,
    AdPlayerView {
    private val debug: Boolean
    private val adsHost: AdContainer
    private val adsSettings: AdRequest
    /**
     * Holds the break that was active when setInactive last ran; destroy resets it to null.
     */
    private var lastAdBreak: AdBreak?
    private var displayContainer: AdDisplayContainer?
    private var adsLoader: AdsLoader?
    private val eventListener: AdEvent2.EventDispatcher
    private val adErrorListener: AdError2.AdErrorListener
    private val ruleErrorListener: ad.tracking.AdEvent2.AdEventListener
    /**
     * IMA creates this after a request. It is kept across breaks when there are midroll cue
     * points, so later breaks resume it instead of requesting again.
     */
    private var adsManager: AdsManager? = null
    private val adScheduler:RendererCache
    /**
     * Each player event from the app is fanned out to every registered IMA callback.
     */
    private val callbacks: MutableList<VideoAdPlayer.VideoAdPlayerCallback>
    /**
     * Maps IMA media to its pod. forcePut in loadAd lets a media be reloaded under a new pod, and
     * the pod's adPosition decides whether playAd waits for the break start.
     */
    private val podInfoMap: BiMap<AdMediaInfo, AdPodInfo>
    /**
     * Maps IMA media to the app player's token. The inverse view turns a token from a player
     * callback back into the media that IMA knows.
     */
    private val mediaInfoMap: BiMap<AdMediaInfo, AuthToken>
    /**
     * Holds one progress info per IMA pod, created on the first event of an ad in that pod and
     * reused by loadAd.
     */
    private val podMap: BiMap<AdPodInfo, AdProgressInfo>
    /**
     * Caches wrapped ads keyed by the IMA Ad; getOrCreateAdInfo fills it.
     */
    private val adInfoMap: HashMap<Ad, Ad2>
    /**
     * Holds media that were loaded but not yet played, in load order; playNextRunnable always
     * takes the head.
     */
    private val pendingAds: LinkedList<AdMediaInfo>

    private val adsLoadedListener: AdsLoader.AdsLoadedListener

    private val adErrorHandler: AdErrorEvent.AdErrorListener

    private val sdkFactory :ImaSdkFactory
    private val handler: Handler
    /**
     * Holds the ad of the most recent IMA event; close, mute and setVolume report against its
     * wrapper.
     */
    private var currentAd: Ad?
    private var adWrapper: VastLinearAd? = null
    /**
     * Holds the last reported volume. It is null until the first change is reported, so the first
     * call can never produce UNMUTE.
     */
    private var volume: Float? = null
    private var requestTimeMillis: Long = 0
    /**
     * A non-null value marks a loader request in flight and blocks another one; the loaded event
     * must carry this same object.
     */
    private var userRequestContext: Any? = null
    private var adBreak: AdBreak? = null
    /**
     * Holds the last ad position from onAdProgress, attached as adPosition to the expand, collapse
     * and volume records.
     */
    private var adProgressTime: PlaybackProgress
    /**
     * Holds the latest content position in milliseconds from onProgress, handed to IMA by
     * getContentProgress.
     */
    private var contentTime: PlaybackProgress
    /**
     * This fixed entry is added to every dispatched record.
     */
    private val params: Map<String, String>
    private var loadTimeout:Int
    /**
     * Plays the head of pendingAds. onProgress posts it, and playAdInternal, setInactive and
     * destroy cancel it.
     */
    private val playNextRunnable: Runnable
    fun getLastAdBreak(): AdBreak? {
        return lastAdBreak
    }

    /**
     * More than one cue point means more than a single break, so the manager is kept and
     * registered for reuse.
     */
    private fun hasMidrollCuePoints(adsManager: AdsManager?): Boolean {
        return adsManager != null && adsManager.adCuePoints.size > 1
    }

    init {
        adsHost = adContainer
        adsSettings = request
        adScheduler = rendererCache
        eventListener = eventTracker
        adErrorListener = eventTracker
        ruleErrorListener = eventTracker
        this.debug = debug
// The value -1 marks the load timeout as not yet computed; startAdsManager fills it in once.
loadTimeout =-1
callbacks=  mutableListOf()
podInfoMap= HashBiMap.create<AdMediaInfo,AdPodInfo>()
mediaInfoMap= HashBiMap.create<AdMediaInfo,AuthToken>()
podMap=  HashBiMap.create<AdPodInfo,AdProgressInfo>()
adInfoMap=  HashMap<Ad,Ad2>()
pendingAds= LinkedList<AdMediaInfo>()
// The handler is bound to the main looper, so the delayed play runs on the main thread.
handler=Handler(Looper.getMainLooper())
currentAd=null
adBreak   =null
adProgressTime= PlaybackProgress.UNKNOWN
params=  mapOf("AD_LOADER_NAME" to "IMA_EXAMPLE_AD_LOADER")
lastAdBreak=null
contentTime= PlaybackProgress.UNKNOWN
adsLoadedListener= object:AdsLoader.AdsLoadedListener{
    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        // A response is accepted only for the request whose context object is still current. A
        // stale or empty response ends the break as a fetch error.
        if ( (userRequestContext == adsManagerLoadedEvent.getUserRequestContext()) &&  (adsManagerLoadedEvent.getAdsManager() != null)) {
            onAdsManagerReady(adsManagerLoadedEvent.getAdsManager())
        } else {
            Log.w("ImaAdBreakHandler", "Illegal state  requestContext don't match ")
            notifyAdBreakFetchError()
        }
    }
}
// Handles loader-level errors. Clearing the request context lets requestAds send a new request
// later, and the break is closed with the same fetch-error, resume and all-completed records as
// notifyAdBreakFetchError.
adErrorHandler= object:com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener{
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        userRequestContext =null
        adBreak?.hasUnplayedAds = false
        if (debug) {
            Log.e(TAG, "Ad Error: " + adErrorEvent.error.message)
        }
        adErrorListener.onError(  AdError2(AdErrorDetails(
            AdUtils.toErrorType(adErrorEvent.error.errorType) ,
            AdUtils.toErrorCode(adErrorEvent.error.errorCode),
            adErrorEvent.error.message) ,
            null))

        // adBreakTime becomes the string null when there is no break.
        val  details =mutableMapOf(Pair("adBreakTime",
        adBreak?.startTimeMillis.toString()))
        details.putAll(params)
        eventListener.dispatch(  AdRecord(AdEvent2.AdEventType.AD_BREAK_FETCH_ERROR ,null,details ) )
        eventListener.dispatch(    AdRecord(AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED ,null, params) )
        eventListener.dispatch(    AdRecord(AdEvent2.AdEventType.ALL_ADS_COMPLETED,null, params)  )
    }
}
playNextRunnable = object : Runnable {
    public override fun run() {
        // peekFirst leaves the media in the list; playAdInternal removes it.
        val next: AdMediaInfo? = pendingAds.peekFirst()
        if (next != null) {
            if (this@ImaAdBreakHandler.debug) {
                Log.d(TAG, " Now play ad from waiting list")
            }
            this@ImaAdBreakHandler.playAdInternal(next)
        }
    }
}
        sdkFactory= ImaSdkFactory.getInstance()
        val  imaSdkSettings: ImaSdkSettings =  sdkFactory .createImaSdkSettings()
       if(debug)imaSdkSettings.setDebugMode(true)

        // This handler is the container's VideoAdPlayer, so IMA calls loadAd, playAd and the other
        // player methods here.
        displayContainer =  ImaSdkFactory.createAdDisplayContainer( adContainer.container,  this)
       val companionSlots = adContainer.companionSlots
        displayContainer!!.setCompanionSlots(
            if (companionSlots != null) AdUtils.toCompanionSlots(companionSlots,sdkFactory) else null)
        adContainer.obstructions.forEach {
            displayContainer!!.registerFriendlyObstruction(AdUtils.toFriendlyObstruction(it))
        }

        // The loader shares this container and these settings, and its listeners are removed again
        // in destroy.
        adsLoader=  sdkFactory .createAdsLoader( adsSettings.context,
              imaSdkSettings, displayContainer)
        adsLoader!!.addAdErrorListener(adErrorHandler)
        adsLoader!!.addAdsLoadedListener(adsLoadedListener)

    }
/**
 * Matching is by pod, not by media. It returns the first cached Ad, in HashMap order, whose pod
 * equals the pod stored for this media. It returns null when loadAd never mapped the media or when
 * no event for that pod has arrived yet.
 */
private fun findAdForMediaInfo(adInfo: AdMediaInfo): Ad? {
    for(ad in  adInfoMap.keys){
        if (podInfoMap.get(adInfo)== ad.adPodInfo) {
            return ad
        }
    }
    return  null
}
 /**
  * Returns the cached wrapper or creates one, but only while a break is active; with no break and
  * no cached entry it returns null. Example: the first event of an ad in pod 2 creates pod 2's
  * progress info, and later ads in pod 2 reuse it.
  */
 private  fun getOrCreateAdInfo( ad:Ad?): Ad2? {
      var  adInfo: Ad2? =null
     if(ad!=null)adInfo=adInfoMap[ad  ]
     if ( (adInfo == null && ad != null) &&   (adBreak != null)) {
         if ( (podMap.get(ad.adPodInfo) == null) &&   (ad.getAdPodInfo() != null)) {
             podMap.put(ad.getAdPodInfo(), AdUtils.createPodInfo(ad.getAdPodInfo(), adBreak!!) )
         }

       adInfo =  ImaAdWrapper( ad ,adWrapper,podMap[ad.getAdPodInfo() ])

         adInfoMap.put(ad, adInfo)
     }
     return adInfo
 }

    /**
     * Player callbacks identify the ad only by token. A token never handed out by loadAd, or
     * cleared by destroy, is ignored, and the same lookup repeats in the callbacks below.
     */
    override fun onAdLoaded(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onLoaded(admediaInfo)
            }
        }
    }
    override  fun onAdResumed(token: AuthToken?) {

        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onResume(admediaInfo)
            }
        }
    }
    /**
     * Reports PLAYER_EXPANDED with the last ad position, but only when the current IMA ad already
     * has a wrapper.
     */
    override  fun close() {
        val ad: Ad2? =   currentAd?.let {adInfoMap[it]  }
        if (ad!= null)
        {
            val  details =params + Pair("adPosition",
            adProgressTime.position.toString() )
            eventListener.dispatch(AdRecord(AdEvent2.AdEventType.PLAYER_EXPANDED ,ad,details) )
        }

    }
    override  fun onAdEnded(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onEnded(admediaInfo)
            }
        }

    }

    override  fun onAdPaused(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]

        if (admediaInfo != null) {
            callbacks.forEach {
                it.onPause(admediaInfo)
            }
        }


    }

    override  fun onAdError(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onError(admediaInfo)
            }
        }
    }

    fun onAdBuffering(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onBuffering(admediaInfo)
            }
        }
    }

    override  fun onAdPlayed(token: AuthToken?) {
        val admediaInfo= mediaInfoMap.inverse()[token ]
        if (admediaInfo != null) {
            callbacks.forEach {
                it.onPlay(admediaInfo)
            }
        }
    }


    // The player ends a skipped ad like a finished one.
    override fun onAdSkipped(token: AuthToken?) = onAdEnded(token)

    override   fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback?) {
        if (videoAdPlayerCallback != null) callbacks.add(videoAdPlayerCallback)
    }

    /**
     * Polling always answers unknown; ad progress reaches IMA through the onAdProgress callbacks.
     */
    override  fun getAdProgress(): VideoProgressUpdate {
        return AdUtils.toVideoProgressUpdate(PlaybackProgress.UNKNOWN)
    }

    /**
     * Reports not ready until both an app player and an ads manager exist, and afterwards the last
     * position set by onProgress.
     */
    override  fun getContentProgress(): VideoProgressUpdate {
        return if( adsHost .player == null) VideoProgressUpdate.VIDEO_TIME_NOT_READY
    else  if(adsManager == null)  VideoProgressUpdate.VIDEO_TIME_NOT_READY
    else  AdUtils.toVideoProgressUpdate(contentTime)


    }

    override  fun getVolume(): Int {
        return- 1

    }
    override  fun loadAd(adMediaInfo: AdMediaInfo?, adPodInfo: AdPodInfo?) {
        // Each IMA media gets a player token; it waits in pendingAds until playAd or the break start.
        if (adMediaInfo == null || adPodInfo == null || adBreak == null) return
        val token = AuthToken(adMediaInfo.url)
        podInfoMap.forcePut(adMediaInfo, adPodInfo)
        mediaInfoMap.forcePut(adMediaInfo, token)
        if (!pendingAds.contains(adMediaInfo)) pendingAds.add(adMediaInfo)
        adsHost.player?.loadAd(token, podMap[adPodInfo] ?: AdUtils.createPodInfo(adPodInfo, adBreak!!))
    }
    /**
     * Reports PLAYER_COLLAPSED for the current ad's wrapper, under the same conditions as close.
     */
    override  fun mute() {
        val ad:Ad2? =  currentAd?.let { adInfoMap.get(it) }
        if (ad!=null) {
            val  details =params + Pair("adPosition",
            adProgressTime.position.toString())
            eventListener.dispatch(AdRecord(AdEvent2.AdEventType.PLAYER_COLLAPSED,ad,details)  )
        }

    }


    /**
     * The position is stored even when the token is unknown, so later records use it. A null
     * progress is stored as unknown, but the callbacks receive the raw value.
     */
    override  fun onAdProgress(token: AuthToken?, progress: PlaybackProgress?) {
         adProgressTime = progress ?: PlaybackProgress.UNKNOWN
        val admediaInfo = mediaInfoMap.inverse()[token ]

        if (admediaInfo != null) {
            callbacks.forEach {
                it.onAdProgress(admediaInfo,    AdUtils.toVideoProgressUpdate(progress) )
            }
        }
    }
  /**
   * Logs the error details with params, then closes the break with fetch error, content resume and
   * all completed. Unlike notifyAdBreakFetchError, it takes the time from breakData and leaves
   * hasUnplayedAds alone.
   */
  override  fun onAdBreakError(breakData: AdBreak?, errorDetails: AdErrorDetails?) {
      val  details= errorDetails?.asMap().orEmpty().toMutableMap()
      details.putAll(params)
    eventListener.dispatch(AdRecord(AdEvent2.AdEventType.LOG , null, details) )
      val fetchErrorDetails =mutableMapOf(Pair( "adBreakTime",
        breakData?.startTimeMillis.toString() ) )
      fetchErrorDetails.putAll(params)
      eventListener.dispatch(AdRecord(AdEvent2.AdEventType.AD_BREAK_FETCH_ERROR ,null,fetchErrorDetails )
    )
      eventListener.dispatch(    AdRecord(AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED,null, params))
      eventListener.dispatch(    AdRecord(AdEvent2.AdEventType.ALL_ADS_COMPLETED, null, params)  )

    }
    /**
     * Requires a non-null break whose first creative is a VastLinearAd, and its title is passed on
     * as the ad tag URL.
     */
    override  fun onAdBreakLoaded(breakData: AdBreak?, timeMillis: Long) {
            adBreak = breakData
            val vastLinearAd: VastLinearAd =  breakData!!.firstCreative as VastLinearAd
            adWrapper =  vastLinearAd
        requestAds(vastLinearAd.title, timeMillis)
    }

    override  fun pause() {
        if ( adsManager != null) adsManager!!.pause()
    }

    override  fun pauseAd(admediaInfo: AdMediaInfo?) {
        if (( adsHost .player != null) &&  (admediaInfo != null) &&  (mediaInfoMap .get(admediaInfo) != null)) adsHost .player!!.pause(mediaInfoMap .get(admediaInfo) )
    }
     /**
      * An unchanged volume is ignored. Example: going from 0 to 0.5 dispatches VOLUME_CHANGE then
      * UNMUTE, and going from 0.5 to 0 dispatches VOLUME_CHANGE then MUTE. Without a current
      * wrapper nothing is dispatched and the volume is not stored.
      */
     override  fun setVolume(newVolume: Float) {
        if (volume == newVolume) return

         if(debug) Log.d(TAG, " onVolumeChange " + newVolume)
         val ad: Ad2? = currentAd?.let { adInfoMap.get(it) }
        if (ad!= null) {
            eventListener.dispatch(AdRecord(AdEvent2.AdEventType.VOLUME_CHANGE,  ad,
                params + Pair("adPosition",
                    adProgressTime.position.toString()) + Pair("volume",
                    newVolume.toString() ) ))
            if(newVolume ==0F) eventListener.dispatch(AdRecord(AdEvent2.AdEventType.MUTE,  ad,
                params + Pair( "adPosition",
                    adProgressTime.position.toString() ) + Pair("volume",
                    newVolume.toString()) ) )

            else  if((volume==0F)&&(newVolume>0))
                eventListener.dispatch(AdRecord(AdEvent2.AdEventType.UNMUTE,  ad,
                params + Pair( "adPosition",
                    adProgressTime.position.toString()) + Pair("volume",
                    newVolume.toString()) ) )

            volume=newVolume

      }
    }

         /**
          * Plays now only if the content position in ms divided by 1000 has reached
          * startTimeMillis, or if the ad is not first in its pod. Example: with start 30, position
          * 29500 gives 29, so the first ad waits in pendingAds for onProgress.
          */
         override fun playAd(mediaInfo:AdMediaInfo?) {
             if ( ((adsHost .player != null) &&  (mediaInfo != null) &&  (mediaInfoMap .get(mediaInfo) != null) )&&
                  (adBreak != null )&&
                 (((contentTime .position/1000 >= adBreak!!.startTimeMillis  )|| (podInfoMap .get(mediaInfo)!!.adPosition>1)))
              ) playAdInternal(mediaInfo)
    }

    override  fun removeCallback(videoAdPlayerCallback:VideoAdPlayer.VideoAdPlayerCallback?) {
        callbacks.remove(videoAdPlayerCallback)
    }

    override  fun release() {}

    override  fun resume() {
        if ( adsManager != null  ) adsManager!!.resume()
    }
    /**
     * Stopping drops the media from pendingAds so the delayed runnable cannot pick it up.
     */
    override   fun stopAd(mediaInfo: AdMediaInfo?) {
        if ( ((adsHost .player != null) &&  (mediaInfo != null) &&  (mediaInfoMap .get(mediaInfo) != null)) ) {
            adsHost .player!!.stopAd(mediaInfoMap .get(mediaInfo))
            pendingAds.remove(mediaInfo)
        }
    }

    /**
     * Only forwarded to the IMA callbacks; nothing is dispatched to the tracker.
     */
    override  fun onContentComplete() {
        callbacks.forEach {
            it.onContentComplete()
    }

}

    /**
     * True when the manager has no cue points or exactly one at 0.0, and false when there is no
     * manager.
     */
    private fun isPrerollOnly() :Boolean{
        val ads= adsManager?.adCuePoints
        if((adsManager!=null)&&(ads!=null) && (ads.size==0) ) return true
        if( adsManager!=null){
            if( (ads!=null)&&   (ads.size==1)) if(ads[0] == 0.0f) return true
        }
return false
    }
 /**
  * Ends the current break. A pending delayed play is cancelled, then the manager is destroyed if
  * it has at most one cue point, or paused so it can serve later breaks.
  */
 fun setInactive() {
        if(debug) Log.d(TAG, "set inactive "+ adBreak)
       handler.removeCallbacks(playNextRunnable)

        if(hasMidrollCuePoints(adsManager)== false){
            destroy()
        }else{
            if ( adsManager != null) if ( adsManager != null) adsManager!!.pause()
        }
        // When destroy has run, adBreak is already null, so lastAdBreak ends up null as well.
        lastAdBreak= adBreak
        adBreak = null
    }

    override  fun onProgress(progress: PlaybackProgress) {
        contentTime = progress
        val position = progress.position / 1000
        // The match is on the exact second. Example: with start 30, every position from 30000 to
        // 30999 posts the runnable again while ads are pending, and playAdInternal removes all
        // queued posts before it plays.
        if (( adBreak != null) && (  position == (adBreak!!.startTimeMillis)) && (pendingAds.isEmpty()==false)) handler.postDelayed(this.playNextRunnable, 500)
    }


    /**
     * A first-in-pod ad that has already left pendingAds is not played again when the manager is
     * preroll-only. Otherwise the media leaves the queue, CONTENT_PAUSE_REQUESTED is dispatched
     * with its wrapper (which may be null), and the player plays its token.
     */
    private fun playAdInternal(admediaInfo : AdMediaInfo) {
        handler.removeCallbacks(this.playNextRunnable)
        val adPodInfo = podInfoMap .get(admediaInfo)
        if ( (adPodInfo != null) &&   (adPodInfo.getAdPosition() == 1) )
            if(!pendingAds.contains(admediaInfo))
                if(isPrerollOnly()) {
                    if (debug) Log.d(TAG, "play ad already called for " + admediaInfo)
                    return
                }
        pendingAds.remove(admediaInfo)

        val ad = findAdForMediaInfo(admediaInfo)
        val adInfo = if ( (ad != null) )  adInfoMap[ad  ]  else null
            eventListener.dispatch(AdRecord(AdEvent2.AdEventType.CONTENT_PAUSE_REQUESTED  , adInfo,params)     )
            adsHost .player!!.play(  mediaInfoMap  .get(  admediaInfo)   )

    }
 /**
  * Runs only with a player present. It marks the break as having no unplayed ads, reports the
  * mismatch to the rule listener and as a LOG record, then closes the break as a fetch error.
  */
 private fun reportRulesMismatch() {
     if (adsHost.player != null) {
         Log.e(TAG, "DFPRulesMismatchWithExampleAdServer error")
         ruleErrorListener.onAdEvent(
             AdEventWithDefaults(ad.tracking.AdEvent2.AdEventType.DFP_MX_RULES_MISMATCH_ERROR)
         )
         adBreak?.hasUnplayedAds = false
         eventListener.dispatch(
             AdRecord(
                 AdEvent2.AdEventType.LOG, null,
                 params + ("error" to "DFPRulesMismatchWithExampleAdServer error")
             )
         )
         notifyAdBreakFetchError()
     }
 }
    /**
     * An empty URL closes the break at once. While a request is outstanding, further calls return,
     * and an existing manager is resumed rather than requested again.
     */
    private fun requestAds(url: String?, start: Long) {

        if(TextUtils.isEmpty(url)){
            if(debug)Log.d(TAG, "No VAST ad tag URL specified")
            notifyAdBreakFetchError()
            return

        }
        if(userRequestContext != null) return
        if ( adsManager == null)
         adsLoader!!.requestAds(createAdsRequest(url ) )
        else if ( (adsManager != null))
              adsManager!!.resume()

    }
    /**
     * Marks the break as spent and sends fetch error, content resume and all completed in that
     * order; adBreakTime may be the string null.
     */
    private fun notifyAdBreakFetchError() {
        adBreak?.hasUnplayedAds = false
        val  details =  mutableMapOf(
            Pair("adBreakTime",  adBreak?.startTimeMillis.toString() )  )

        details.putAll(params)
       eventListener.dispatch(AdRecord(AdEvent2.AdEventType.AD_BREAK_FETCH_ERROR , null, details) )
        eventListener.dispatch( AdRecord(AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED,null,params))
        eventListener.dispatch(  AdRecord(AdEvent2.AdEventType.ALL_ADS_COMPLETED ,null,params))

    }
 /**
  * Refuses to start when the break time is not among the manager's cue points, unless the manager
  * is preroll-only.
  */
 private fun startAdsManager() {
    if(adBreak==null)return
     if(canStartAds( adsManager)==false) {
         reportRulesMismatch()
         return
     }
    val settings: AdsRenderingSettings=ImaSdkFactory.getInstance().createAdsRenderingSettings()
     settings.setMimeTypes(  adsSettings.mimeTypes )
    // Uses -1.0 for preroll-only, otherwise the start value minus 12; a start of 30 gives 18.0.
    val playAt: Double = if(isPrerollOnly()) -1.0 else (adBreak!!.startTimeMillis -12).toDouble()
        settings.setPlayAdsAfterTime(playAt)
        settings.setEnablePreloading(true)

     // milliseconds from the current content position to the ad break
     val distance: Int =  ((adBreak!!.startTimeMillis*1000) -contentTime.position ).toInt()
     // -1 means not yet computed, so the first break fixes the timeout and later breaks reuse it.
     // Example: preroll-only, start 30, position 25000 gives distance 5000, which is within 12000,
     // so the timeout is max(mediaLoadTimeoutMs, 9000).
     if(loadTimeout== -1) {
         loadTimeout= adsSettings.mediaLoadTimeoutMs
         if((isPrerollOnly()&& (contentTime!=PlaybackProgress.UNKNOWN)&& distance>=0)&&(distance<(12000))) {
             loadTimeout= Math.max(adsSettings.mediaLoadTimeoutMs, distance+ (4000) )

         }
     }
     settings.setLoadVideoTimeout(loadTimeout)

    var bitrateEstimate: Int = adsSettings.bitrateKbps
     if(debug)Log.d(TAG, "Start ad manager  bitrateEstimate $bitrateEstimate : playAfter $playAt mediaTimeout $loadTimeout distance : " +
         "$distance onlyPreroll "+ isPrerollOnly() )
        settings.setBitrateKbps( bitrateEstimate)
       adsManager!!.init(settings)
        // Preroll-only managers are started later, on the LOADED event in the listener of
        // onAdsManagerReady.
        if(isPrerollOnly()==false) adsManager!!.start()
         // With midroll cue points the handler is stored in the renderer cache under the tag
         // title.
         if(hasMidrollCuePoints(adsManager )) adWrapper?.title?.let { adScheduler.put(it, this) }
    }

    /**
     * Cue points are compared as floats, so a start of 30 matches the cue point 30.0.
     */
    private fun canStartAds(manager:AdsManager?) : Boolean{
        return  ((isPrerollOnly()) ||  ( (adBreak != null) &&
             manager!!.adCuePoints.contains(adBreak!!.startTimeMillis .toFloat())))
    }


    /**
     * Every request gets a new context object. It marks a request as in flight and lets
     * adsLoadedListener reject stale responses.
     */
    private fun createAdsRequest(tagUrl:String?): AdsRequest {


    val  adsRequest: AdsRequest=sdkFactory.createAdsRequest()
    adsRequest.setVastLoadTimeout( adsSettings.vastLoadTimeoutMs.toFloat() )
    adsRequest.setAdTagUrl( tagUrl)
    adsRequest.setContentProgressProvider( this)
     requestTimeMillis= System.currentTimeMillis()

    userRequestContext  = Any()
    adsRequest.setUserRequestContext( userRequestContext)

    return adsRequest
    }

 /**
  * Clears the in-flight marker first so later breaks can request again, then keeps the manager,
  * attaches its listeners and starts it.
  */
 fun onAdsManagerReady(manager: AdsManager) {

      userRequestContext  =null
     adsManager= manager
     if(debug)Log.d(TAG, "Ad manager loaded ")



     // Manager errors are only reported; unlike loader errors, they neither end the break nor
     // request a content resume.
     manager.addAdErrorListener(object:AdErrorEvent.AdErrorListener{
         override  fun onAdError(adErrorEvent: AdErrorEvent) {
             Log.e(TAG, "Ad Error: " + adErrorEvent.error.message)
             adErrorListener.onError( AdError2( AdErrorDetails(
              AdUtils.toErrorType(adErrorEvent.error.errorType) ,
                 AdUtils.toErrorCode(adErrorEvent.error.errorCode ) ,
                 adErrorEvent.error.message ) ,null))

         }})
     // stays true until the first event; a content resume arriving first is swallowed
     var stateFlag = true

     manager.addAdEventListener(  object:AdEvent.AdEventListener{
         override fun onAdEvent(adEvent:AdEvent) {
             // Events are dropped entirely while no player is attached, including the currentAd
             // update.
             val player=adsHost.player
             if(player== null) return
             currentAd = adEvent.ad
             val ad: Ad2? = getOrCreateAdInfo(adEvent.ad)
             var details = params
             if(debug) if(adEvent.type!=(AdEvent.AdEventType.AD_PROGRESS)) Log.d(TAG, "IMA event " + adEvent.type.name)

             when(adEvent.type){

                 AdEvent.AdEventType.AD_BREAK_FETCH_ERROR   -> { adBreak?.hasUnplayedAds  = false }
                 AdEvent.AdEventType.ALL_ADS_COMPLETED  -> { adBreak?.hasUnplayedAds = false }
                 // Preroll-only managers are started here because startAdsManager only initialises
                 // them.
                 AdEvent.AdEventType.LOADED  ->  if(isPrerollOnly() ) manager.start()
                 AdEvent.AdEventType.STARTED -> {
                     // duration and volume come first and params follow, kept in insertion order.
                     val startedDetails = LinkedHashMap<String, String>()


                     startedDetails .put("duration",  (adEvent.ad.getDuration()/1000).toString() )
                     startedDetails.put("volume", (player.volume/100).toString() )
                     startedDetails.putAll( details)
                     details = startedDetails

                 }

                 // Any later resume means the break is over, so no ads remain and the queue is
                 // emptied.
                 AdEvent.AdEventType.CONTENT_RESUME_REQUESTED  ->{
                     if(stateFlag==true) {
                         stateFlag = false
                         return
                     }
                     adBreak?.hasUnplayedAds = false
                     pendingAds.clear()

                 }
                 // Not forwarded, since playAdInternal dispatches its own CONTENT_PAUSE_REQUESTED
                 // when the app player starts an ad.
                 AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED
                 ->
                 {
                     stateFlag = false
                     return
                 }


                 else ->{}


             }
             stateFlag = false
             // Every other event, including progress, is mapped with the wrapper and the details
             // and then dispatched.
             val mappedEvent = AdUtils.toAdEvent(adEvent, ad, details)
             eventListener.dispatch(   mappedEvent )

         }
     })


     if(debug)Log.d(TAG, "starting Ad manager ")
     startAdsManager()
}

    /**
     * Tears down the manager, loader and container and empties all maps and the queue. No method
     * shown here recreates adsLoader or displayContainer after they are set to null.
     */
    fun destroy() {
    if(debug)Log.d(TAG, "destroy IMA ads handler")
        adsManager?.destroy()
        adsManager=null

    adsLoader?.removeAdErrorListener(adErrorHandler)
    adsLoader?.removeAdsLoadedListener(adsLoadedListener)
    adsLoader?.release()
        adsLoader=null

        displayContainer?.unregisterAllFriendlyObstructions()
        displayContainer=null
        podMap.clear()
        adInfoMap.clear()
        mediaInfoMap.clear()
        podInfoMap.clear()
        pendingAds.clear()
        userRequestContext   = null
        lastAdBreak= null
        adBreak = null
        // A null token removes every posted runnable and message, not only playNextRunnable.
        handler.removeCallbacksAndMessages(null)

    }

    companion object {
        private const val TAG = "ImaAdBreakHandler"
    }

}
