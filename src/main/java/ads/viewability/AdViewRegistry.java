/*
 * Sorts the active ad containers into visible and failed sets on each scan, and records which
 * views carry an ad id or tracking data so that a later walk of the view tree can look them up.
 * scanAds fills every map and set from the AdManager containers, and findAdIdInHierarchy marks the
 * ancestor chains of visible ads as parent views. The take methods remove an entry as they return
 * it. reset clears all state, including the obstructed flag, so getViewabilityType only gives
 * meaningful answers between scanAds and reset.
 */
package ads.viewability;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ads.core.AdContainer;

import session.AdItem;
import session.AdManager;

import utils.ViewUtils;

public class AdViewRegistry {
  /**
   * Starts false on each scan and is set by markObstructed once an ad id has been attached to a
   * tree node. After that, views that are not parents count as obstructions instead of underlying
   * views.
   */
  private boolean obstructed;

  /**
   * Filled only for visible ads, mapping each ad's container view to its ad id.
   */
  private final HashMap<View, String> viewAdIds = new HashMap<>(); // <viewFound, adId>
  private final HashMap<View, ViewTrackingInfo> viewAdEntries = new HashMap<>(); // <adView, tracker>
  /**
   * Filled only for failed ads whose container has a view. Failed ads without a view get no entry
   * here.
   */
  private final HashMap<String, View> adIdViews = new HashMap<>(); // <adId, adView>
  /**
   * Holds every view on the ancestor chain of a visible ad, including the ad view itself.
   */
  private final HashSet<View> parentViews = new HashSet<>();

  private final HashSet<String> visibleAdIds = new HashSet<>();
  private final HashSet<String> failedAdIds = new HashSet<>();
  private final HashMap<String, String> adErrors = new HashMap<>();

  public String takeViewAdId(View view) {
    // Returns early when the map is empty, which gives the same null that a lookup would return.
    if (viewAdIds.size() == 0) return null;
    String adId = viewAdIds.get(view);
    if (adId != null) {
      // Removing the entry means a second call for the same view returns null, so an ad id is
      // attached to at most one tree node per scan.
      viewAdIds.remove(view);
    }
    return adId;
  }

  public String getAdError(String adId) {
    return adErrors.get(adId);
  }

  /**
   * Returns the live set rather than a copy, and reset clears it.
   */
  public HashSet<String> getVisibleAdIds() {
    return visibleAdIds;
  }

  public View getViewForAdId(String adId) {
    return adIdViews.get(adId);
  }

  public ViewTrackingInfo takeViewEntry(View view) {
    ViewTrackingInfo adView = viewAdEntries.get(view);
    if (adView != null) {
      viewAdEntries.remove(view);
    }
    return adView;
  }

  public HashSet<String> getFailedAdIds() {
    return failedAdIds;
  }

  /**
   * For example, a sibling view that is not on any ad's chain is UNDERLYING_VIEW before
   * markObstructed is called and OBSTRUCTION_VIEW after it.
   */
  public ViewabilityType getViewabilityType(View view) {
    if (parentViews.contains(view)) {
      return ViewabilityType.PARENT_VIEW;
    }
    return obstructed ? ViewabilityType.OBSTRUCTION_VIEW : ViewabilityType.UNDERLYING_VIEW;
  }

  /*
    Sorts the active Ads into visible and failed ones and records their views.
   */
  public void scanAds() {
    AdManager manager = AdManager.getInstance();
    // Without a manager, nothing is recorded and both sets stay empty.
    if (manager == null) return;

    List<AdContainer> views = manager.getContainers();
    for (AdContainer adContainer: views) {
      View view = adContainer.getView();

      // Inactive containers end up in neither the visible set nor the failed set.
      if (!adContainer.isActive()) {
        continue;
      }

      String adId = adContainer.getId();
      // A failed ad with no view has an error but no view entry, so getViewForAdId returns null
      // for it.
      if (view == null) {
        failedAdIds.add(adId);
        adErrors.put(adId, "noAdView");
        continue;
      }

      // A null result means the ad is visible. Any other string is stored as the error: either
      // "noWindowFocus" or the first ad id found while walking up the tree.
      String adError = findAdIdInHierarchy(view);
      if (adError == null) {
        visibleAdIds.add(adId);
        viewAdIds.put(view, adId);
        // Only visible ads have their ad items registered for saved-info tracking.
        trackAllAdViews(adContainer);
      }
      else {
        failedAdIds.add(adId);
        adIdViews.put(adId, view);
        adErrors.put(adId, adError);
      }
    }
  }

  // region Traversal

  public void reset() {
    viewAdIds.clear();
    viewAdEntries.clear();
    adIdViews.clear();
    parentViews.clear();
    visibleAdIds.clear();
    failedAdIds.clear();
    adErrors.clear();
    obstructed = false;
  }

  private void trackAllAdViews(AdContainer container) {
    List<AdItem> adItems = container.getAdItems();

    for (AdItem adView: adItems) {
      trackAdView(adView, container);
    }
  }

  private void trackAdView(AdItem ad, AdContainer container) {
    // initialize tracking
    View view = ad.getViewRef().get();
    // Items whose referenced view is null are skipped without creating an entry.
    if (view == null) return;

    // A view shared by several containers builds up their ids in order. For example, view V in
    // containers "a" then "b" yields the values ["a", "b"].
    ViewTrackingInfo tracker = viewAdEntries.get(view);
    if (tracker != null) {
      tracker.addValue(container.getId());
    }
    else {
      viewAdEntries.put(view,  new ViewTrackingInfo(ad, container.getId()));
    }
  }

  private String findAdIdInHierarchy(View parent) {
    // Ignore views that do not have the window focus.

    if (!parent.hasWindowFocus()) {
      // A view without window focus fails before the walk starts, and no parent views are recorded
      // for it.
      return "noWindowFocus";
    }

    // Traverse through the parents, stopping at the first one that yields a result.

    HashSet<View> visited = new HashSet<>();
    // The walk starts at the ad view itself, so a tag on that view also counts as a hit.
    View current = parent;

    while (current != null) {
      String adId = ViewUtils.getAdId(current);
      if (adId != null) {
        return adId;
      }

      // These views are kept only if the whole chain turns out to have no ad id. If an id is
      // found, they are discarded.
      visited.add(current);
      ViewParent next = current.getParent();
      // getParent can return a ViewParent that is not a View, such as the root. That ends the
      // walk.
      if (next instanceof View) {
        current = (View)next;
      }
      else {
        current = null;
      }
    }

    // Reached only when no view up to the root yields an ad id, which makes the ad visible.
    parentViews.addAll(visited);
    return null;
  }

  public void markObstructed() {
    this.obstructed = true;
  }

  // endregion

  // region Classes

  public static class ViewTrackingInfo {
    private final AdItem adView;
    /**
     * Container ids in the order they were added. Duplicates are kept.
     */
    private final ArrayList<String> values = new ArrayList<>();

    public ViewTrackingInfo(AdItem adView, String value) {
      this.adView = adView;
      addValue(value);
    }

    public AdItem getAdView() {
      return adView;
    }

    public void addValue(String value) {
      values.add(value);
    }

    public ArrayList<String> getValues() {
      return values;
    }
  }

  // endregion
}
