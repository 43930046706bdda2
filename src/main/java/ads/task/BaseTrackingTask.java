package ads.task;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * A viewability signal (click or impression) for the ads whose type is in adIds, carrying the
 * signal JSON and the time it happened.
 */
public abstract class BaseTrackingTask extends JsonLoadTask {
    protected final HashSet<String> adIds;
    protected final JSONObject json;
    protected final long timestamp;

    public BaseTrackingTask(JsonSource dataSource, HashSet<String> adIds, JSONObject json, long timestamp) {
        super(dataSource);
        this.adIds = adIds;
        this.json = json;
        this.timestamp = timestamp;
    }
}
