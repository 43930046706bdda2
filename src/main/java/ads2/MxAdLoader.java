/*
 * Loader for an AdRequest that turns each config entry into an Ad2. The constructor uses
 * request.width as the base loader's timeout and request.format as its parser. createAd tries the
 * native, standard, legacy and in-app video factories in that order and returns the first non-null
 * result; the legacy factory always returns null. clear() drops the request's ad unit before the
 * base class clears the chain and callback.
 */
package ads2;

import android.content.Context;
import android.text.TextUtils;

import com.torvitec.monetize.v2.inappvideo.InAppVideoAd;
import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory;
import com.torvitec.monetize.v2.nativead.internal.AdType;

import ad.loader2.RequestSink;

import ads.interstitial.AdProvider;
import ads.interstitial.AdRequest;

import ads3.InAppVideoAdWrapper;

import app.navigation2.DeepLink2;
import app.navigation2.PanelAd;

import org.json.JSONObject;

public class MxAdLoader extends AbstractAdLoader {

    private AdRequest request;

    public MxAdLoader(AdRequest request, DeepLink2 config, RequestSink options) {
        super(request.context, request.listener, request.width, config, request.format, options);
        this.request = request;
    }

    /**
     * Admob types take precedence over registered providers; for any other type it returns null.
     */
    private Ad2 createStandardAd(Context context, String adId, String adType, JSONObject config, DeepLink2 deepLink2) {
        if (isAdmobType(adType)) {
            // Uses request.adUnit, which clear() sets to null.
            return new AdmobInterstitial(context, adId, adType, request.adUnit, config);
        } else if (AdProvider.isRegistered(adType)) {
            // Registered providers also receive request.extras and the deep link.
            return AdProvider.getProvider(adType).createAd(context, adId, adType, request.extras, config, deepLink2);
        }
        return null;
    }

    @Deprecated
    private Ad2 createLegacyAd(Context context, String adId, String adType, JSONObject config, DeepLink2 deepLink2) {
        return null;
    }

    private Ad2 createInAppVideoAd(Context context, String adId, String adType, JSONObject config, DeepLink2 deepLink2) {
        if (isInAppVideoType(adType)) {
            // An unknown factory gives null, so createAd returns null for this entry.
            InAppVideoAdFactory adFactory = InAppVideoAdFactory.getFactory(adType);
            if (adFactory != null) {
                InAppVideoAd ad = adFactory.createAd(context, adId, adType, config, deepLink2);
                return new InAppVideoAdWrapper(context, adId, adType, ad);
            }
        }
        return null;
    }

    private Ad2 createNativeAd(Context context, String adId, String adType, JSONObject config) {
        if (isNativeAdType(adType)) {
            AdType type = AdType.get(adType);
            if (type != null) {
                // Passes the loader's own config field, not the deepLink2 argument.
                PanelAd adPanel = type.createAd(context, type, adId, config, this.config, -1, null);
                return new AdWrapper(context, adId, adPanel);
            }
        }
        return null;
    }

    private boolean isAdmobType(String adType) {
        return TextUtils.equals(adType, "admob") || TextUtils.equals(adType, "admobAOL");
    }

    private boolean isInAppVideoType(String adType) {
        return TextUtils.equals(adType, "DFPInAppVideo");
    }

    private boolean isAppInstallType(String adType) {
        return TextUtils.equals(adType, "mxAppInstallInterstitial");
    }

    private boolean isNativeAdType(String adType) {
        // createAd checks this first, so a type that is both a native AdType and a registered
        // provider becomes a native ad.
        return AdType.get(adType) != null;
    }

    @Override
    protected Ad2 createAd(Context context, String adId, String adType, JSONObject config, DeepLink2 deepLink2) {
        Ad2 dest = createNativeAd(context, adId, adType, config);
        if (dest == null) {
            dest = createStandardAd(context, adId, adType, config, deepLink2);
        }
        if (dest == null) {
            dest = createLegacyAd(context, adId, adType, config, deepLink2);
        }
        if (dest == null) {
            dest = createInAppVideoAd(context, adId, adType, config, deepLink2);
        }

        return dest;
    }

    @Override
    protected boolean canHandle(String adType) {
        return isNativeAdType(adType) || isAdmobType(adType) || isAppInstallType(adType) || isInAppVideoType(adType) ||
                AdProvider.isRegistered(adType);
    }

    @Override
    public void clear() {
        if (request != null) {
            // Runs before super.clear; a later createStandardAd call would pass a null ad unit.
            request.adUnit = null;
        }
        super.clear();
    }
}
