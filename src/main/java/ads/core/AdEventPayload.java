/*
 * Holds an ad and an untyped data object in final fields, read back through final getters.
 */
package ads.core;

public class AdEventPayload {
  private final Ad3 ad;
  private final Object data;

  public AdEventPayload(Ad3 ad, Object data) {
    this.ad = ad;
    this.data = data;
  }

  public final Ad3 getAd() {
    return this.ad;
  }

  public final Object getData() {
    return this.data;
  }
}
