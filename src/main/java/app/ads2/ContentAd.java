package app.ads2;

import android.app.Application;

import org.json.JSONObject;

import adsource.AdRequestSource;

import ads.extras.ExtrasAd;
import app.ads4.AdItem;
import app.ads4.AdParser;

/**
 * A content placement: its extras name one ad entry, which the type's parser turns into an AdItem.
 */
public class ContentAd implements ExtrasAd {
    private final Application application;
    private final AdRequestSource tracker;
    private final AdParser parser;
    private JSONObject json;
    private AdItem item;

    public ContentAd(Application application, AdRequestSource tracker, AdParser parser) {
        this.application = application;
        this.tracker = tracker;
        this.parser = parser != null ? parser : AdParser.DEFAULT;
    }

    /** A null JSON or one the parser rejects leaves no item. */
    public void load(JSONObject jsonObject) {
        this.json = jsonObject;
        this.item = jsonObject != null ? parser.parse(jsonObject) : null;
    }

    @Override
    public JSONObject getExtras() {
        return json;
    }
}
