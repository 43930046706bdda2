package ads.playback;

import java.util.Map;

/**
 * The ad unit a player's ad loader requests; it reports the loader's events (api name and
 * params) for its ad unit.
 */
public abstract class BaseAdRequest {
    protected String type;

    protected BaseAdRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public abstract void onEvent(String api, Map<String, String> params);
}
