package app.util;

import android.os.Build;

public abstract class SdkVersions {
    /**
     * PackageManager.isInstantApp() exists from API 26 (O).
     */
    public static boolean hasInstantAppApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * AppOpsManager.checkPackage exists from API 19 (KITKAT).
     */
    public static boolean hasCheckPackageApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
