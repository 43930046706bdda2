package ads;

/**
 * Told when the banner ads are ready to take focus. Implementations override the one callback
 * they have; onReady reaches it (onReady -> onFocusChanged -> onAdUpdated).
 */
public interface BannerFocusListener {
  default void onReady() {
    onFocusChanged();
  }

  default void onFocusChanged() {
    onAdUpdated();
  }

  default void onAdUpdated() {
  }
}
