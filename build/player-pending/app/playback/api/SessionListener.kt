package app.playback.api

/**
 * Told when a [ClientSession] has its values ready; registered through [ClientSession.attach].
 */
interface SessionListener {
  fun onSessionReady(session: ClientSession)
}
