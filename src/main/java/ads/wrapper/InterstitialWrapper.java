package ads.wrapper;

import org.json.JSONObject;

import ads.extras.ExtrasAd;
import ads.interstitial.AppStartInterstitial;

/**
 * The foreground interstitial placement: keeps its link's extras and the "DFPInterstitial" ad
 * built from the same link. With no inner ad it cannot show.
 */
public class InterstitialWrapper implements ExtrasAd {
    private JSONObject json;
    private final AppStartInterstitial interstitial;

    public InterstitialWrapper(JSONObject json, AppStartInterstitial interstitial) {
        this.json = json;
        this.interstitial = interstitial;
    }

    public void load(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    public AppStartInterstitial getInterstitial() {
        return interstitial;
    }

    @Override
    public JSONObject getExtras() {
        return json;
    }

    @Override
    public boolean canShow() {
        return interstitial != null && interstitial.canShow();
    }

    @Override
    public void release() {
        if (interstitial != null) {
            interstitial.release();
        }
    }
}
