/*
 * Builds one ad object per lowercased content path from a JSON configuration and keeps it for
 * lookup. init reads the language section into a ConfigReader and per-type defaults. It then walks
 * the region section recursively and turns each node whose path matches the AdSource and whose
 * type is a known placement id into an ad through the mediation factory. Ads from the previous
 * init wait in previousAds so putAd can reuse an equivalent instance, and pruneAds releases
 * whatever was not reused. loadAd and storeAdData read or add single paths afterwards, and reset
 * releases everything.
 */
package ads.core2

import android.app.Application
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import ads.extras.ExtendedAd
import app.navigation2.SimpleDeepLink
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class AdCache private constructor(
    adSettings: AdSettings2,
    adContext: AdContext,
    private val loadContext: AppContextProvider,
    typeKeys: AdSourceConfig
) : AdLoader {

    //region data
    private val wrapperFactory: AdProviderFactory = adContext.mediation
    /**
     * Set by init and cleared by reset; while it is null both matches overloads return false, so
     * createAds creates nothing.
     */
    private var sourceDelegate: AdSource? = null
    /**
     * Ads keyed by lowercased path; loadAd reads it without the lock that init, storeAdData and
     * reset hold.
     */
    private val ads: MutableMap<Uri, ExtendedAd> = ConcurrentHashMap()
    private val typeDefaults: MutableMap<String, JSONObject?> = HashMap()
    private val typeKey: String = "type"
    private val adSettings = adSettings
    private val typeNames = typeKeys
    /**
     * Snapshot of ads taken by init; putAd removes each path it reuses or replaces, and pruneAds
     * releases what is left.
     */
    private var previousAds: MutableMap<Uri, ExtendedAd>? = null
    private val dataSource = adContext
    private var config: ConfigReader? = null
    //endregion

    //region creation
    private fun addPathInfo(definition: JSONObject, path: Uri?) {
        if (path == null) {
            return
        }
        try {
            definition.putOpt("adPath", path.toString())
            val active = dataSource.jsonFetcher?.getPathConfig(path)
            if (!definition.has("prefetchEnabled") && active != null) {
                definition.putOpt(
                    "prefetchEnabled",
                    (active.optJSONObject("preload")?.length() ?: 0) > 0
                )
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * Fills the definition in place: first the path info, then each type-default key the
     * definition lacks; defaults {"ttl":30,"size":"m"} with definition {"size":"l"} give size l
     * and ttl 30.
     */
    private fun mergeTypeDefaults(type: JSONObject?, definition: JSONObject, path: Uri?): JSONObject {
        addPathInfo(definition, path)
        if (type == null) {
            return definition
        }
        return definition.apply {
            for (key in type.keys()) {
                if (this.opt(key) == null) {
                    try {
                        this.putOpt(key, type.opt(key))
                    } catch (e: JSONException) {
                    }
                }
            }
        }
    }

    /**
     * Only stale paths remain here, because putAd has already taken out the ones it reused or
     * replaced.
     */
    private fun pruneAds() {
        if (previousAds != null) {
            previousAds!!.forEach { it.value.release() }
        }
        previousAds?.clear()
    }

    /**
     * Returns false when the factory gives null, so createAds can fall back from the path config
     * to the node's own definition.
     */
    private fun tryCreateAd(
        newDefinition: JSONObject,
        providers: AdProviderFactory,
        path: Uri?,
        types: Map<String, JSONObject?>,
        loadContext: AppContextProvider,
        ads: MutableMap<Uri, ExtendedAd>
    ): Boolean {
        val type = newDefinition.optString(typeKey)
        val ad = providers.createAd(
            SimpleDeepLink(
                type,
                path,
                mergeTypeDefaults(types[type.lowercase(Locale.ENGLISH)], newDefinition, path)
            ),
            loadContext
        )
        if (ad != null) {
            putAd(ads, path, ad, type)
            return true
        }
        return false
    }

    private fun isValidAd(definition: JSONObject?): Boolean {
        return definition != null && isKnownType(definition.optString(typeKey))
    }

    /**
     * Matches placementIds ignoring case, so "Banner" matches "banner"; an empty or absent type is
     * never known.
     */
    private fun isKnownType(type: String): Boolean {
        return when {
            TextUtils.isEmpty(type) -> false
            typeNames.placementIds.firstOrNull { it.equals(type, true) } != null -> true
            else -> false
        }
    }

    /**
     * When the snapshot holds an ad for this path that isSameAs the new one, the old instance
     * stays and the new one is released; otherwise the old one is released. Either way the path
     * leaves the snapshot, so pruneAds cannot release the kept ad.
     */
    private fun putAd(
        ads: MutableMap<Uri, ExtendedAd>,
        path: Uri?,
        ad: ExtendedAd,
        type: String
    ) {
        if (path == null) {
            return
        }

        var target: ExtendedAd = ad
        val previous = previousAds?.remove(path)
        if (previous != null) {
            if (ad.isSameAs(previous)) {
                target = previous
                ad.release()
            } else { //the new definition is different, release the old
                previous.release()
            }
        }

        ads[path] = target

        Logger.log("created at path: %s with type: %s - ad-wrapper:%s", path, type, target)
    }

    private fun reportLoadFailure(definition: JSONObject, path: Uri?) {
        if (definition.optString("type", null) != null) {
            Logger.log("Error: could not create at path: %s - %s", path, definition)
        } else {
            Logger.log("Error: type is not mentioned: %s - %s", path, definition)
        }
    }

    /**
     * A node that matches its path and has a known type is a leaf: the path config from
     * jsonFetcher is tried first, and the node itself is used only if that fails. Its children are
     * not visited. Any other node is logged, and each JSONObject child is visited with its
     * lowercased key appended; region {"Home":{"Banner":{...}}} visits "home", then "home/banner".
     */
    private fun createAds(definition: JSONObject?,
                                 providers: AdProviderFactory,
                                 path: Uri?,
                                 typeDefaults: Map<String, JSONObject?>,
                                 loadContext: AppContextProvider,
                                 ads: MutableMap<Uri, ExtendedAd>) {
        if (definition == null) {
            return
        }
        if (matches(path) && isValidAd(definition)) {
            val overrideDefinition = path?.let { dataSource.jsonFetcher?.getPathConfig(it) }
            if (isValidAd(overrideDefinition) && overrideDefinition != null && tryCreateAd(
                    overrideDefinition, providers, path, typeDefaults,
                    loadContext, ads
                )
            ) {
                return
            }
            tryCreateAd(definition, providers, path, typeDefaults, loadContext, ads)
            return
        }
        reportLoadFailure(definition, path)
        // walk nested sections, extending the path with each lower-cased key
        definition.keys().forEach { key ->
            val value = definition.opt(key)
            if (value is JSONObject) {
                val childKey = key.lowercase(Locale.ENGLISH)
                val child: JSONObject? = definition.optJSONObject(key)
                val overrideId = when (path) {
                    null -> Uri.parse(childKey)
                    else -> path.buildUpon().appendPath(childKey).build()
                }
                createAds(child, providers, overrideId, typeDefaults, loadContext, ads)
            }
        }
    }

    /**
     * Type keys are lowercased. The overrides are written after the language section, so for the
     * same type they replace its default.
     */
    private fun collectDefaultTypeDefinitions(
        types: MutableMap<String, JSONObject?>,
        context: Context,
        preloadDefinitions: JSONObject,
        languageOverrides: JSONObject?
    ) {
        if (preloadDefinitions.optJSONObject(typeKey) == null &&
            languageOverrides?.optJSONObject(typeKey) == null
        ) {
            return
        }
        for (defaultSection in arrayListOf(preloadDefinitions, languageOverrides)) {
            val defaultsByType = defaultSection?.optJSONObject(typeKey) ?: continue
            for (type in defaultsByType.keys()) {
                types[type.lowercase(Locale.ENGLISH)] = defaultsByType.optJSONObject(type)
            }
        }
    }
    //endregion

    override fun matches(path: Uri?): Boolean = sourceDelegate?.matchesPath(path) ?: false
    override fun matches(definition: JSONObject): Boolean = sourceDelegate?.matchesDefinition(definition) ?: false
    /**
     * The snapshot must be taken before ads is cleared, and pruneAds must run after createAds;
     * otherwise reused ads would be released. typeDefaults is not cleared here, so types from
     * earlier calls stay until a section replaces them. Always returns true.
     */
    @Synchronized
    override fun init(loadContext: Application, definition: JSONObject): Boolean {
        sourceDelegate = AdSource(
            config = adSettings,
            uriFilter = dataSource.responseInfo,
            analytics = dataSource.analytics,
            definitions = definition,
        )

        if (ads.isNotEmpty()) previousAds = ConcurrentHashMap(ads)

        ads.clear()
        val startDefinition = definition
            .optJSONObject(dataSource.language)
            ?: JSONObject()
        config = ConfigReader(startDefinition)
        val overrides = dataSource.jsonFetcher?.getTypeOverrides(dataSource.language)
        collectDefaultTypeDefinitions(
            typeDefaults,
            loadContext,
            startDefinition,
            overrides
        )

        definition.optJSONObject(dataSource.region)?.let {
            createAds(
                definition = it,
                providers = wrapperFactory,
                path = null,
                typeDefaults = typeDefaults,
                loadContext = this.loadContext,
                ads = ads
            )
        }

        pruneAds()

        return true
    }

    override fun loadAd(path: Uri?): ExtendedAd? {
        // Paths are stored with lower-cased keys (createAds), so the asked path is lower-cased too.
        return ads[path?.let { Uri.parse(it.toString().lowercase(Locale.ENGLISH)) }]
    }

    override fun getConfigReader(): ConfigReader? = config

    /**
     * The path is lowercased to match loadAd, and nothing is created when an ad already sits
     * there, so a repeat call keeps the first ad.
     */
    @Synchronized
    override fun storeAdData(path: Uri?, definition: JSONObject?) {
        definition ?: return
        path ?: return
        val storePath = Uri.parse(path.toString().lowercase(Locale.ENGLISH))

        wrapperFactory ?: return
        loadContext ?: return

        if (ads[storePath] == null) {
            createAds(
                definition = definition,
                providers = wrapperFactory,
                path = storePath,
                typeDefaults = typeDefaults,
                loadContext = loadContext,
                ads = ads
            )
        }
    }

    @Synchronized
    override fun getPreloadUris(): List<Uri> {
        return ads.keys.toList()
    }

    @Synchronized
    override fun reset() {
        sourceDelegate = null
        ads.forEach { it.value.release() }
        pruneAds()
        ads.clear()
        typeDefaults.clear()
        this.config = null
    }

    companion object Factory {
        fun create(
            adSettings: AdSettings2,
            adContext: AdContext,
            appContextProvider: AppContextProvider,
            typeKeys: AdSourceConfig
        ): AdLoader = AdCache(adSettings, adContext, appContextProvider, typeKeys)
    }
}
