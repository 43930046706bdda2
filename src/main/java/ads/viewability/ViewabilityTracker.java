/*
 * Runs a 200 ms loop on the main looper. Each tick scans the ads through AdViewRegistry, builds
 * JSON trees of visible rectangles and hands them to SignalCollector, then reports the view count
 * and elapsed time to listeners. As a VisibilityCalculator visitor, it has traverse call visit for
 * each view, and visit asks the registry whether to skip the view, tag it with an ad id and stop,
 * or attach saved info and recurse. viewCount and startTime are reset at the start of each tick,
 * and the registry is reset at the end of collectAdSignals. start begins the loop, and stop or
 * cancel removes it.
 */
package ads.viewability;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ads.task.TaskRunner;

import app.visibility.VisibilityCalculator;
import app.visibility.VisibilityState;

import utils.Clock;
import app.util.RectJsonFactory;
import utils.ViewUtils;

public class ViewabilityTracker implements VisibilityCalculator.ViewVisitor {
  public interface TickListener {
    void onTick(int numViews, long elapsedMillis);
  }

  public interface ElapsedTickListener extends TickListener {
    void onElapsedTick(int numViews, long elapsedNanos);
  }

  private static ViewabilityTracker instance = new ViewabilityTracker();
  /**
   * Used only by stop, to post the base signal request onto the main thread.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * A null value means no loop is running. startTicking checks it so that repeated start calls do
   * not post a second loop.
   */
  private static Handler tickHandler = null;
  private List<TickListener> listeners = new ArrayList<>();

  /**
   * Counts the views that visit includes in the JSON tree during the current tick.
   */
  private int viewCount;
  private long startTime;

  private AdViewRegistry registry;
  private VisibilityState visibilityState;
  private SignalCollector signalCollector;

  ViewabilityTracker() {
    registry = new AdViewRegistry();
    visibilityState = new VisibilityState();
    signalCollector = new SignalCollector(new TaskRunner());
  }

  private void notifyListeners(long elapsedNanos) {
    if (listeners.size() > 0) {
      for (TickListener listener: listeners) {
        // The conversion truncates. For example, 3,500,000 ns is reported as 3 ms to onTick, while
        // onElapsedTick gets the exact nanoseconds.
        long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(elapsedNanos);
        listener.onTick(viewCount, elapsedMillis);

        if (listener instanceof ElapsedTickListener) {
          ((ElapsedTickListener)listener).onElapsedTick(viewCount, elapsedNanos);
        }
      }
    }
  }

  // region Traversal

  private void processView(
      View view,
      VisibilityCalculator calculator,
      JSONObject jsonRect,
      ViewabilityType viewType
  ) {
    // Only parent-chain views are traversed with the parent flag set. Obstruction views are
    // traversed with it cleared.
    boolean isParent = (viewType == ViewabilityType.PARENT_VIEW);
    calculator.traverse(view, jsonRect, this, isParent);
  }

  private void addAdIdSignal(String adId, View view, JSONObject jsonRect) {
    VisibilityCalculator calculator = visibilityState.getAdCalculator();
    String error = registry.getAdError(adId);

    // Every failed ad has an error recorded, either "noAdView" or the hierarchy result, so each
    // one gets a child rect. The view may be null.
    if (error != null) {
      JSONObject adRect = calculator.getVisibleRect(view);
      RectJsonFactory.putAdId(adRect, adId);
      RectJsonFactory.putError(adRect, error);
      RectJsonFactory.putChild(jsonRect, adRect);
    }
  }

  private boolean addParentAdId(View view, JSONObject jsonRect) {
    // Because the ad id is taken out of the registry, it is attached only once. markObstructed
    // then makes later views that are not parents count as obstructions and be included.
    String viewAdId = registry.takeViewAdId(view);
    if (viewAdId != null) {
      RectJsonFactory.putAdId(jsonRect, viewAdId);
      registry.markObstructed();
      return true;
    }
    return false;
  }

  private void addSavedAdInfo(View view, JSONObject jsonRect) {
    AdViewRegistry.ViewTrackingInfo adEntry = registry.takeViewEntry(view);
    if (adEntry != null) {
      RectJsonFactory.putSavedAdInfo(jsonRect, adEntry);
    }
  }

  @Override
  public void visit(View view, VisibilityCalculator calculator, JSONObject jsonRect) {
    // Invalid views are neither added to the tree nor counted.
    if (!ViewUtils.isValidView(view)) {
      return; // Skip to next view
    }

    ViewabilityType viewType = registry.getViewabilityType(view);
    if (viewType == ViewabilityType.UNDERLYING_VIEW) {
      return; // don't include view in JSON tree
    }

    JSONObject childJsonRect = calculator.getVisibleRect(view);
    RectJsonFactory.putChild(jsonRect, childJsonRect);

    // A view that carries an ad id becomes a leaf and its subtree is not traversed. Any other view
    // gets its saved ad info attached and is traversed further.
    if (!addParentAdId(view, childJsonRect)) {
      addSavedAdInfo(view, childJsonRect);
      processView(view, calculator, childJsonRect, viewType);
    }

    // The count includes both leaf views and traversed views.
    viewCount++;
  }

  // endregion

  public static ViewabilityTracker getInstance() {
    return instance;
  }

  public void start() {
    startTicking();
  }

  public void stop() {
    cancel();
    // Unlike cancel, stop also drops all listeners and requests base signals.
    listeners.clear();

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        signalCollector.scheduleBaseSignals();
      }
    });
  }

  public void cancel() {
    stopTicking();
  }

  private void runTick() {
    // Order matters: the count and clock are reset, then collectAdSignals runs the traversal that
    // increments viewCount, and only then are listeners notified with the final count.
    resetTick();
    collectAdSignals();
    updateElapsed();
  }

  private static final Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {
      ViewabilityTracker tracker = ViewabilityTracker.getInstance();
      tracker.runTick();
    }
  };

  private static final Runnable tickLoopRunnable = new Runnable() {
    @Override
    public void run() {
      // The null check ends the loop once stopTicking has cleared the handler, even if this
      // runnable was already queued.
      if (tickHandler != null) {
        tickHandler.post(tickRunnable);
        tickHandler.postDelayed(tickLoopRunnable, 200); // sample 5 times per second
      }
    }
  };

  private void startTicking() {
    if (tickHandler == null) {
      // The main looper is used, so ticks and view traversal run on the UI thread.
      tickHandler = new Handler(Looper.getMainLooper());
      tickHandler.post(tickRunnable);
      tickHandler.postDelayed(tickLoopRunnable, 200);
    }
  }

  private void stopTicking() {
    if (tickHandler != null) {
      // Only the pending loop runnable is removed, and the handler is cleared so a later start can
      // create a new one.
      tickHandler.removeCallbacks(tickLoopRunnable);
      tickHandler = null;
    }
  }

  private void resetTick() {
    viewCount = 0;
    startTime = Clock.now();
  }

  private void updateElapsed() {
    long end = Clock.now();
    // The difference between two Clock.now values is passed to notifyListeners as nanoseconds.
    long elapsed = end - startTime;
    notifyListeners(elapsed);
  }

  void collectAdSignals() {
    // The scan has to run first, because both branches below read the failed and visible sets it
    // fills.
    registry.scanAds();

    long timestamp = Clock.now();
    VisibilityCalculator baseCalculator = visibilityState.getTickCalculator();

    // Handle any Ads in the failure state (e.g. not visible or covered by an activity).
    if (registry.getFailedAdIds().size() > 0) {
      for (String adId: registry.getFailedAdIds()) {
        // Each failed ad gets its own root, its own single-id set and its own task. For example,
        // failed ads "a" and "b" lead to two submissions.
        JSONObject signalRoot = baseCalculator.getVisibleRect(null);
        View view = registry.getViewForAdId(adId);  // can be null
        addAdIdSignal(adId, view, signalRoot);
        RectJsonFactory.putSignalRoot(signalRoot);

        HashSet<String> adIds = new HashSet<>();
        adIds.add(adId);
        signalCollector.scheduleAdIdSignals(signalRoot, adIds, timestamp);
      }
    }

    // Schedule all the events for the rest of the Ads in the success state.
    if (registry.getVisibleAdIds().size() > 0) {
      JSONObject signalRoot = baseCalculator.getVisibleRect(null);
      // A null view with PARENT_VIEW starts the traversal from the calculator's root with the
      // parent flag set, and visit is called for the views it reaches.
      processView(null, baseCalculator, signalRoot, ViewabilityType.PARENT_VIEW);
      RectJsonFactory.putSignalRoot(signalRoot);

      signalCollector.scheduleViewSignals(signalRoot, registry.getVisibleAdIds(), timestamp);
    }
    else {
      // Base signals are scheduled whenever no ad is visible, even if failed ads were submitted
      // above.
      signalCollector.scheduleBaseSignals();
    }

    // The registry is cleared only after the visible set has been passed to the task.
    registry.reset();
  }
}
