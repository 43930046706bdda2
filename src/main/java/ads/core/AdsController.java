/*
 * Declares teardown, settings, and paired register and unregister calls for ad error listeners and
 * video event dispatchers.
 */
package ads.core;

import ad.tracking.AdEvent2;

public interface AdsController {
  void destroy();
  void addEventListener(AdError2.AdErrorListener listener);
  void setSettings(AdsSettings settings);
  void removeEventListener(AdError2.AdErrorListener listener);
  void removeVideoListener(AdEvent2.AdEventDispatcher dispatcher);
  void setVideoListener(AdEvent2.AdEventDispatcher dispatcher);
}
