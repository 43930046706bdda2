package ads.core;

/**
 * Information about an ad creative.
 */
public interface CreativeInfo {
  /**
   * The creative's identifier; getResourceValue returns its resource as a string.
   */
  String getCreativeId();

  String getResourceValue();

  int getWidth();

  int getHeight();
}
