/*
 * Plays video inside a WebView by loading a bundled HTML player page and driving it with
 * `javascript:` URLs, while presenting the generic Player interface to the rest of the app. A
 * single shared instance comes from getOrCreate. attachLifecycleScope must run before
 * loadPlayerHtml can read the raw HTML on the IO dispatcher and load it on the main thread.
 * Playback commands are posted to a main-looper handler and become calls such as playVideo() or
 * seekTo(n) in the page. Player events arrive through the PlayerListener callbacks, which update
 * shared fields (state, paused, playerReady, duration, playPosition) that the Player getters then
 * report.
 */
package app.player2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.LifecycleCoroutineScope

import com.torvonex.videoplayer.television.R

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import player.PlayStatusListener
import player.Player
import player.TrackInfo
import player.CueListener
import player.PlayerState

import app.util3.AppPrefs
import app.util3.ResourceTypeCodes

import logging.Logger

class YouTubePlayerWebView private constructor(
    context: Context,
    attributeset: AttributeSet? = null,
    i: Int = 0
) : WebView(
    context.applicationContext,
    attributeset,
    i
), Player, PlayerListener {
    /**
     * Applies the client objects and WebView settings, then registers JsBridge under the name
     * YouTubePlayerBridge so page scripts can call back into this view. The cache is cleared only
     * when the stored flag is set, and the flag is then written false, so clearing happens once
     * per request. Network images are blocked and not loaded automatically, which matches the
     * image requests that PlayerViewClient answers with empty responses.
     */
    private fun configureWebView() {
        webChromeClient = mChromeClient
        webViewClient = mViewClient
        val settings: WebSettings = settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.databaseEnabled = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.setGeolocationEnabled(false) //关闭定位功能
        if (Build.VERSION.SDK_INT >= 17) {
            settings.mediaPlaybackRequiresUserGesture = false
        }
        settings.pluginState = WebSettings.PluginState.ON
        settings.saveFormData = true
        if (AppPrefs.readBoolean(KEY_IS_CLEAR_WEBVIEW_CACHE)!!) {
            clearCache(true)
            AppPrefs.writeBoolean(KEY_IS_CLEAR_WEBVIEW_CACHE, false)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //设置 https中允许 加载http资源
        }
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath(context.cacheDir.absolutePath)
        settings.blockNetworkImage = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT != 17) {
            try {
                // Removes these three named JavaScript interfaces, ignoring any exception; this is
                // skipped below API 11 and on API 17.
                removeJavascriptInterface("searchBoxJavaBridge_")
                removeJavascriptInterface("accessibility")
                removeJavascriptInterface("accessibilityTraversal")
            } catch (exception1: Exception) {
            }
        }
        fixAccessibilityState(context)
        addJavascriptInterface(
            JsBridge(this),
            "YouTubePlayerBridge"
        ) //增加js交互
    }

    /**
     * Logs load errors and answers some resource requests locally instead of fetching them.
     */
    class PlayerViewClient : WebViewClient() {
        override fun onReceivedError(
            webview: WebView,
            i: Int,
            s: String,
            s1: String
        ) {
            super.onReceivedError(webview, i, s, s1)
            Logger.e("YtbPlayer.WebView", i.toString() + "----" + s1)
        }

        /**
         * A URL ending in .png, .jpg, .jpeg or .ico gets an image/png response with no data, and
         * one ending in .ttf or .woff gets an empty text/html response. Any other URL falls
         * through to the default handling. For example, "…/logo.jpg" is logged and never
         * requested, while "…/player.js" loads normally.
         */
        override fun shouldInterceptRequest(
            context: WebView,
            url: String
        ): WebResourceResponse? {
            var webresourceresponse:WebResourceResponse? = null
            if (url.endsWith(".png") ||
                url.endsWith(".jpg") ||
                url.endsWith(".jpeg") ||
                url.endsWith(".ico")) {
                Logger.e("YtbPlayer.WebView", "$url, ***Ignore")
                webresourceresponse = WebResourceResponse("image/png", null, null)
            } else if (url.endsWith(".ttf") || url.endsWith(".woff")) {
                webresourceresponse = WebResourceResponse("text/html", null, null)
                Logger.e("YtbPlayer.WebView", "$url, ***Ignore")
            }
            return webresourceresponse ?: super.shouldInterceptRequest(context, url)
        }
    }

    class PlayerChromeClient : WebChromeClient() {
        /**
         * Falls back to a 1×1 RGB_565 bitmap when the superclass throws or returns null, so this
         * method never returns null.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                super.getDefaultVideoPoster()
            } catch (e:Exception) {
                null
            }?: Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565)
        }
    }

    companion object {
        var instance: YouTubePlayerWebView? = null

        /**
         * Synchronized so concurrent callers share one instance; the private constructor makes
         * this the only way to obtain the view, and the instance is never cleared here.
         */
        @Synchronized
        fun getOrCreate(context: Context): YouTubePlayerWebView? {
            if (instance == null) {
                instance = YouTubePlayerWebView(context)
            }
            return instance
        }
    }

    private var html: String? = null
    private var hasError = false
    private var loaded = false
    private var playerReady = false
    /**
     * Includes this view itself, added in init, so notifySeek also calls back into this object.
     */
    private val listeners:MutableSet<PlayerListener> = hashSetOf()
    /**
     * Bound to the main looper; every script call is posted here because WebView methods must run
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var destroyed = false
    private var paused = false
    var mChromeClient: WebChromeClient = YouTubePlayerWebView.PlayerChromeClient()
    var mViewClient: WebViewClient = YouTubePlayerWebView.PlayerViewClient()
    private var playStatusListener: PlayStatusListener? = null
    /**
     * Raw state code from the page; getState maps it, and -1 means idle.
     */
    private var state = -1
    private var duration = 0
    private var playPosition = 0
    val KEY_IS_CLEAR_WEBVIEW_CACHE = "key_clear_webview_cache"

    /**
     * Does nothing while lifecycleScope is null. That is the case during construction, because
     * attachLifecycleScope has not run yet.
     */
    fun loadPlayerHtml() {
        this.lifecycleScope?.launch {
            withContext(Dispatchers.IO) {
                readVideoHtml(this)
            }
        }
    }

    /**
     * Once html holds content, later calls return at once without loading the page again.
     * Otherwise it reads the raw resource line by line, adding "\n" after each line. A read
     * failure is swallowed by runCatching and leaves html empty, and in that case nothing is
     * loaded. The stream is closed in a separate runCatching, so a failed read still closes it.
     */
    private suspend fun readVideoHtml(coroutineScope: CoroutineScope) {
        if (!ResourceTypeCodes.isEmpty(html)) {
            return
        }

        var inputstream: InputStream? = null
        runCatching {
            var s = ""
            var stringbuilder = StringBuilder(s)
            inputstream = resources.openRawResource(R.raw.youtube_player)
            val bufferedreader = BufferedReader(InputStreamReader(inputstream, "utf-8"))
            while (true) {
                s = bufferedreader.readLine() ?: break
                stringbuilder = stringbuilder.append(s).append("\n")
            }
            bufferedreader.close()
            setHtml(stringbuilder.toString())
        }

        runCatching {
            ResourceTypeCodes.closeQuietly(inputstream)
        }

        if (hasError) hasError = false
        if (ResourceTypeCodes.isEmpty(html)) return
        Logger.e("YtbPlayer.WebView", "getVideoPlayerHTML finish")
        // coroutineScope is the withContext scope; if it has been cancelled, the page is not
        // loaded. Otherwise loading switches to the main thread, with youtube.com as the base URL
        // for the page.
        if (coroutineScope.isActive) {
            coroutineScope.launch(Dispatchers.Main) {
                loadDataWithBaseURL(
                    "https://www.youtube.com",
                    html,
                    "text/html",
                    "utf-8",
                    null
                )
            }
        }
    }

    init {
        // Registers this view as one of its own listeners before any callback can arrive.
        listeners.add(this)

        runCatching {
            setLayerType(View.LAYER_TYPE_NONE, null)
        }
        loadPlayerHtml()
        configureWebView()
    }

    private fun setHtml(s: String) {
        html = s
    }

    fun setIsPause(isPause: Boolean) {
        paused = isPause
    }

    /**
     * Marks the player paused before posting pauseVideo(). onStateChanged checks that flag and
     * pauses again if the page later reports state 1.
     */
    override fun stop() {
        setIsPause(true)
        handler.post {
            pauseVideoScript()
        }
    }

    override fun destroy3() {
    }

    /**
     * Marks the page player ready, after which playVideo2 and initYoutubePlayer send commands
     * instead of reloading the HTML.
     */
    override fun onStart() {
        Logger.e("YtbPlayer.WebView", "*****************onReady*******************")
        playerReady = true
        loaded = true
    }

    override fun seekToStart() {
        handler.post{
            seekToStartScript()
        }
    }

    fun removeListener(player: PlayerListener) :Boolean {
        return listeners.remove(player)
    }

    fun addListener(player: PlayerListener):Boolean {
        return listeners.add(player)
    }

    override fun loadUrl(s: String) {
        Logger.e("YtbPlayer.WebView", "loadUrl : $s")
        if (destroyed){
            return
        }
        super.loadUrl(s)
    }

    override fun setDataSource(p0: String?, p1: Int) {
    }

    var lifecycleScope: CoroutineScope? = null
    fun attachLifecycleScope(scope: LifecycleCoroutineScope) {
        lifecycleScope = scope
    }

    override fun onTitleChanged(p0: String?) {
    }
    /**
     * Reuses the shared instance after destroy by clearing the destroyed and paused flags. If the
     * page is already ready, it tells the new listener at once through onStart; otherwise it
     * requests the HTML load.
     */
    fun initYoutubePlayer(player: PlayerListener?) {
        destroyed = false
        paused = false
        if (player != null) listeners.add(player)

        onResume()
        if (playerReady){
            player?.onStart()
        } else {
            loadPlayerHtml()
        }

        Logger.e("YtbPlayer.WebView", " initYoutubePlayer "+ playerReady)
    }

    fun isPlayerReady(): Boolean = playerReady

    /**
     * Arguments are placed directly into the script, with the strings quoted and the float not.
     * For example, ("abc", 30.0, "hd720") becomes loadVideoWidthQuality('abc', 30.0, 'hd720' ).
     */
    fun loadVideo(s: String, f: Float, s1: String) {
        onResume()
        handler.post {
            loadVideoWithQuality(s, f, s1)
        }
    }

    private fun loadVideoWithQuality(s: String, f: Float, s1: String) {
        loadUrl("javascript:loadVideoWidthQuality('$s', $f, '$s1' )")
    }

    /**
     * If the page is not ready, for example after onError(1), this requests the HTML load instead
     * of sending playVideo().
     */
    override fun playVideo2() {
        paused = false
        onResume()
        if (!playerReady) {
            loadPlayerHtml()
        } else {
            handler.post{
                playVideoScript()
            }
        }
    }

    private fun playVideoScript() {
        loadUrl("javascript:playVideo()")
    }

    override fun stopVideo2() {
        try {
            handler.post{
                stopVideoScript()
            }
        } catch (e: Exception) {
        }
    }

    // Bypasses the destroyed check in loadUrl so the video can still be stopped
    private fun stopVideoScript() {
        super.loadUrl("javascript:stopVideo()")
    }

    override fun start4() {
        playVideo2()
    }

    override fun pause() {
        stop()
    }

    /**
     * Returns a copy, so callers cannot change the listener set and iterating it is not affected
     * by later add or remove calls.
     */
    fun getListeners(): Set<PlayerListener> {
        return HashSet(listeners)
    }

    /**
     * True only when the page player is ready and the paused flag is clear.
     */
    override fun isPaused():Boolean {
        return playerReady && !paused
    }

    override fun reset() {
        //do nothing
    }

    override fun release() {
    }

    /**
     * Posts stopVideo(), which runs after destroyed is set, then detaches from the parent and
     * resets state, counters, scope and listeners. super.destroy() is not called and the companion
     * instance is kept, so getOrCreate returns this same object later.
     */
    override fun destroy() {
        stopVideo2()
        onPause()
        destroyed = true
        loaded = false
        val parent = parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(this)
        }
        state = -1
        duration = 0
        playPosition = 0
        lifecycleScope = null
        listeners.clear()
        Logger.e("YtbPlayer.WebView", "destroy()$destroyed")
    }


    /**
     * Only error code 1 clears playerReady; other codes are only logged.
     */
    override fun onError(i: Int) {
        Logger.e("YtbPlayer.WebView", "************************************onError: $i")
        if (i == 1) {
            hasError = true
            playerReady = false
        }
    }

    override fun setPlayStatusListener(playstatuslistener: PlayStatusListener?) {
        playStatusListener = playstatuslistener
    }

    /**
     * Runs only on API 17 and only when accessibility is enabled. In that case it calls the hidden
     * setState method with 0 through reflection, and any failure is swallowed.
     */
    private fun fixAccessibilityState(context:Context) {
        if (Build.VERSION.SDK_INT == 17) {
            runCatching {
                val obj = context.getSystemService("accessibility") as AccessibilityManager
                if (!obj.isEnabled) {
                    return
                }
                val method =
                    obj.javaClass.getDeclaredMethod("setState", Int::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(obj, 0)
            }
        }
    }

    override fun setSpeed(p0: Float) {
        //do nothing
    }

    /**
     * For example, code 2 maps to PAUSED; any code not listed, such as 5, returns null.
     */
    override fun getState(): PlayerState? {
        return when (state) {
            -1 -> PlayerState.IDLE
            0 -> PlayerState.COMPLETED
            2 -> PlayerState.PAUSED
            1 -> PlayerState.STARTED
            3 -> PlayerState.BUFFERING_START
            7 -> PlayerState.ERROR
            else -> null
        }
    }

    override fun setMXComponentListener(p0: CueListener?) {
        //do nothing
    }

    override fun setOnProgressUpdateListener(p0: Player.ProgressListener?) {
        //do nothing
    }

    override fun setOnRenderedFirstFrameListener(p0: Player.FirstFrameListener?) {
        //do nothing
    }

    override fun setOnVideoSizeChangedListener(p0: Player.VideoSizeListener?) {
        //do nothing
    }

    override fun setOnVideoEventChangedListener(p0: Player.VideoEventListener?) {
        //do nothing
    }

    override fun setSize(i: Int, i1: Int) {

    }

    override fun getPlayInfo(): PlayInfo?  {
        return null
    }

    override fun getTrackInfos(): List<TrackInfo>? {
        return null
    }

    override fun getCurrentManifest(): Any?  {
        return null
    }

    override fun isLooping(): Boolean {
        return false
    }

    /**
     * Records the code first, so getState reflects it even when a stop follows.
     */
    override fun onStateChanged(k: Int) {
        Logger.e(
            "YtbPlayer.WebView",
            "************************************onStateChange: $k"
        )
        state = k
        // Codes 1 and 3 (STARTED and BUFFERING_START in getState) are stopped again if they arrive
        // after destroy.
        if (destroyed && (k == 1 || k == 3)) {
            stopVideo2()
        }
        if (paused && k == 1) {
            stop()
        }
        // Code 0, which getState maps to COMPLETED, is forwarded to the play status listener as
        // onStarted.
        if (k == 0) {
            if (playStatusListener != null) {
                playStatusListener!!.onStarted()
            }
        }
    }

    override fun onBrightnessChanged(p0: Float) {
        // Scales the value by 1000 and stores it as the result of getPlayPosition; for example,
        // 12.5 becomes 12500.
        playPosition = (p0 * 1000).toInt()
    }

    override fun onProgressUpdate(p0: Double) {

    }

    override fun onVolumeChanged(p0: Float) {
        // Scales the value by 1000 and stores it as the result of getDuration; for example, 240.25
        // becomes 240250.
        duration = (p0 * 1000).toInt()
    }

    override fun onQualityChanged(p0: String?) {
        // Stores the quality string in the view's tag.
        tag = p0
    }

    override fun onQualitiesLoaded(p0: MutableMap<String, String>?) {
    }

    override fun onDurationChanged(p0: Long) {

    }

    override fun onUrlChanged(p0: String?) {

    }

    override fun onComplete() {

    }

    override fun onMessage(p0: String?) {
        Logger.e("YtbPlayer.WebView", "***************onLog: $p0")
    }

    override fun isPrepared(): Boolean {
        return false
    }

    override fun isPlaying(): Boolean {
        return false
    }

    override fun getDuration(): Int {
        return duration
    }

    override fun getPlayPosition(): Int {
        return playPosition
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun setOnAudioSessionIdChangedListener(p0: Player.Observer?) {

    }

    override fun setAutoPlay(p0: Boolean) {

    }

    override fun setPlayMode(p0: Boolean) {

    }

    override fun setVideoScale(p0: Float) {

    }

    override fun setDuration(p0: Long) {

    }

    override fun setDisplay(p0: Surface?) {

    }

    override fun setDisplay(p0: SurfaceHolder?) {

    }

    override fun setDisplay(p0: TextureView?) {

    }

    override fun getLastFrame(): Bitmap? {
        return null
    }

    override fun setVideoAspectRatio(p0: String?) {

    }

    override fun setAspectRatio(p0: Int) {
    }

    override fun setSeekProcessedListener(p0: Player.SeekListener?) {
    }

    override fun seekTo(position: Int) {
        handler.post{
            notifySeek(position)
        }
    }

    private fun pauseVideoScript() {
        loadUrl("javascript:pauseVideo()")
    }

    private fun seekToStartScript() {
        // The page is sent seekTo(1), a fixed value rather than 0.
        loadUrl("javascript:seekTo(1)")
    }

    /**
     * position is in milliseconds. Listeners are told the raw value, and the page receives whole
     * seconds through integer division; for example, 90500 becomes seekTo(90).
     */
    private fun notifySeek(position:Int) {
        for (player in listeners) {
            player.onDurationChanged(position.toLong())
        }
        loadUrl("javascript:seekTo(" + position / 1000 + ")")
    }

    override fun setSubtitleTrack(p0: Int) {

    }

    override fun setAudioTrack(p0: Int) {

    }

    override fun setSubtitleDisplay(p0: SurfaceView?) {

    }

    override fun setSubtitleDisplay(p0: TextureView?) {

    }

    override fun setSubtitleDisable(p0: Boolean) {

    }

    override fun getCurrentAudioTrack(): Int {
        return 0
    }

    override fun setVolume(p0: Int) {

    }

    override fun getVolume(): Int {
        return 0
    }

    override fun getVideoSize(): Point? {
        return null
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.e("YtbPlayer.WebView", hashCode().toString() + "..onAttachedToWindow..." + hasWindowFocus())
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        Logger.e("YtbPlayer.WebView", hashCode().toString() + "..onWindowFocus..." + hasWindowFocus)

    }

    override fun getVideoDecodeType(): Int {
        return 0
    }

    override fun addTrack(p0: TrackInfo?) {
        // A null track passes this call and throws when the posted block runs on the main thread.
        handler.post{
            applyPlaybackQuality(p0!!)
        }
    }

    private fun applyPlaybackQuality(p0: TrackInfo) {
        // Sends the track label to the page unescaped, inside single quotes.
        loadUrl("javascript:setPlaybackQuality('" + p0.label + "')")
    }

}
