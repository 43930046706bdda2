package app.navigation2;

/**
 * Request details that the ad config builder may carry (the session keeps them as given).
 */
public interface AdRequestInfo {
}
