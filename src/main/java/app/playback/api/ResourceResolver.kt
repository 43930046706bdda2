package app.playback.api

import configmodel.Response

interface ResourceResolver {
  /**
   * Must return a non-null Response for every URL passed in.
   */
  fun resolve(url: String): Response
}
