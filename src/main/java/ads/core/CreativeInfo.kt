package ads.core

/**
 * Information about an ad creative.
 */
interface CreativeInfo {
  /**
   * The creative's identifier; getResourceValue returns its resource as a string.
   */
  val creativeId: String?

  fun getResourceValue(): String?

  val width: Int

  val height: Int
}
