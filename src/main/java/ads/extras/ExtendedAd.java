/*
 * Contract for an ad that exposes JSON extras, can copy and compare itself, can be released and
 * takes an AdNodeChain listener.
 */
package ads.extras;

import app.ads4.AdNodeChain;
import ads.nativead.NativeAd;

import org.json.JSONObject;

public interface ExtendedAd extends AdBase, Cloneable, AdCapable {
    ExtendedAd copy();

    JSONObject getExtras();

    boolean isSameAs(ExtendedAd ad);

    void release();

    void setListener(AdNodeChain<? extends NativeAd> adNodeChain);
}
