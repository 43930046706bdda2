/*
 * Ad contract re-declaring the NativeAd operations, plus getStartTime, the time the latest load
 * began.
 */
package ads2;

import com.torvitec.monetize.v2.Reason;

import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

public interface Ad2 extends NativeAd {
    @Override
    boolean canShow();

    @Override
    void destroy2();

    @Override
    void setIndex(int index);

    @Override
    void failWith(Reason reason);

    @Override
    String getId();

    @Override
    String getType();

    @Override
    <T extends NativeAd> void addListener(NativeAdEvents<T> listener);

    @Override
    boolean isLoaded();

    long getStartTime();
}
