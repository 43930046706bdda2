/*
 * Answers entry-listing queries by forwarding each one to a delegate. By default, the EntryListing
 * factory builds that delegate from the same config values.
 */
package app.remoteconfig

import app.config.ConfigValues
import app.playback.api.EntryListing
import app.playback.api.SessionHandle

abstract class DelegatingConfig(
    private val values: ConfigValues,
    private val delegate: EntryListing = EntryListing.FACTORY.create(values)
) : SessionHandle, EntryListing {
    override fun getEntriesAsString(type: String): String? {
        return delegate.getEntriesAsString(type)
    }
}
