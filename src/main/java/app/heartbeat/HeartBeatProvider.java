package app.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Provides heart beat information.
 */
public interface HeartBeatProvider {

  /**
   * @return A task that resolves to the user agent string
   */

  Task<String> fetchUserAgent();
}
