package ad.loader;

/**
 * Something loaded in priority order (an ad chain); a larger value goes first.
 */
public interface PriorityProvider extends Loadable {
  int getPriority();
}
