/*
 * Answers static questions about the device, the build and the running app: screen size class,
 * tablet and TV detection, maker and brand checks, a text listing of decoder capabilities, parsed
 * CPU info, version code and starting other apps. The no-argument TV and history queries, and
 * getAppResources, fetch the application context through getAppContext, so they depend on
 * AppContextHolder being filled before they run. The TV checks form a chain: every alias ends in
 * isTvDevice(Context), and the support, partner and watch-history answers combine it with the
 * manufacturer checks, so changing one detection changes all of its callers. Several feature
 * answers are fixed constants, and the class keeps one mutable static flag.
 */
package app.util3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.WindowManager;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;

import app.media.info.AppContextHolder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class DeviceUtils {

    /**
     * Goes through getAppContext, so it throws under the same condition that method documents.
     */
    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static Context getAppContext() {
        // Requires the application context to be published in AppContextHolder already; calling
        // this while it is null throws NullPointerException.
        return AppContextHolder.getAppContext().getApplicationContext();
    }

    /**
     * Masking with SCREENLAYOUT_SIZE_MASK drops the other layout bits (long/notlong, layout
     * direction, round) that share the screenLayout field, so a normal-sized, long screen still
     * matches the NORMAL case. SCREENLAYOUT_SIZE_UNDEFINED and any size value added later fall to
     * "Unknown".
     */
    public static String getScreenSizeName(Configuration config) {
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "Small";

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "Normal";

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "Large";

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "X Large";

            default:
                return "Unknown";
        }
    }

    /**
     * Parses "key : value" lines into a map whose keys are sorted and compared ignoring case, so
     * "Hardware" and "hardware" reach the same entry. When a key repeats, as with per-core blocks
     * that each start with "processor", each put replaces the earlier value and the last line
     * wins. IOException from opening or reading propagates, and try-with-resources closes the
     * reader on both paths.
     */
    public static Map<String, String> readCpuInfo() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            Map<String, String> cpuInfo = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            while ((line = reader.readLine()) != null) {
                int i = line.indexOf(':');
                // Lines with no colon, and lines whose colon is the first character, are skipped,
                // which also drops the blank lines between blocks. Example: "model name\t: ARMv8"
                // gives key "model name" and value "ARMv8", while "flags\t:" stores an empty
                // value.
                if (i > 0) {
                    String key = line.substring(0, i).trim();
                    String value = line.substring(i + 1).trim();
                    if (key != null && value != null)
                        cpuInfo.put(key, value);
                }
            }
            return cpuInfo;
        }
    }

    /**
     * Catches every Throwable, logs it and returns null, so callers must check for null, both here
     * and when the name is unknown to the platform.
     */
    public static Object getSystemServiceSafe(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Throwable err) {
            Log.e("MX.LogCollector", "", err);
            return null;
        }
    }

    /**
     * Reads the display's real size in physical pixels, including areas covered by system bars,
     * then converts the shorter side to dp as px * 160 / densityDpi. Multiplying first keeps the
     * integer division from losing precision early. Example: 1200x1920 at 320 dpi gives 1200 * 160
     * / 320 = 600, which counts as a tablet, while 1080 px at 480 dpi gives 360 and does not.
     */
    public static boolean isTablet(Context context, Resources res) {
        Point size = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getRealSize(size);
        return Math.min(size.x, size.y) * DisplayMetrics.DENSITY_DEFAULT / res.getConfiguration().densityDpi >= 600;
    }

    @SuppressWarnings("deprecation")
    public static String describeCodecs() {
        StringBuilder msg = new StringBuilder();

        // Uses the deprecated index-based MediaCodecList API and lists only decoders. Each
        // supported MIME type gets a "name -> type" line. Only AVC, HEVC and VP9 add indented
        // profile/level lines below it, and the inner switch has no default, so other types get
        // the header line alone.
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder())
                continue;

            String name = info.getName();
            for (String type : info.getSupportedTypes()) {
                msg.append(name).append(" -> ").append(type).append('\n');

                // The try sits inside the per-type loop, so a failure reading one type's
                // capabilities is logged and the loop moves on to the next type and codec instead
                // of ending the whole listing.
                try {
                    switch (type) {
                        case MediaFormat.MIMETYPE_VIDEO_AVC:
                            for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                                String slev, sprof;
                                switch (level.profile) {
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                                        sprof = "Baseline";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline:
                                        sprof = "ConstrainedBaseline";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh:
                                        sprof = "ConstrainedHigh";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                                        sprof = "Extended";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                                        sprof = "High";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                                        sprof = "High10";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                                        sprof = "High422";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                                        sprof = "High444";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                                        sprof = "Main";
                                        break;
                                    default:
                                        // Profiles with no case here are shown by their numeric
                                        // value, so newer platform constants still appear in the
                                        // output rather than being dropped.
                                        sprof = "Unknown profile(" + level.profile + ')';
                                }
                                switch (level.level) {
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                                        slev = "1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                                        slev = "1b";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                                        slev = "1.1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                                        slev = "1.2";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                                        slev = "1.3";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                                        slev = "2";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                                        slev = "2.1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                                        slev = "2.2";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                                        slev = "3";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                                        slev = "3.1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                                        slev = "3.2";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                                        slev = "4";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                                        slev = "4.1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                                        slev = "4.2";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                                        slev = "5";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                                        slev = "5.1";
                                        break;
                                    case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                                        slev = "5.2";
                                        break;
                                    default:
                                        slev = "Unknown level(" + level.level + ')';
                                }
                                msg.append('\t').append(type).append(" ~> ").append(sprof).append("@L").append(slev).append('\n');
                            }
                            break;

                        case MediaFormat.MIMETYPE_VIDEO_HEVC:
                            for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                                String slev, sprof;
                                switch (level.profile) {
                                    // HEVC uses its own profile and level constant families. The
                                    // AVC names cannot be reused, because values in the separate
                                    // families may overlap.
                                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain: sprof = "Main"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10: sprof = "Main10"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMainStill: sprof = "MainStill"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10: sprof = "Main10HDR10"; break;
                                    default: sprof = "Unknown(" + level.profile + ')'; break;
                                }
                                switch (level.level) {
                                    // The level constants carry the tier as well, so each label
                                    // names both tier and level.
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1: slev = "MainTier_L1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel1: slev = "HighTier_L1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel2: slev = "MainTier_L2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel2: slev = "HighTier_L2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel21: slev = "MainTier_L2.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel21: slev = "HighTier_L2.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel3: slev = "MainTier_L3"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel3: slev = "HighTier_L3"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31: slev = "MainTier_L3.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel31: slev = "HighTier_L3.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4: slev = "MainTier_L4"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel4: slev = "HighTier_L4"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41: slev = "MainTier_L4.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel41: slev = "HighTier_L4.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel5: slev = "MainTier_L5"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel5: slev = "HighTier_L5"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51: slev = "MainTier_L5.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51: slev = "HighTier_L5.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel52: slev = "MainTier_L5.2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel52: slev = "HighTier_L5.2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel6: slev = "MainTier_L6"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel6: slev = "HighTier_L6"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel61: slev = "MainTier_L6.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel61: slev = "HighTier_L6.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel62: slev = "MainTier_L6.2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel62: slev = "HighTier_L6.2"; break;
                                    default: slev = "Unknown(" + level.level + ')'; break;
                                }
                                msg.append('\t').append(type).append(" ~> ").append(sprof).append('@').append(slev).append('\n');
                            }
                            break;

                        case MediaFormat.MIMETYPE_VIDEO_VP9:
                            for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                                String slev, sprof;
                                switch (level.profile) {
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile0: sprof = "Profile0"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile1: sprof = "Profile1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile2: sprof = "Profile2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile3: sprof = "Profile3"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR: sprof = "Profile2HDR"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Profile3HDR: sprof = "Profile3HDR"; break;
                                    default: sprof = "Unknown(" + level.profile + ')'; break;
                                }
                                switch (level.level) {
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level1: slev = "1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level11: slev = "1.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level2: slev = "2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level21: slev = "2.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level3: slev = "3"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level31: slev = "3.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level4: slev = "4"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level41: slev = "4.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level5: slev = "5"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level51: slev = "5.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level52: slev = "5.2"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level6: slev = "6"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level61: slev = "6.1"; break;
                                    case MediaCodecInfo.CodecProfileLevel.VP9Level62: slev = "6.2"; break;
                                    default: slev = "Unknown(" + level.level + ')'; break;
                                }
                                msg.append('\t').append(type).append(" ~> ").append(sprof).append("@L").append(slev).append('\n');
                            }
                    }
                } catch (Throwable err) {
                    Log.w("MX.LogCollector", "Thrown while reading codec compatibilities for `" + type + "`", err);
                }
            }
        }

        return msg.toString();
    }

    /** Set when kids-mode settings change, so the home screen reloads its tabs. */
    public static boolean refreshNeeded;

    /** A television: the UI mode is television or the device has the leanback feature. */
    public static boolean isTvDevice(Context context) {
        // Either signal is enough. The UI mode manager lookup is null-checked, so a missing
        // service falls through to the leanback feature test.
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Uses the application context, so it needs AppContextHolder to be filled first.
     */
    public static boolean isTvDevice() {
        return isTvDevice(getAppContext());
    }

    /**
     * isTv and isTelevision, with and without a context, are aliases that all end in
     * isTvDevice(Context), so they always agree.
     */
    public static boolean isTv() {
        return isTvDevice();
    }

    public static boolean isTv(Context context) {
        return isTvDevice(context);
    }

    public static boolean isTelevision() {
        return isTvDevice();
    }

    public static boolean isTelevision(Context context) {
        return isTvDevice(context);
    }

    /**
     * True for TV devices except those whose manufacturer string matches the isAmazonDevice check,
     * which fixes the TV subset that supportsWatchHistory accepts.
     */
    public static boolean isAndroidTv(Context context) {
        return isTvDevice(context) && !isAmazonDevice(context);
    }

    /**
     * The context is unused and only Build.MANUFACTURER is compared, ignoring case. Putting the
     * literal first makes a null manufacturer give false instead of throwing.
     */
    public static boolean isAmazonDevice(Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A Sky set-top box, by its maker or brand. */
    public static boolean isSkyBox() {
        // Matching either Build.MANUFACTURER or Build.BRAND, ignoring case, catches devices that
        // report the name in only one of the two fields.
        return "sky".equalsIgnoreCase(Build.MANUFACTURER) || "sky".equalsIgnoreCase(Build.BRAND);
    }

    /** Devices whose store rules forbid payments outside it (Amazon's). */
    public static boolean isRestrictedDevice(Context context) {
        return isAmazonDevice(context);
    }

    /**
     * Support means TV only: a phone or tablet without leanback or the television UI mode returns
     * false.
     */
    public static boolean isSupportedDevice(Context context) {
        return isTvDevice(context);
    }

    /**
     * Every model passes except those matched by isSkyBox, which is also the condition that
     * isOperatorBuild reports.
     */
    public static boolean isSupportedModel() {
        return !isSkyBox();
    }

    /** The mock (demo) mode of partner launches; this build has none. */
    public static boolean isMockMode() {
        return false;
    }

    /**
     * Constant true that ignores the context, so hasAdsEnabled is always true and isDfpEnabled
     * reduces to the negated manufacturer check.
     */
    public static boolean isAdsEnabled(Context context) {
        return true;
    }

    public static boolean hasAdsEnabled(Context context) {
        return isAdsEnabled(context);
    }

    /** Ad Manager (DFP) ads need Google Play services, which Amazon devices lack. */
    public static boolean isDfpEnabled(Context context) {
        return isAdsEnabled(context) && !isAmazonDevice(context);
    }

    /**
     * This method and the next two return fixed true values with no device check.
     */
    public static boolean exitsPlayerOnBack() {
        return true;
    }

    public static boolean shouldHandleBack() {
        return true;
    }

    public static boolean supportsDeepLink() {
        return true;
    }

    /** Android TV's Watch Next row (API 26+). */
    public static boolean supportsWatchHistory() {
        // The SDK test runs first, and && short-circuits, so on releases before API 26
        // getAppContext is never called and its precondition does not apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isAndroidTv(getAppContext());
    }

    /** Amazon's launcher keeps its own recents. */
    public static boolean supportsLauncherHistory() {
        // isAmazonDevice ignores its argument, but getAppContext is still evaluated first, so this
        // call needs AppContextHolder to be filled.
        return isAmazonDevice(getAppContext());
    }

    /** Preinstalled in the system image. */
    public static boolean isBundledBuild(Context context) {
        // Tests the FLAG_SYSTEM bit of this app's own ApplicationInfo, so the answer describes how
        // the app was installed, not the device.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isLauncherBuild(Context context) {
        return isBundledBuild(context);
    }

    /**
     * Installed in the system image on a device that isTvDevice does not count as a TV.
     */
    public static boolean isPartnerBuild(Context context) {
        return isBundledBuild(context) && !isTvDevice(context);
    }

    public static boolean isOperatorBuild() {
        return isSkyBox();
    }

    /**
     * Uses the resources' DisplayMetrics, which follow the current configuration, so width and
     * height swap on rotation. Unlike the real size read in isTablet, this size can leave out
     * system bar areas.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** Starts the installed app with that package; false when it isn't installed. */
    public static boolean launchApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage returns null both when the package is absent and when it has
        // no launcher entry, and both cases return false.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Opens the URL in the given app; false when it isn't installed. */
    public static boolean openInPackage(Activity activity, String packageName, String url) {
        // setPackage limits resolution to that one app. Resolving before starting makes a missing
        // package, or one that cannot view the URI, return false instead of reaching startActivity
        // with no target. Uri.parse does not validate the string, so a malformed URL fails only at
        // resolution.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Sets only the status bar color. The bar becomes transparent only if the caller passes a
     * transparent color value.
     */
    public static void setTransparentStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }
}
