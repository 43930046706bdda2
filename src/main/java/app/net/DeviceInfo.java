/*
 * Gathers client identity, device, app, network and advertising-id values into string maps that
 * HttpClient sends as request headers. init creates the one shared instance and registers it for
 * AdController focus changes. getCommonParams merges the AppConfig values with buildParams, which
 * reads locale, network and carrier codes on each call and copies the static deviceParams cache
 * that loadDeviceInfo fills. Advertising-id lookups and cache reloads run on the AppConfig
 * executor, so their results appear only in maps built afterwards.
 */
package app.net;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.ads5.StringSanitizer;

import ads.sdk.AdController;
import ads.BannerFocusListener;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import app.analytics2.EngagementTracker;

public class DeviceInfo implements BannerFocusListener {


  /**
   * Null until init runs, and HttpClient reads it for every request, so init must come first.
   */
  private static DeviceInfo instance;

  /**
   * Static cache that loadDeviceInfo fills and buildParams copies, both under the instance lock;
   * buildParams loads it directly only while it is empty.
   */
  private static HashMap<String, String> deviceParams = new HashMap<String, String>();
  private Application application;
  private AppConfig config;
  private String userAgent;
  public DeviceInfo(Application application, AppConfig config) {
    this.application = application;
    this.config = config;
    this.userAgent = readUserAgent();
  }

  /**
   * Drops null or empty keys and values, so an unset AppConfig value adds no entry.
   */
  private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }
    params.put(key, value);
  }

  /**
   * -1 until a lookup succeeds, then 1 when the user limits ad tracking, else 0.
   */
  private int limitAdTracking = -1;
  private String advertisingId;
  private boolean adIdFailed = false;

  public static DeviceInfo getInstance() {
    return instance;
  }

  /**
   * Null when http.agent is unset or reading it throws.
   */
  private String readUserAgent() {
    try {
      String ua = System.getProperty("http.agent");
      if (ua != null) {
        return StringSanitizer.sanitize(ua);
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Only the first call creates and registers the instance; later calls with other arguments
   * change nothing.
   */
  public static void init(Application application, AppConfig config) {
    if (instance == null) {
      synchronized (DeviceInfo.class) {
        if (instance == null) {
          instance = new DeviceInfo(application, config);
          AdController.getInstance().addFocusListener(instance);
        }
      }
    }
  }

  private void loadDeviceInfoSafe() {
    try {
      loadDeviceInfo(application);
    } catch (Exception e) {
    }
  }

  /**
   * Blocks on Play services, so it is only run on the executor; on failure both fields keep their
   * values and the error is logged.
   */
  private void fetchAdvertisingId() {
    try {
      Context context = AdController.getInstance().getApplication();
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      limitAdTracking = info.isLimitAdTrackingEnabled() ? 1 : 0;
      advertisingId = info.getId();
    } catch (Exception e) {
      Logger.error("GADTask", e, "advertiserId download fail ");
    }
  }



  /**
   * On a focus change while AdController has a current item, queues an advertising-id lookup and a
   * cache reload.
   */
  @Override
  public void onFocusChanged() {
    if (AdController.getInstance().getCurrent() != null) {
        setAdvertisingId(null);
        refreshParams();
    }
  }

  /**
   * Identity entries go in first, and buildParams values overwrite any matching keys. Then
   * limitAdTracking 1 removes advertisingId; otherwise a stored id fills a blank entry, and a
   * blank stored id adds failedAdId=true. For example, limitAdTracking 0 with no id yet sets
   * adIdFailed and sends failedAdId.
   */
  public Map<? extends String, ? extends String> getCommonParams() {
    Map<String, String> params = new HashMap<>();
    putIfNotEmpty(params, "clientId", config.getClientId());
    putIfNotEmpty(params, "clientToken", config.getClientToken());
    putIfNotEmpty(params, "platform", config.getPlatform());
    Context context = AdController.getInstance().getApplication();
    Map<String, String> deviceParams = buildParams(context);
    params.putAll(deviceParams);

    if (limitAdTracking == -1) {
      config.getExecutor().execute(()->fetchAdvertisingId());
    }

    if (limitAdTracking == 1) {
      adIdFailed = false;
      params.remove("advertisingId");

    } else {
      if (TextUtils.isEmpty(params.get("advertisingId")) && !TextUtils.isEmpty(advertisingId)) {
        adIdFailed = false;
        params.put("advertisingId", advertisingId);
      } else {
        if (limitAdTracking != 1 && TextUtils.isEmpty(advertisingId)) {
          adIdFailed = true;
          params.put("failedAdId", String.valueOf(true));
        }
      }
    }

    return params;
  }

  public String getAdvertisingId() {
    return advertisingId;
  }

  @SuppressLint("MissingPermission")
  public Map<String, String> buildParams(Context context) {
    String adId = "";
    try {
      if (TextUtils.isEmpty(getAdvertisingId())) {
        adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
      } else {
        adId = getAdvertisingId();
      }

      try {
        // Also queues another lookup on every call, even when an id is already stored.
        setAdvertisingId(adId);
      } catch (Exception e) {
        // 忽略
      }
    } catch (Exception e) {
      // 忽略
    }

    try {
      if (deviceParams.isEmpty()) {
        loadDeviceInfo(context);
      }
    } catch (Exception e) {
      // 忽略
    }

    Map<String, String> params = new HashMap<>();

    try {
      synchronized (this) {
        params.putAll(deviceParams);
      }
    } catch (Exception e) {

    }

    String local = "";
    try {
      Configuration config = context.getResources().getConfiguration();
      Locale locale = config.locale;
      local = locale.toString();
    } catch (Exception e) {

    }

    String netType = "";
    String netSubType = "";
    try {
      ConnectivityManager connManager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      netType = connManager.getActiveNetworkInfo().getTypeName();
      netSubType = connManager.getActiveNetworkInfo().getSubtypeName();
    } catch (Exception e) {

    }
    String mcc = "";
    String mnc = "";
    String mccMnc = "";//默认值
    try {
      mcc = context.getResources().getConfiguration().mcc + "";
      mnc = context.getResources().getConfiguration().mnc + "";
      // For example, mcc 310 and mnc 260 give mccMnc 310_260.
      mccMnc = context.getResources().getConfiguration().mcc + "_" + context.getResources().getConfiguration().mnc;
    } catch (Exception e) {

    }

    try {
      // Empty strings pass these null checks, so a failed lookup still sends its key with an empty
      // value.
      if (adId != null) {
        params.put("advertisingId", adId);
      }

      if (local != null) {
        params.put("locale", local);
      }

      if (netType != null) {
        params.put("networkType", netType);
      }

      if (netSubType != null) {
        params.put("networkSubType", netSubType);
      }

      if (mcc != null) {
        params.put("mcc", mcc);
      }

      if (mnc != null) {
        params.put("mnc", mnc);
      }
      if (mccMnc != null) {
        params.put("mccMnc", mccMnc);
      }

      // If the cache lacked versionName, reads it here and queues a cache reload for later calls.
      if (TextUtils.isEmpty(params.get("versionName"))) {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        params.put("versionName", pInfo.versionName);
        params.put("versionCode", String.valueOf(pInfo.versionCode));
        refreshParams();
      }

    } catch (Exception e) {
      //ignore
    }

    return params;
  }

  public String getUserAgent() {
    return userAgent;
  }

  /**
   * Synchronized on this instance; buildParams copies deviceParams under the same lock.
   */
  public synchronized void loadDeviceInfo(Context context) {
    String androidId = "";
    String versionName = "";
    String versionCode = "";
    String model = "";
    String androidVersion = "";
    // If this throws, the empty defaults are still written to the cache below.
    try {
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      model = StringSanitizer.sanitize(Build.MODEL);
      androidVersion = android.os.Build.VERSION.RELEASE;
    } catch (Exception e) {

    }

    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = String.valueOf(pInfo.versionCode);
      versionName = pInfo.versionName;
    } catch (Exception e) {

    }

    try {
      if (versionName != null) {
        deviceParams.put("versionName", versionName);
      }

      String installer = EngagementTracker.getInstallerPackage(context);
      deviceParams.put("installer", installer);

      if (androidId != null) {
        deviceParams.put("androidId", androidId);
      }

      if (versionCode != null) {
        deviceParams.put("versionCode", versionCode);
      }

      if (model != null) {
        deviceParams.put("model", model);
      }

      if (androidVersion != null) {
        deviceParams.put("androidVersion", androidVersion);
      }

    } catch (Exception e) {
      //ignore
    }
  }



  /**
   * Reloads the cache on the executor; any exception is swallowed.
   */
  public void refreshParams() {
    config.getExecutor().execute(() ->{ loadDeviceInfoSafe();});
  }

  /**
   * Only a non-empty id replaces the stored one, and the queued lookup may then overwrite it.
   */
  public void setAdvertisingId(String adId) {
    if (!TextUtils.isEmpty(adId)) {
      this.advertisingId = adId;
    }

    config.getExecutor().execute(() -> {fetchAdvertisingId();});
  }

  /**
   * Always false, so response body logging, the pretty-printed POST log and HttpLogger output stay
   * off.
   */
  public boolean isLogEnabled() {
    return false;
  }

}
