package app.ads.data;

import com.google.android.gms.ads.AdListener;

/**
 * Callback that receives the loaded reward.
 */
public interface AdLoadCallback {
  /**
   * Receives the loaded reward; this interface has no error path.
   */
  void onLoaded(AdListener reward);
}
