/*
 * Serializable holder for a third-party validity timestamp and content id read from JSON;
 * validUntil is -1 when absent.
 */
package app.resource2;

import app.media.info.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ThirdPartyInfo implements Serializable {
    private long validUntil;
    private String contentId;

    public void parseFromJson(JSONObject json) {
        validUntil = json.optLong("valid_until", -1);
        contentId = JsonUtil.optStringOrNull(json, "content_id");
    }
}
