/*
 * Mutable holder for an ad tag URL string, a raw ads response string, a content progress provider
 * and an untyped payload. Every field starts null and changes only through its setter, and nothing
 * here checks that any field is set or that the fields agree.
 */
package ads.core;

import app.auth.ContentProgressProvider2;

public class AdInfo {
  private String adTagUrl;
  private String adsResponse;
  private ContentProgressProvider2 contentProgressProvider;
  private Object payload;

  public String getAdTagUrl() {
    return adTagUrl;
  }

  public String getAdsResponse() {
    return adsResponse;
  }

  public ContentProgressProvider2 getContentProgressProvider() {
    return contentProgressProvider;
  }

  public Object getPayload() {
    return payload;
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public void setAdsResponse(String adsResponse) {
    this.adsResponse = adsResponse;
  }

  public void setContentProgressProvider(ContentProgressProvider2 contentProgressProvider) {
    this.contentProgressProvider = contentProgressProvider;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }
}
