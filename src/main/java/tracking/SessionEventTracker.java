package tracking;

import java.util.Map;
import java.util.UUID;

/**
 * The tracker of one load: every event it reports carries the same session id, so the events of
 * one load can be told from those of the next.
 */
public class SessionEventTracker extends EventTracker {
    private final String sessionId = UUID.randomUUID().toString();

    @Override
    public void track(String name, Map<String, Object> params) {
        if (params != null) {
            params.put("sessionId", sessionId);
        }
        super.track(name, params);
    }
}
