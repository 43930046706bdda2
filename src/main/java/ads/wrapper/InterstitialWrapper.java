package ads.wrapper;

import org.json.JSONObject;

import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;
import ads.interstitial.AppStartInterstitial;
import app.ads4.AdNodeChain;

/**
 * The foreground interstitial placement: keeps its link's extras and the "DFPInterstitial" ad
 * built from the same link. With no inner ad it cannot show.
 */
public class InterstitialWrapper implements ExtendedAd {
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

    @Override
    public boolean isSameAs(ExtendedAd ad) {
        return AdExtrasUtils.haveSameExtras(this, ad);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain host) {
        AdExtrasUtils.notifyTarget(this, host);
    }
}
