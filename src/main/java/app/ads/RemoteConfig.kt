/*
 * Exposes remote config values through typed getters, each of which resolves a key through a
 * client session and falls back to a local default. init() must run before any getter, because the
 * session is lateinit and reading it earlier throws. The defaults map is also handed to the config
 * source when the session is built. The object registers itself on the session so that onReady can
 * report the session's entries to analytics.
 */
package app.ads

import app.config.ConfigValues
import app.config.Response
import app.playback.api.ClientSession
import app.playback.api.EntryListing
import app.playback.api.RunnerConfig
import app.playback.api.SessionFactory
import app.playback.api.SessionHandle
import app.playback.api.SessionListener
import app.remoteconfig.DelegatingConfig
import app.remoteconfig.RemoteConfigSource
import app.analytics2.AnalyticsEvents
import app.util3.DeviceUtils
import com.torvonex.videoplayer.tv.TVApp

/**
 * Remote configuration values with local defaults.
 */
object RemoteConfig : SessionListener {
  
  private val defaults: Map<String, Any?> = createDefaults()
  private lateinit var remoteConfig: ClientSession
  
  private fun createDefaults() = HashMap<String, Any>().apply {
    put("KEY_WEB_LOGIN_LABEL", "tvportal.example/tv-login")
    put("mandatoryLogin", "noLoginRequired")
    put("qrLinkPlanPage", "https://videoshop.example/svod?action=svod_buy")
    // Computed once, when the object is initialized, from whether the app's device is restricted;
    // restricted devices default to hiding the QR payment scanner.
    put("showQrScannerPayment", !DeviceUtils.isRestrictedDevice(TVApp.instance))
    put("thresholdPercentDeleteCw", 0.95)
  }
  
  override fun onReady(session: ClientSession) {
    AnalyticsEvents.sendAppExperiment(EntryListing.from(session))
  }
  
  fun init() {
    // Builds the runner on the network executor, with the defaults and a factory that wraps each
    // ConfigValues in ConfigSourceWrapper, then turns the runner into the client session.
    remoteConfig = RunnerConfig.FACTORY.create(
      ThreadPools.getNetworkExecutor(),
      RemoteConfigSource(defaults),
      ConfigSourceFactory()
    ).let { ClientSession.FACTORY2.create(it) }
    remoteConfig.attach(this)
  }
  
  class ConfigSourceWrapper(
    val source: ConfigValues): DelegatingConfig(source) {
    override fun resolve(key: String): Response? {
      return source.get(key)?.asResponse()
    }
  }
  
  class ConfigSourceFactory: SessionFactory {
    override fun create(source: ConfigValues): SessionHandle {
      return ConfigSourceWrapper(source)
    }
  }
  
  val partnerDataTtl: Long get() {
    return remoteConfig
        .resolve("KEY_TTL_TATA_PLAY")
        ?.asValues()
        ?.getLong() ?: (12 * 60 * 60 * 1000L * 4)
  }
  
  val mandatoryLogin: String get() {
    return remoteConfig
        .resolve("mandatoryLogin")
        ?.asValues()
        ?.getString()
        .let { it ?: defaults["mandatoryLogin"] as String }
  }
  
  val qrLinkPlanPage: String get() {
    return remoteConfig
        .resolve("qrLinkPlanPage")
        ?.asValues()
        ?.getString()
        .let { it ?: defaults["qrLinkPlanPage"] as String }
  }
  
  val timeOutTpFetchData: Long
    get() {
      return remoteConfig.resolve("timeOutTpFetchData")?.asValues()?.getLong() ?: 2000L
    }
  
  val thresholdPercentDeleteCw: Double get() {
    val defaultValue = defaults["thresholdPercentDeleteCw"]
        as Double
    return remoteConfig
        .resolve("thresholdPercentDeleteCw")
        ?.asValues()
        ?.getDouble(defaultValue) ?: defaultValue
  }
  
  val webLoginLabel: String get() {
    return remoteConfig
        .resolve("KEY_WEB_LOGIN_LABEL")
        ?.asValues()
        ?.getString()
        .let { it ?: defaults["KEY_WEB_LOGIN_LABEL"] as String }
  }
  
  val isSvodEnabled: Boolean get() {
    return remoteConfig.resolve("isSvodEnabled")
        ?.asValues()
        ?.getBoolean(true)
        .let { it ?: true }
  }
  
  /** Whether the players may not start the next item on their own; off unless the config sets it. */
  val isAutoPlayBlocked: Boolean get() {
    return remoteConfig.resolve("isAutoPlayBlocked")?.asValues()?.getBoolean(false) ?: false
  }

  val isShowQrScannerPayment: Boolean get() {
    val defaultValue = defaults["showQrScannerPayment"] as Boolean
    return remoteConfig.resolve("showQrScannerPayment")
        ?.asValues()
        ?.getBoolean(defaultValue)
        .let { it ?: defaultValue }
  }
}
