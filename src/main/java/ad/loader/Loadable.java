package ad.loader;

/**
 * What an ad request loads (an ad chain); requests are queued by its priority.
 */
public interface Loadable {
    int getPriority();
}
