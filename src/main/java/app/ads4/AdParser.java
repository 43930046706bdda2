/*
 * Turns one JSON ad object into an AdItem; the default parser needs type and id present, reads
 * isHouseOnly as false when absent, and returns null after printing the stack trace on any
 * exception.
 */
package app.ads4;

import org.json.JSONObject;

public interface AdParser {
    AdItem parse(JSONObject adObj);

    AdParser DEFAULT = new AdParser() {
        @Override
        public AdItem parse(JSONObject adObj) {
            try {
                String type = adObj.getString("type");
                String id = adObj.getString("id");
                boolean houseOnly = adObj.optBoolean("isHouseOnly", false);
                return new AdItem(type, id, houseOnly);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    };
}
