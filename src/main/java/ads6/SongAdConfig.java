/*
 * Extends AdConfig with three song-ad keys read after the base settings, defaulting to 4 songs, 30
 * seconds and 0. Like AdConfig, construction throws JSONException when baseUrl is missing.
 */
package ads6;

import org.json.JSONException;
import org.json.JSONObject;

import ads.nativead.AdListener;

public class SongAdConfig extends AdConfig implements AdListener {
    private int adAfterSongCount;
    private long minAppUsage;
    private int timeBetweenAds;

    public SongAdConfig(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.adAfterSongCount = jsonObject.optInt("adAfterNoOfSong", 4);
        this.timeBetweenAds = jsonObject.optInt("timeBetweenAdInSec", 30);
        this.minAppUsage = jsonObject.optLong("minAppUsage", 0);
    }
}
