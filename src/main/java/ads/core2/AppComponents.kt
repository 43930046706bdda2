/*
 * Groups the main ad components of one session together with the AdContext values they share.
 */
package ads.core2

import ads.nativead.ConfigResolver

interface AppComponents :
    AdContext {
    val adLoader: AdLoader
    val eventSink: StringSink
    val requestBuilder: AdSourceConfig
    val settings: AdSettings2
    val listeners: AdRequestHandler
    val timer: ConfigResolver
    val webBridge: WebBridge
}
