package ads.extras;

import app.ads4.AdNodeChain;
import ads.nativead.NativeAd;

/**
 * An ExtendedAd with AdExtrasUtils' handling: ads with equal extras are the same, copies are
 * refused, release hands an ad that is also a chain to itself, and a chain listener is cleared.
 */
public interface ExtrasAd extends ExtendedAd {
    @Override
    default ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    default boolean isSameAs(ExtendedAd ad) {
        return AdExtrasUtils.haveSameExtras(this, ad);
    }

    @Override
    default void release() {
        AdExtrasUtils.dispatchEvent(this);
    }

    @Override
    default void setListener(AdNodeChain<? extends NativeAd> adNodeChain) {
        AdExtrasUtils.notifyTarget(this, adNodeChain);
    }
}
