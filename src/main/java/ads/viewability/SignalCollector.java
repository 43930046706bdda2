/*
 * Submits signal tasks to a TaskRunner and acts as the JsonSource that each task is built with,
 * keeping the latest JSON delivered through onResult. ViewabilityTracker uses scheduleViewSignals
 * for the set of visible ads, scheduleAdIdSignals once per failed ad, and scheduleBaseSignals when
 * there are no visible ads or on stop.
 */
package ads.viewability;

import ads.task.ClickTask;
import ads.task.DefaultJsonTask;
import ads.task.ImpressionTask;
import ads.task.JsonLoadTask.JsonSource;
import ads.task.TaskRunner;

import java.util.HashSet;

import org.json.JSONObject;

public class SignalCollector implements JsonSource {
  /**
   * Null until the first onResult call. Each later result replaces the previous one.
   */
  private JSONObject signals;

  private final TaskRunner taskRunner;

  public SignalCollector(TaskRunner taskRunner) {
    this.taskRunner = taskRunner;
  }

  @Override
  public void onResult(JSONObject json) {
    this.signals = json;
  }

  @Override
  public JSONObject getJson() {
    return signals;
  }

  public void scheduleBaseSignals() {
    taskRunner.submit(new DefaultJsonTask(this));
  }

  public void scheduleViewSignals(JSONObject signalRoot, HashSet<String> adIds, long timestamp) {
    // Builds a ClickTask that carries the ad id set, the JSON tree and the tick timestamp.
    ClickTask task = new ClickTask(this, adIds, signalRoot, timestamp);
    taskRunner.submit(task);
  }

  public void scheduleAdIdSignals(JSONObject signalRoot, HashSet<String> adIds, long timestamp) {
    // Builds an ImpressionTask with the same arguments as scheduleViewSignals.
    ImpressionTask task = new ImpressionTask(this, adIds, signalRoot, timestamp);
    taskRunner.submit(task);
  }
}
