package app.playback.api

/**
 * Told when a [ClientSession] has its source ready. [ClientSession.attach] registers one.
 */
interface SessionListener {
  fun onReady(session: ClientSession)
}
