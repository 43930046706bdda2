package ads3;

import org.json.JSONObject;

import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;
import app.ads4.AdNodeChain;

/**
 * A placement that shows no ad: it only keeps the link's extras, so its slot stays configured
 * but empty.
 */
public class EmptyAd implements ExtendedAd {
    private JSONObject json;

    public void load(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    @Override
    public JSONObject getExtras() {
        return json;
    }

    @Override
    public void release() {
        AdExtrasUtils.dispatchEvent(this);
    }

    @Override
    public boolean isPrefetchEnabled() {
        return AdExtrasUtils.isPrefetchEnabled(this);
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
