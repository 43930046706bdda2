/*
 * Holds one MediaSource in a static field, shared by all callers; it is null until setSource runs.
 */
package player.labels;

import app.model.MediaSource;

public class SharedState {
  private static MediaSource source;

  public static void setSource(MediaSource source) {
    SharedState.source = source;
  }

  public static MediaSource getSource() {
    return source;
  }
}
