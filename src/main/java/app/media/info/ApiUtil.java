/*
 * Builds the flat name, value header array sent with the app's API requests and wraps
 * HttpClientUtil's GET and POST calls with it. Country, language, device, display, kids-mode,
 * token and partner values are gathered on each call to buildHeaders, apart from the Android ID,
 * which is cached. The result is logged with credential values masked. The GET wrappers report an
 * ApiException and then rethrow it, while the POST wrappers turn most failures into an empty
 * string. HttpClientUtil passes each response to handleServerTime, which feeds the server clock
 * into TimeProvider until it reports a sync.
 */
package app.media.info;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.subscription.groups.TimeProvider;
import app.util3.ApiException;
import app.util3.AppInfo;
import app.util3.DeviceUtils;
import device.DeviceInfoProvider;
import logging.Logger;
import okhttp3.Response;

public class ApiUtil {


    /**
     * The country picked in the settings' debug panel ("debugCountry") when one is stored, else the
     * default locale's, falling back to "US" when it has none, so X-Country always has a value.
     */
    private static String defaultCountry() {
        String debugCountry = AppInfo.getString("debugCountry");
        if (!TextUtils.isEmpty(debugCountry)) return debugCountry;
        String cnty = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(cnty) ? "US" : cnty;
    }

    /**
     * Same as buildHeaders(true): the authorization pair is added whenever a token is stored.
     */
    public static String[] headers() {

        return buildHeaders(true);
    }

    /**
     * Names sit at even indexes and each value at the following odd one. HttpClientUtil reads the
     * array in pairs and drops any pair whose value is empty, so the empty X-District pair never
     * reaches the request. withAuth controls only the authorization pair; the partner token
     * further down is added regardless.
     */
    public static String[] buildHeaders(boolean withAuth) {
        List<String> headers = new ArrayList<String>();
        headers.add("X-Country");
        headers.add(defaultCountry());

        headers.add("X-Lang");
        headers.add(defaultLanguage());

        headers.add("X-App-Version");
        headers.add(String.valueOf(103));

        headers.add("X-Client-Id");
        // AppContextHolder.setAppContext must have run before headers are built, since the display
        // metrics below are read from that context.
        headers.add(DeviceInfoProvider.getClientId(AppContextHolder.getAppContext()));

        headers.add("X-AV-Code");
        headers.add(String.valueOf(android.os.Build.VERSION.SDK_INT));

        headers.add("X-Prefer-Lang");
        headers.add(LanguageUtil.readLanguagesString());

        headers.add("X-Platform");
        headers.add("android");

        headers.add("X-Resolution");
        DisplayMetrics displayMetrics = AppContextHolder.getAppContext().getResources()
                .getDisplayMetrics();
        // Width by height in pixels, for example 1920x1080.
        headers.add(String.valueOf(displayMetrics.widthPixels) + "x"
                + String.valueOf(displayMetrics.heightPixels));

        headers.add("X-District");
        headers.add("");

        headers.add("X-packagename");
        headers.add("com.torvonex.videoplayer.television");

        headers.add("X-Scale");
        //这里提供1920x1080下的scale
        headers.add(String.valueOf(displayMetrics.widthPixels / 1920.0));

        headers.add("X-Version-Name");
        headers.add("1.15.9G");

        // The kids-mode pair is sent only while kids mode is enabled. The manufacturer, model and
        // brand pairs that follow are each skipped when Build reports that value empty.
        if (AppInfo.isKidsModeEnabled()) {
            headers.add("x-kids-mode");
            headers.add(AppInfo.getKidsMode());
        }

        String manufacture = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;

        if (!TextUtils.isEmpty(manufacture)) {
            headers.add("x-manufacturer");
            headers.add(manufacture);
        }

        if (!TextUtils.isEmpty(model)) {
            headers.add("x-model");
            headers.add(model);
        }

        if (!TextUtils.isEmpty(brand)) {
            headers.add("x-brand");
            headers.add(brand);
        }

        if (!TextUtils.isEmpty(AppUserManager.getToken()) && withAuth) {
            headers.add("authorization");
            headers.add(AppUserManager.getToken());
        }

        // The Android ID is read once and then served from androidIdCache.
        headers.add("x-an-id");
        headers.add(androidId());

        // Partner values are sent only on a TV device or while TVApp.isLaunching is set, and each
        // one only when it is non-empty.
        if (DeviceUtils.isTvDevice() || TVApp.isLaunching) {
            String tpToken = AppInfo.getTpToken();
            String tpDsn = AppInfo.getTpDsn();
            String tpDeviceType = AppInfo.getTpDeviceType();
            String tpSource = AppInfo.getTpSource();

            if (!TextUtils.isEmpty(tpToken)) {
                headers.add("x-tp_token");
                headers.add(tpToken);
            }

            if (!TextUtils.isEmpty(tpDsn)) {
                headers.add("x-tp_dsn");
                headers.add(tpDsn);
            }

            if (!TextUtils.isEmpty(tpDeviceType)) {
                headers.add("x-tp_deviceType");
                headers.add(tpDeviceType);
            }

            if (!TextUtils.isEmpty(tpSource)) {
                headers.add("x-tp_source");
                headers.add(tpSource);
            }

        }

        String[] results = new String[headers.size()];
        headers.toArray(results);
        // mask credentials before logging
        String[] loggedHeaders = results.clone();
        // Checking i + 1 against the length keeps the loop from reading past the end of the array.
        for (int i = 0; i + 1 < loggedHeaders.length; i += 2) {
            if ("authorization".equals(loggedHeaders[i]) || "x-tp_token".equals(loggedHeaders[i])) {
                loggedHeaders[i + 1] = "***";
            }
        }
        Logger.e("headers", loggedHeaders);
        return results;
    }

    /**
     * Only an ApiException is reported; every exception, reported or not, is rethrown unchanged to
     * the caller.
     */
    public static <T> T requestObject(String url, Class<T> cls) {
        try {
            return HttpClientUtil.getObject(url, cls, headers());
        } catch (Exception e) {
            if (e instanceof ApiException) {
                ((ApiException) e).report();
            }
            throw e;
        }
    }

    public static String getString(String url) {

        return getStringWithHeaders(url, true);
    }

    /**
     * Logs the failure, reports it when it is an ApiException, then rethrows it.
     */
    public static String getStringWithHeaders(String url, boolean withAuth) {
        try {
            return HttpClientUtil.getStringResult(url, buildHeaders(withAuth));
        } catch (Exception e) {
            Log.e("APIUtil", "an error occurred while communicating with the server", e);
            if (e instanceof ApiException) {
                ((ApiException) e).report();
            }
            throw e;
        }
    }

    /**
     * Null until androidId first runs; an empty result is looked up again on the next call.
     */
    private static String androidIdCache;

    private static String androidId() {
        if (TextUtils.isEmpty(androidIdCache)) {
            // Read through TVApp's content resolver rather than through AppContextHolder's
            // context.
            androidIdCache = Settings.Secure.getString(TVApp.getApp().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidIdCache;
    }

    private static String defaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Falls back to en when the default locale carries no language.
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    /**
     * Any Throwable, including the ServiceException that HttpClientUtil throws for a non-200
     * status, is printed and turned into an empty string. An empty response body gives the same
     * empty string.
     */
    public static String postString(String url, String json) {
        String response = "";
        try {
            return HttpClientUtil.postJson(url, json, headers());
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable th) {

            }
            return response;
        }
    }

    /**
     * Unlike postString, a ServiceException for a non-200 status is rethrown; any other failure
     * still yields an empty string.
     */
    public static String postStringWithHeaders(String url, String json, boolean withAuth) {
        String response = "";
        try {
            return HttpClientUtil.postJson(url, json, buildHeaders(withAuth));
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof ServiceException) {
                throw e;
            }
            return response;
        }
    }

    public static void handleServerTime(Response response) {
        // Once TimeProvider reports a sync, later responses skip the header lookup entirely.
        if (TimeProvider.isSynced()) {
            return;
        }
        String serverTime = response.header("x-server-ts");
        if (TextUtils.isEmpty(serverTime)) {
            return;
        }
        try {
            // A header that is not a valid long makes Long.valueOf throw NumberFormatException,
            // which is printed and ignored, so setServerTime is not called for this response.
            TimeProvider.setServerTime(Long.valueOf(serverTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
