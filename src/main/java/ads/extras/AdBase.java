package ads.extras;

/**
 * Base type of every ad that the ad cache and the loaders hand around. Its callers use only the
 * members that ExtendedAd adds.
 */
public interface AdBase {
}
