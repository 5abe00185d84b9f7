/*
 * Picks the activity that should open a web link. It asks the package manager for the default
 * handler of an http view intent. When there is none, or it is a system component, it scans all
 * handlers for two named browser packages and then tries those packages one at a time. Both
 * methods need AppHolder's application to be set.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

import app.push.Logs;

public abstract class BrowserResolver {
    public static ComponentName resolveDefaultBrowser() {
        ComponentName componentName = null;
        try {
            PackageManager packageManager = AppHolder.SingletonHolder.instance.application.getPackageManager();

            // An http URI with no host is enough to match any activity that handles web links.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            componentName = intent.resolveActivity(packageManager);
            Logs.debug("resolveDefaultBrowser", "componentName: ", componentName);
            // A handler in the "android" package is a system component rather than an app, so it
            // is treated as no default.
            if (componentName == null || "android".equals(componentName.getPackageName())) {
                Logs.debug("resolveDefaultBrowser", "try to find all browser apps");
                List<ResolveInfo> infoList;
                // From API 33 the flags are passed as a ResolveInfoFlags object, while older
                // versions take the int form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    infoList = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL));
                } else {
                    infoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                }
                if (infoList != null) {
                    Logs.debug("resolveDefaultBrowser", "infoList: ", infoList);
                    for (ResolveInfo info : infoList) {
                        String pkg = info.activityInfo.packageName;
                        // Takes the first handler from either named package, in the order the
                        // package manager listed them.
                        if ("com.android.browser".equals(pkg) || "com.android.chrome".equals(pkg)) {
                            componentName = new ComponentName(pkg, info.activityInfo.name);
                            break;
                        }
                    }
                }
            }
            if (componentName == null) {
                Logs.debug("resolveDefaultBrowser", "try to get com.android.browser or com.android.chrome");
                componentName = resolveFirstUserActivity(intent, "com.android.browser", "com.android.chrome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.debug("resolveDefaultBrowser", "componentName: ", componentName);
        return componentName;
    }

    /**
     * Tries each non-null package in order by pinning the intent to it, and returns the first
     * match outside the "android" package, or null. The caller's intent keeps the last package
     * set.
     */
    public static ComponentName resolveFirstUserActivity(Intent intent, String... pkgs) {
        PackageManager pm = AppHolder.SingletonHolder.instance.application.getPackageManager();

        ComponentName origin = null;
        for (String pkg : pkgs) {
            if (pkg != null) {
                intent.setPackage(pkg);
                origin = intent.resolveActivity(pm);
                if (origin == null) {
                    Logs.debug("resolveVailPkgUserActivity", "pkg: " + pkg, "componentName: null");
                } else {
                    if (!"android".equals(origin.getPackageName())) {
                        return origin;
                    }
                    Logs.debug("resolveVailPkgUserActivity", "pkg: " + pkg, "componentName: ", origin, "ignore , is android system");
                }
            }
        }
        return null;
    }
}
