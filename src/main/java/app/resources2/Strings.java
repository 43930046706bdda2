package app.resources2;

import com.torvonex.videoplayer.television.R;

/**
 * String ids of the ad overlay and the custom-tab helper.
 */
public final class Strings {
  public static final int adPositionWithTime=R.string.ad_overlay_position_with_time;
  public static final int adWithTime=R.string.ad_overlay_with_time;
  public static final int adLabel=R.string.ad_overlay_label;
  public static final int separator=R.string.ad_overlay_separator;
  public static final int skipAd=R.string.ad_overlay_skip;
  public static final int defaultAdvertiser=R.string.ad_overlay_default_advertiser;
  public static final int browserNotFound=R.string.browser_not_found;
  private Strings() {
  }
}
