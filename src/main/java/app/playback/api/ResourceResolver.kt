/*
 * Maps a URL string to a Response; implementations may return null.
 */
package app.playback.api

import app.config.Response
interface ResourceResolver {
  fun resolve(url: String): Response?
}
