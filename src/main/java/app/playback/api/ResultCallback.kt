package app.playback.api

import app.config.ConfigValues
/**
 * Receives either a result or an error.
 */
interface ResultCallback {
  /**
   * Receives the fetched values when the request succeeds.
   */
  fun onSuccess(result: ConfigValues)
  /**
   * Receives the error in place of a result.
   */
  fun onFailure(error: Throwable)
}
