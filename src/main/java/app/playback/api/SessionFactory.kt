package app.playback.api

import app.config.ConfigValues
/**
 * Factory for creating sessions
 */
interface SessionFactory {
  /**
   * Returns null when no session is created for these values.
   */
  fun create(config: ConfigValues): SessionHandle
}
