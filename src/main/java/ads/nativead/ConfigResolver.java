/*
 * Maps an ad type and ad unit id to request parameters.
 */
package ads.nativead;

import ads.RequestParams;
import com.torvitec.monetize.v2.nativead.internal.AdType;

public interface ConfigResolver {

    RequestParams resolve(AdType adType, String adUnitId);

    /**
     * Fallback that ignores both arguments and returns RequestParams.create() on every call.
     */
    ConfigResolver DEFAULT = new ConfigResolver()
    {
        @Override
        public RequestParams resolve(AdType adType, String adUnitId) {
            return RequestParams.create();
        }
    };
}
