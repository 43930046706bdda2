package ads.nativead;

/**
 * Counts how often an ad was shown, for a frequency cap.
 */
public interface Counter {
  void recordShown();

  /** Whether the shows counted reached the limit. */
  boolean isCapped();
}
