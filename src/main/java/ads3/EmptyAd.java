package ads3;

import org.json.JSONObject;

import ads.extras.ExtrasAd;

/**
 * A placement that shows no ad: it only keeps the link's extras, so its slot stays configured
 * but empty.
 */
public class EmptyAd implements ExtrasAd {
    private JSONObject json;

    public void load(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    @Override
    public JSONObject getExtras() {
        return json;
    }
}
