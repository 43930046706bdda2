package app.resources2;

import com.torvonex.videoplayer.television.R;

/**
 * View ids of the ad overlay layout (ResIdAlt).
 */
public final class Ids {
  public static final int overlay=R.id.ad_overlay;
  public static final int container=R.id.ad_overlay_container;
  public static final int infoView=R.id.ad_overlay_info;
  public static final int skipButton=R.id.ad_overlay_skip;
  public static final int ctaView=R.id.ad_overlay_cta;
  private Ids() {
  }
}
