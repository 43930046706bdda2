/*
 * Parameters plus the request's values, a cancellation check and a done marker.
 */
package app.playback.api

import app.config.ConfigValues
interface RequestState : ParamsProvider {
  fun getRequest(): ConfigValues?
  fun isCancelled(): Boolean
  fun markDone()
}
