package app.playback.api

/**
 * Provides access to parameters
 */
interface ParamsProvider {
  /**
   * Values may be null, so readers must handle null entries.
   */
  fun getParams(): Map<String, Any?>
}
