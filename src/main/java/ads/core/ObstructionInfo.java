package ads.core;

import android.view.View;

/**
 * Information about a view that obstructs the ad.
 */
public interface ObstructionInfo {
  /**
   * The purpose is one of the FriendlyObstructionPurpose values; getDetailedReason adds free text.
   */
  FriendlyObstructionPurpose getPurpose();

  String getDetailedReason();

  View getView();
}
