/*
 * Small device helpers: a random hex id, a network check, and the private preferences file that
 * stores collection state.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public abstract class DeviceUtils {
    public static String randomUuid() {
        // Removing the dashes leaves the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns false without the INTERNET permission, without a connectivity service, or when
        // no active network reports itself available.
        if (hasPermission(context, android.Manifest.permission.INTERNET)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return (info != null && info.isAvailable());
            }
        }
        return false;
    }

    private static boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Checks this app's own package, so the result reflects what was granted to this app.
            return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static SharedPreferences getStatePreferences(Context context) {
        return context.getSharedPreferences("iflytek_collect_state", Context.MODE_PRIVATE);
    }
}
