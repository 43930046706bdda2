package ads.core;

/**
 * An ad error as the listeners get it: the error details and the ad it happened on (null for
 * errors of a whole request). Ads loaded through the network SDKs build it from a numeric code,
 * message and domain; {@link #getCode()} gives that code back.
 */
public class AdError2 {
  private final AdErrorDetails error;
  private final Ad2 ad;
  private final int code;
  private final String domain;
  private final AdError2 cause;

  public AdError2(AdErrorDetails error, Ad2 ad) {
    this.error = error;
    this.ad = ad;
    this.code = error.getErrorCode().getValue();
    this.domain = null;
    this.cause = null;
  }

  public AdError2(int code, String message, String domain, AdError2 cause, Object responseInfo) {
    this.error = new AdErrorDetails(AdErrorDetails.AdErrorType.LOAD,
        AdErrorDetails.AdErrorCode.fromValue(code), message);
    this.ad = null;
    this.code = code;
    this.domain = domain;
    this.cause = cause;
  }

  public AdErrorDetails getError() {
    return error;
  }

  public AdErrorDetails getDetails() {
    return error;
  }

  public Ad2 getAd() {
    return ad;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return error.getMessage();
  }

  public String getDomain() {
    return domain;
  }

  public AdError2 getCause() {
    return cause;
  }

  @Override
  public String toString() {
    return "AdError2(" + code + ", " + error.getMessage() + ", " + domain + ")";
  }

  /**
   * Listener for ad errors. Implementers override onAdError; the players and forwarders that call
   * it as onError or onAdEvent reach the same method.
   */
  public interface AdErrorListener {
    void onAdError(AdError2 error);

    default void onError(AdError2 error) {
      onAdError(error);
    }

    default void onAdEvent(AdError2 error) {
      onAdError(error);
    }
  }
}
