/*
 * Declares an ads manager that loads an AdInfo, accepts error and ad event listeners, and is
 * released when finished.
 */
package ads.core;

public interface AdsManager2 {
  void loadAd(AdInfo ad);
  interface AdEventListener {
    void onEvent(AdEventPayload payload);
  }

  void addAdEventListener(AdError2.AdErrorListener listener);
  void removeAdEventListener(AdError2.AdErrorListener listener);

  void setVideoAdProvider(AdEventListener provider);

  void setAdStateListener(AdEventListener listener);

  void release();
}
