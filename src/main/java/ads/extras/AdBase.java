package ads.extras;

/**
 * Base of the ads that carry JSON extras. Unless an ad overrides them, prefetch follows the
 * "prefetchEnabled" flag of its extras, and the ad may be shown when prefetch is enabled.
 */
public interface AdBase extends AdCapable {
    default boolean isPrefetchEnabled() {
        return this instanceof ExtendedAd && AdExtrasUtils.isPrefetchEnabled((ExtendedAd) this);
    }

    default boolean canShow() {
        return isPrefetchEnabled();
    }
}
