/*
 * Builds the ad objects callers need. Static helpers make an AdContainer holding a player, and for
 * the container variant also the view group. A lazily created singleton makes settings, ad info,
 * friendly obstruction records and an ImaAdsManager. The manager is built from a context, an
 * AdRequest, a container and the shared VastParser instance, so the container has to exist before
 * the manager is made.
 */
package ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads4.FriendlyObstruction;
import ads4.ImaAdsManager;

import app.auth.AdPlayer;

import app.vast.VastParser;

public class AdsFactory {
  private static AdsFactory instance;

  private AdsFactory() {
  }

  public static AdContainer createRequestForContainer(ViewGroup viewGroup, AdPlayer adViewProvider) {
    AdContainer adRequest = new AdContainer();
    adRequest.setContainer(viewGroup);
    adRequest.setPlayer(adViewProvider);
    return adRequest;
  }

  public static AdContainer createRequestForContext(Context context, AdPlayer adViewProvider) {
    AdContainer adRequest = new AdContainer();
    adRequest.setPlayer(adViewProvider);
    return adRequest;
  }

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static AdsFactory getInstance() {
    if (instance == null) {
      instance = new AdsFactory();
    }
    return instance;
  }

  public AdsManager2 createAdsManager(Context context, AdRequest adRequest, AdContainer viewGroupProvider) {
    return new ImaAdsManager(context, adRequest, viewGroupProvider, VastParser.INSTANCE);
  }

  public AdsSettings createSettings() {
    return new AdsSettings();
  }

  public AdInfo createAdInfo() {
    return new AdInfo();
  }

  public ObstructionInfo createObstruction(View view, FriendlyObstructionPurpose friendlyObstructionPurpose, String detailedReason) {
    return new FriendlyObstruction(view, friendlyObstructionPurpose, detailedReason);
  }
}
