package app.ads.data;

import reward.OfferReward;

/**
 * Callback that receives the loaded reward.
 */
public interface AdLoadCallback {
  /**
   * Receives the loaded reward; this interface has no error path.
   */
  void onLoaded(OfferReward reward);
}
