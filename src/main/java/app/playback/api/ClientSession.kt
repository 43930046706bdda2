/*
 * Joins URL resolving, entry listing and params into one session that also accepts a
 * SessionListener. FACTORY2 delegates creation to RemoteConfigClient.create.
 */
package app.playback.api

import app.config.RemoteConfigClient

interface ClientSession : ResourceResolver, EntryListing, ParamsProvider {
  fun attach(listener: SessionListener)

  companion object {
    @JvmField
    val FACTORY2 = ClientSessionFactory
  }

  object ClientSessionFactory {
    fun create(config: RunnerConfig): ClientSession {
      return RemoteConfigClient.create(config)
    }
  }
}
