/*
 * Turns a video resource and an AdRollGroup into AdData, and rewrites ad tag URLs with query
 * parameters for the video, device and app. buildAdData uses the "tp_" variant of the ad name on
 * TV devices or during launch, adds tag parameters when the settings ask for them, and chooses the
 * player type from the URL's adType parameter. appendAdTagParams and getAppVersionTag read global
 * app state such as kids mode, device info and whether the Play Store package is installed.
 */
package app.ads;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ads6.AdRollGroup;
import ads6.AdSettings;

import ads.extras.ExtendedAd;

import app.resource2.VideoResource;

import app.util3.AppInfo;
import app.util3.DeviceUtils;

import app.util3.UrlBuilder;

public class AdUrlFactory {

    /**
     * These are non-final statics, and AdDataBuilder reads the default when it is constructed.
     */
    public static int PLAYER_TYPE_DEFAULT = 1;
    public static int PLAYER_TYPE_TYPED = 2;

    public static Map<String, Set<ExtendedAd>> adSetsByKey = new HashMap<>();
    public static boolean initialized = false;

    public static String getAppVersionTag(final Application application) {

        // "NA" is kept when the application is null or the package lookup fails. In the second
        // case it still gets a prefix, for example "NoGP_NA".
        String result = "NA";

        if (application == null) {
            return result;
        }

        final boolean gpInstalled = isGooglePlayInstalled();

        try {
            PackageInfo versionPackageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            final String name = versionPackageInfo.versionName;
            result = name;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (gpInstalled) {
            result = "GP_" + result;
        } else {
            result = "NoGP_" + result;
        }

        return result;
    }

    public static AdData buildAdData(VideoResource res, String videoId, AdRollGroup adGroup) {

        // Each missing piece along the way (resource, ad flag, name, group, enabled settings, URL)
        // leads to a null result.
        if (res != null && res.isShowAd()) {

            String name = res.getNameOfVideoAd();
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (adGroup == null) {
                return null;
            }

            String adName = name;

            final String tpName = "tp_" + name;
            final AdSettings ad = adGroup.getAd(tpName);

            // For example, the name "preroll" becomes "tp_preroll", but only if that setting
            // exists and is not named "emptyRoll" (compared without regard to case).
            if ((DeviceUtils.isTvDevice() || TVApp.isLaunching) && ad != null && !ad.getName().equalsIgnoreCase("emptyRoll")) {
                adName = tpName;
            }

            AdSettings adSettings = adGroup.getAd(adName);

            if (adSettings != null && adSettings.isEnabled()) {
                String baseUrl = adSettings.getBaseUrl();

                if (adSettings.isNeedParameter()) {
                    baseUrl = appendAdTagParams(baseUrl, videoId, res.getDescriptionUrlOfVideoAd());
                }

                // A null base URL in the settings passes through appendAdTagParams unchanged and
                // is caught here.
                if (baseUrl == null) {
                    return null;
                }

                // For example, a URL with "?adType=x" gets PLAYER_TYPE_TYPED, and one with no or
                // an empty adType gets PLAYER_TYPE_DEFAULT.
                final int playerType = isUntypedAd(Uri.parse(baseUrl)) ? PLAYER_TYPE_DEFAULT : PLAYER_TYPE_TYPED;

                // The long settings are cast to int, and their -1 defaults keep the builder's "not
                // set" value. Custom tabs are enabled only when "enableCustomTab" is exactly 1.
                return new AdData.AdDataBuilder(baseUrl)
                .setVastTimeoutMs(adSettings.getVastTimeoutMs())
                .setMediaLoadTimeoutMs(adSettings.getMediaLoadTimeoutMs())
                .setAdSource(res)
                .setPlayerType(playerType)
                .setAdName(adName)
                .setPriority(adSettings.getMaxBitrate())
                .setInitialBufferSizeMs((int) adSettings.getLong("initialBufferSizeForAdPlaybackMs", -1))
                .setInitialMaxResolution((int) adSettings.getLong("initialMaxResolutionForAdPlayback", -1))
                .setCustomTabEnabled(adSettings.getLong("enableCustomTab", -1) == 1)
                .setAdMetadata(adSettings.getPubmaticConfig())
                .build();

            }

        }

        return null;
    }

    public static boolean isGooglePlayInstalled() {
        final PackageManager packageManager = TVApp.instance.getPackageManager();

        PackageInfo pinfo = null;
        try {
            // A missing Play Store package shows up as NameNotFoundException and gives false.
            pinfo = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_PROVIDERS);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        if (pinfo == null) {
            return false;
        }
        return true;
    }

    private static boolean isUntypedAd(final Uri uri) {

        // A null URI counts as typed.
        if (uri == null) return false;

        final String queryParameter = uri.getQueryParameter("adType");

        if (TextUtils.isEmpty(queryParameter)) {

            return true;
        } else {
            return false;
        }

    }

    public static String appendAdTagParams(String url, String videoId, String description_url) {
        // Null, empty and unparsable URLs are all returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        UrlBuilder urlBuilder = UrlBuilder.parse(url);
        if (urlBuilder == null) {
            return url;
        }

        UrlBuilder.Editor urlEditor = urlBuilder.toBuilder();

        // Existing values are removed before the new ones are set, so each of these keys ends up
        // with only the value set below.
        urlEditor.remove("vid");
        urlEditor.remove("description_url");

        urlEditor.remove("cust_params");
        urlEditor.remove("msid");

        if (videoId == null) {
            // A null id becomes "", so "vid" is always present.
            videoId = "";
        }
        urlEditor.set("vid", videoId);

        if (!TextUtils.isEmpty(description_url)) {
            urlEditor.set("description_url", description_url);
        }

        int kidsmode = AppInfo.isKidsMode() ? 1 : 0;

        // TV devices, or a launch in progress, also get device type, device source and
        // subscription flag.
        if (DeviceUtils.isTvDevice() || TVApp.isLaunching) {

            String device_type = AppInfo.getDeviceType();
            String device_source = AppInfo.getDeviceSource();
            int isSubscribed = AppInfo.isSubscribed() ? 1 : 0;

            // For example, kids mode on gives "sg=NA&vrsn=GP_<versionName>&kidsmode=1&..."
            // followed by the device fields. Locale.US keeps the number formatting the same on
            // every device.
            urlEditor.set("cust_params", String.format(Locale.US, "sg=%s&vrsn=%s&kidsmode=%s&tp_device_type=%s&tp_device_source=%s&tp_subscribe=%s", "NA", getAppVersionTag(TVApp.instance), kidsmode, device_type, device_source, isSubscribed));

        } else {
            urlEditor.set("cust_params", String.format(Locale.US, "sg=%s&vrsn=%s&kidsmode=%s", "NA", getAppVersionTag(TVApp.instance), kidsmode));
        }

        // "hl" is set only when the language string is non-empty.
        if (!TextUtils.isEmpty(LanguageUtil.readLanguagesString())) {
            urlEditor.set("hl", LanguageUtil.readLanguagesString());
        }

        // These two parameters are fixed constants, the same for every request.
        urlEditor.set("msid", "com.example.tvplayer");
        urlEditor.set("an", "SampleTvApp");

        UrlBuilder build = urlEditor.build();

        final String toString = build.toString();

        return toString;
    }
}
