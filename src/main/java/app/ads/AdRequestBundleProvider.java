/*
 * Provides the parameter Bundle for ad requests. It holds the language ("lang"), the kids mode
 * flag ("kidsmode") and the Base64-encoded advertising id ("uol"), merged into a cached per-URL
 * bundle when one exists. The constructor registers for preference changes and fetches the
 * advertising id on an IO thread, and a main-thread post then adds the id to the base bundle if
 * that bundle already exists. A change to "kids_mode" rewrites the flag in the base bundle and
 * sets a new DefaultAdParams on the banner panel service.
 */
package app.ads;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torvonex.videoplayer.tv.TVApp;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.core2.PanelLoader;

import app.navigation2.PanelNative;

import app.util3.AppInfo;

import provider.BundleProvider;

public class AdRequestBundleProvider implements BundleProvider, SharedPreferences.OnSharedPreferenceChangeListener {
  public static volatile boolean ready = false;
  /**
   * Base64 encoded GADID
   */
  private static String encodedAdvertisingId;
  /**
   * Static and shared by all instances, keyed by ad URL.
   */
  private static Map<String, Bundle> bundleCache = new ConcurrentHashMap<>();
  public Bundle baseBundle = null;

  public AdRequestBundleProvider() {
    AppInfo.getSharedPreferences(TVApp.instance).registerOnSharedPreferenceChangeListener(this);
    // The fetch runs on an IO executor because AdvertisingIdClient.getAdvertisingIdInfo blocks and
    // cannot be called on the main thread.
    ThreadPools.getIoExecutor().execute(() -> fetchAdvertisingId());
  }

  public static String getAdvertisingId() {
    // Both an unset or empty id and a decode failure give "" instead of null.
    if (!TextUtils.isEmpty(encodedAdvertisingId)) {
      try {
        String advertisingId = new String(Base64.decode(encodedAdvertisingId, Base64.DEFAULT), "UTF-8");
        return advertisingId;
      } catch (Exception e) {
        return "";
      }
    } else {
      return "";
    }
  }

  private void fetchAdvertisingId() {
    try {
      AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(TVApp.getAppContext());
      String advertisingId = adIdInfo.getId();
      encodedAdvertisingId = Base64.encodeToString(advertisingId.getBytes("UTF-8"), Base64.DEFAULT);
    } catch (Exception e) {
      // Any failure, including a null id from the client, stores "". putAdvertisingId then leaves
      // the "uol" key out.
      encodedAdvertisingId = "";
    }

    // The id is added here on the main thread if the bundle already exists by then; otherwise
    // createBaseBundle adds it.
    new Handler(Looper.getMainLooper()).post(() -> {
      if (baseBundle != null) {
        putAdvertisingId(baseBundle);
      }
    });
  }

  private String getLanguage() {
    Locale locale = Locale.getDefault();
    if (locale == null) {
      // "NA" is used both for a missing locale and for an empty language code.
      return "NA";
    }
    String language = locale.getLanguage();
    if (TextUtils.isEmpty(language)) {
      language = "NA";
    }
    return language;
  }

  private PanelNative getRequestService() {
    // Builds the path ott/singleNative/banner/default for the panel lookup.
    Uri serviceUri = AdUris.BANNER_URI.buildUpon()
        .appendPath("default")
        .build();
    return PanelLoader.load(serviceUri);
  }

  private void putAdvertisingId(Bundle bundle) {
    // When there is no id, the key is left out rather than stored as an empty string.
    if (!TextUtils.isEmpty(encodedAdvertisingId)) {
      bundle.putString("uol", encodedAdvertisingId);
    }
  }

  private void putKidsMode(Bundle bundle) {
    if (AppInfo.isKidsMode()) {
      // The flag is stored as the string "1" or "0", not as an integer.
      bundle.putString("kidsmode", String.valueOf(1));
    } else {
      bundle.putString("kidsmode", String.valueOf(0));
    }
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public Bundle getBundle(String adUrl) {
    if (baseBundle == null) {
      baseBundle = createBaseBundle();
    }

    Bundle bundle = bundleCache.get(adUrl);
    if (bundle != null) {
      // For example, a cached bundle {"x", "lang"="en"} merged with a base bundle whose "lang" is
      // "fr" ends up with "lang"="fr" and keeps "x".
      bundle.putAll(baseBundle); //we need to update the entire bundle, otherwise lang & kidsmode will be missing from the bundle which takes precedence over baseBundle
      return bundle;
    } else {
      // The shared baseBundle itself is returned, so a caller that changes it changes what every
      // later call returns.
      return baseBundle;
    }
  }

  public Bundle createBaseBundle() {
    // Creates the bundle only once. Later calls return the existing bundle unchanged, so its
    // language is fixed at creation.
    if (baseBundle == null) {
      baseBundle = new Bundle();
      baseBundle.putString("lang", getLanguage());
      putKidsMode(baseBundle);
      putAdvertisingId(baseBundle);
    }

    return baseBundle;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The key is matched without regard to case, and all other preference keys are ignored.
    if ("kids_mode".equalsIgnoreCase(key)) {
      // createBaseBundle makes sure the bundle exists before the flag is overwritten.
      putKidsMode(createBaseBundle());
      PanelNative requestService = getRequestService();
      if (requestService != null) {
        requestService.setAdConfig(new DefaultAdParams());
      }
    }
  }
}
