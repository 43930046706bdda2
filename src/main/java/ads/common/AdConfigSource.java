package ads.common;

/**
 * A source of ad config that the ad config builder may carry (the session keeps it as given).
 */
public interface AdConfigSource {
}
