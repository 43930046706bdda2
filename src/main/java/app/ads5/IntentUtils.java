package app.ads5;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Intents for offer-ad app installs. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the package installer on a downloaded APK, readable through its content Uri. */
    public static Intent createInstallIntent(Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** True when the package is installed on this device. */
    public static boolean canResolve(String packageName, PackageManager packageManager) {
        if (packageName == null || packageManager == null) return false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
