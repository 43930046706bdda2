/*
 * Assembles one ad session's components from an AdSessionBuilder. Each component the builder
 * supplies is used when non-null; otherwise a default is built from the AdContext delegate and
 * from components made earlier. AdContext members are forwarded to the delegate, which defaults to
 * builder.appContext. Construction order matters: settings feeds listeners, contextProvider feeds
 * requestBuilder, and these feed adLoader and webBridge.
 */
package ads.core2

import ads.nativead.ConfigResolver
import app.net.AppConfig

class DefaultAppComponents(
    builder: AdSessionBuilder,
    val delegate: AdContext = builder.appContext
) : AppComponents, AdContext by delegate {

    override val timer: ConfigResolver = builder.configResolver ?: ConfigResolver.DEFAULT
    private val storage = builder.adEventHandler
    override val settings: AdSettings2 = builder.settings ?: SettingsStore.create(delegate)
    override val adLoader: AdLoader
    override val listeners: AdRequestHandler = builder.listeners ?: ListenerRegistry.create(
        settings
    )
    private val cache = builder.adStats
    val contextProvider: AppContextProvider = builder.contextProvider ?: AdComponentProvider(
        delegate
    )
    override val requestBuilder: AdSourceConfig = builder.requestInfo ?: ProviderRegistry(
        contextProvider,
        delegate.mediation,
        builder.appConfig ?: AppConfig.DEFAULT,
        settings,
        delegate.isAutoLoad
    )

    /**
     * Runs in textual order with the property initializers, after requestBuilder and before
     * webBridge. webBridge reads adLoader, so moving this block below it would pass an
     * uninitialized value.
     */
    init {
        this.adLoader = builder.adLoader ?: AdCache.create(
            this.settings,
            delegate,
            contextProvider,
            requestBuilder
        )
    }

    override val webBridge: WebBridge = builder.webBridge ?: AdConfigManager.create(
        delegate,
        listeners,
        settings,
        adLoader
    )
    /**
     * Taken from the builder with no default.
     */
    override val eventSink: StringSink = builder.eventSink

    companion object {
        fun create(
            builder: AdSessionBuilder
        ): AppComponents {
            return DefaultAppComponents(
                builder
            )
        }
    }

}
