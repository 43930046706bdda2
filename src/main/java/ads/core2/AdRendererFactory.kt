package ads.core2

import ads.extras.ExtendedAd
import app.navigation2.DeepLink2
import ad.loaders.BannerAdFactory
import ad.loaders.ContentAdFactory
import ad.loaders.EmptyAdFactory
import ad.loaders.InterstitialAdFactory
import ad.loaders.PanelNativeAdFactory
import ad.loaders.PathAdFactory
import ad.loaders.SegmentAdFactory
import ad.loaders.ServiceAdFactory
import ad.loaders.TrayAdFactory
import ad.loaders.UrlAdFactory
import ad.loaders.UriAdFactory
import ad.loaders.WebAdFactory

/**
 * An [AdProviderFactory] that registers and retrieves renderers by render type.
 */
internal class AdRendererFactory private constructor(private val fallbackFactory: AdProviderFactory?) :
    AdProviderFactory {
    /**
     * Registered renderers keyed by render type.
     */
    private val adRenderers = HashMap<String, AdCreator<*>>()

    /**
     * Creates the ad with the renderer for the link's type; the fallback factory is asked first.
     */
    override fun createAd(link: DeepLink2, ctx: AppContextProvider?): ExtendedAd? {
        val extras = link.extras
        val type = link.type
        val uri = link.uri
        // Any missing extras, context, type or uri yields no ad.
        if (extras == null) return null
        if (ctx == null) return null
        if (type == null) return null
        if (uri == null) return null
        // A renderer from the fallback factory overrides the local one. The local map is used only
        // when there is no fallback or it returns null.
        val entry = fallbackFactory?.getAdFactory(type) ?: getAdFactory(type)
        return entry?.build(link, ctx)
    }

    /**
     * Returns the renderer registered for the given render type.
     *
     * @param renderType A value which uniquely identifies a type of [AdCreator].
     */
    override fun getAdFactory(renderType: String?): AdCreator<*>? {
        // A null or unregistered type returns null.
        return adRenderers[renderType]
    }

    /**
     * Registers the given [AdCreator] for the render type.
     *
     * @param adRenderer A [AdCreator] which is capable of rendering a view for given render type.
     * @param renderType A value which associates the given [AdCreator] with a type of view.
     */
    fun registerRenderer(renderType: String, adRenderer: AdCreator<*>) {
        // Registering an existing type replaces its renderer.
        adRenderers[renderType] = adRenderer
    }

    /**
     * DFPInterstitial and OpenAd share BannerAdFactory. The interstitial-foreground and
     * roll-fallback renderers receive this factory itself.
     */
    init {
        registerRenderer("banner", ContentAdFactory())
        registerRenderer("downloaded", EmptyAdFactory())
        registerRenderer("DFPInterstitialForeground", InterstitialAdFactory(this))
        registerRenderer("DFPInterstitial", BannerAdFactory())
        registerRenderer("musicRoll", UrlAdFactory())
        registerRenderer("panelList", PathAdFactory())
        registerRenderer("panelNative", PanelNativeAdFactory())
        registerRenderer("rewarded", ServiceAdFactory())
        registerRenderer("trayNative", TrayAdFactory())
        registerRenderer("videoDaiRoll", SegmentAdFactory())
        registerRenderer("videoRollFallback", WebAdFactory(this))
        registerRenderer("videoRoll", UriAdFactory())
        registerRenderer("OpenAd", BannerAdFactory())
    }

    companion object {
        fun create(fallbackFactory: AdProviderFactory?): AdProviderFactory {
            return AdRendererFactory(fallbackFactory)
        }
    }
}
