package app.playback.api

import app.config.JsonSnapshot
import app.config.ConfigValues
interface EntryListing {
  /**
   * type defaults to null, and the returned string may also be null.
   */
  fun getEntriesAsString(type: String): String?

  companion object {
    val FACTORY = EntryListingFactory
    // An empty pattern matches every key, so this lists all entries.
    fun from(listing: EntryListing): String? = listing.getEntriesAsString("")
  }

  object EntryListingFactory {
    fun create(values: ConfigValues): EntryListing {
      return JsonSnapshot(values)
    }
  }
}
