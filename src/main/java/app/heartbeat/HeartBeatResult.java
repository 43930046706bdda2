package app.heartbeat;

import java.util.List;

/**
 * A user agent with the dates on which it was used; HeartBeatResultImpl is the value class.
 */
abstract class HeartBeatResult {

  public abstract String getUserAgent();

  public abstract List<String> getUsedDates();
}
