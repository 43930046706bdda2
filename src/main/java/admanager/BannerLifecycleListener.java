package admanager;

/**
 * Told when the banner ads change (the session paused and they are to be refreshed); onChanged
 * reaches onAdRefresh.
 */
public interface BannerLifecycleListener {
  default void onChanged() {
    onAdRefresh();
  }

  default void onAdRefresh() {
  }
}
