package app.resource2;

import app.ads.AdConfigProvider;

import app.navigation2.PanelNative;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

public class ResourceWrapper extends OnlineResource implements AdConfigProvider {

  private OnlineResource resource;
  private PanelNative source;

  /**
   * Pairs a resource with the panel it came from. getPanelNative returns that panel.
   */
  public ResourceWrapper(OnlineResource resource, PanelNative source) {
    this.resource = resource;
    this.source = source;
  }

  @Override
  public PanelNative getPanelNative() {
    return source;
  }
}
