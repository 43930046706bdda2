/*
 * Serves config from a plain map. resolve wraps the map's value for a key, and pattern queries go
 * to an EntryListing that EntryListing.FACTORY builds over a JsonMapWrapper view of the same map.
 * Instances come only from MapConfigFactory.create.
 */
package app.config

import app.json.JsonMapWrapper
import app.json.ObjectJsonWrapper
import app.playback.api.EntryListing
import app.playback.api.SessionHandle
import app.config.ConfigValues
import app.config.Response

/**
 * A [SessionHandle] that derives values from a [Map] instance.
 */
class MapConfigSource private constructor(
    private val values: Map<String, Any?>,
    private val source: ConfigValues = JsonMapWrapper.wrapMapOnly(values),
    private val fallback: EntryListing = EntryListing.FACTORY.create(source)
) : SessionHandle, EntryListing by fallback {

    companion object MapConfigFactory {
        fun create(values: Map<String, Any?>): SessionHandle = MapConfigSource(values)
    }

    override fun resolve(key: String): Response? = ObjectJsonWrapper.wrapNonNull(values[key])

    override fun getEntriesAsString(pattern: String): String? =
        fallback.getEntriesAsString(pattern)
}
