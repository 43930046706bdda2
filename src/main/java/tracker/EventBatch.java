/*
 * Holds a list of LogEvent objects as one batch.
 */
package tracker;

import java.util.List;

public class EventBatch {

    public List<LogEvent> messages;
}
