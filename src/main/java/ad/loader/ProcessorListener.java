package ad.loader;

import ads.nativead.NativeAd;
import ads.nativead.NativeAdRenderer;

/**
 * Callbacks used by processors to report a selected or a loaded slot.
 */
public interface ProcessorListener<T> extends NativeAdRenderer<T> {
    /**
     * Used in place of onReward and onExpand while the processor is enabled.
     */
    void onSlotReady(T entry, NativeAd ad, int price);

    void onSlotSelected(T entry, NativeAd ad);

}
