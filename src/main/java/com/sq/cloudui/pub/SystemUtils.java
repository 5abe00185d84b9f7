/*
 * Wraps Android system services for app metadata, clipboard access, foreground checks,
 * installed-package listing and process termination. Each method asks the PackageManager,
 * ClipboardManager or ActivityManager of the given Context, or of the application context, and
 * keeps no state between calls. Most methods catch failures, print the stack trace and return a
 * fallback such as an empty string, zero, null, false or an empty list. Callers must therefore
 * check those values rather than catch exceptions.
 */
package com.sq.cloudui.pub;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.ui.telribex.bean.AppsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 系统工具类
 */

public final class SystemUtils {


    /**
     * Scales by display density and adds 0.5 before the int cast truncates, which rounds positive
     * input to the nearest pixel; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取app名称
     */
    public String getAppName(Context context, String packageName) {
        // Looks up another package's info and resolves its label through getAppNameInternal; a
        // missing package or any other exception ends in an empty string.
        CharSequence appName = null;
        try {
            PackageInfo mPackAgeInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (mPackAgeInfo != null && mPackAgeInfo.applicationInfo != null) {
                appName = getAppNameInternal(context, mPackAgeInfo.applicationInfo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(appName) ? "" : appName.toString();
    }

    public static String getAppVersionName(Context context, String packageName) {
        // Returns an empty string for an empty package name or an unknown package, but null when
        // the manager returns no info, so callers may see either value.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,
                    0);
            if (packInfo == null) {
                return null;
            }
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getAppVersionCode(Context context, String packageName) {
        // Stays 0 when the package is not found, so 0 also serves as the not-installed result;
        // this reads the int versionCode field.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,
                    0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null instead of throwing when the package is not installed.
        try {
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取app名称
     */
    public static String getAppName(Context context) {
        // Reads this app's own ApplicationInfo; any exception, or a null name, yields an empty
        // string.
        CharSequence appName = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = getAppNameInternal(context, applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName == null ? "" : appName.toString();
    }

    /**
     * 获取app名称
     */
    private static String getAppNameInternal(Context context, ApplicationInfo applicationInfo) {
        int descRes = applicationInfo.labelRes;
        // The label resource is resolved through ResUtil only when the info belongs to the calling
        // app, because a resource id only has meaning in its own package's resources. For other
        // packages, or when that lookup is empty, loadLabel from PackageManager supplies the name.
        CharSequence appName = descRes != 0 && context.getPackageName().equals(applicationInfo.packageName)
                ? ResUtil.getString(descRes) : null;
        if (TextUtils.isEmpty(appName)) {
            appName = applicationInfo.loadLabel(context.getPackageManager());
        }
        return TextUtils.isEmpty(appName) ? "" : appName.toString();
    }


    public static void applyAppName(TextView textView) {
        // Leaves the TextView's existing text when no name is found and swallows any error.
        try {
            String appName = getAppName(textView.getContext());
            if (!TextUtils.isEmpty(appName)) {
                textView.setText(appName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void applyAppIcon(View imageView) {
        try {
            // Uses the app's icon resource id: an ImageView gets it as its image and any other
            // View as its background, while a zero id leaves the view untouched.
            ApplicationInfo applicationInfo = imageView.getContext().getApplicationInfo();
            int descRes = applicationInfo.icon;
            if (descRes != 0) {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageResource(descRes);
                } else {
                    imageView.setBackgroundResource(descRes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void clearClipboardText(Context context) {
        // Clears by overwriting the primary clip with an empty plain-text clip; a missing service
        // or a failure while setting the clip is ignored.
        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager != null) {
            try {
                ClipData mClipData = ClipData.newPlainText(null, "");
                // 将ClipData内容放到系统剪贴板里。
                mClipboardManager.setPrimaryClip(mClipData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static CharSequence getClipboardTextTop(Context context) {
        // Returns the text of the first item of the primary clip, or an empty string when there is
        // no clip or it has no items; item.getText() can itself be null for clips holding a URI or
        // intent.
        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager != null && mClipboardManager.hasPrimaryClip()) {
            ClipData mClipData = mClipboardManager.getPrimaryClip();
            if (mClipData != null && mClipData.getItemCount() > 0) {
                ClipData.Item item = mClipData.getItemAt(0);
                return item.getText();
            }
        }
        return "";
    }

    public static void copyClipboard(Context context, String label, String content) {
        // Copies first, then shows a short toast made of the label followed by the localized
        // already-copied string; a Toast needs a thread with a Looper.
        copyClipboardSilent(context, label, content);
        Toast.makeText(context, label + ResUtil.getString(R.string.bp_toast_already_copy), Toast.LENGTH_SHORT).show();
    }

    public static void copyClipboardSilent(Context context, String label, String content) {
        // Unlike the other clipboard helpers, this neither checks the service for null nor catches
        // errors, so failures reach the caller.
        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.setPrimaryClip(ClipData.newPlainText(label, content));
    }

    public static void killApp() {

        // AnalysisDataUnionApi is told first because nothing after killProcess on the current
        // process gets to run.
        AnalysisDataUnionApi.getInstance().onKillProcess();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Finds the process whose name equals the package name. The result is true only when its
     * importance is exactly IMPORTANCE_FOREGROUND, so an app that is visible but not in focus
     * (importance VISIBLE) counts as not foreground. A missing entry also gives false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isActiveProcess = false;
        // App是否处于前台唤醒状态
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager
                .getRunningAppProcesses();
        // A null or empty process list, which the system may return, counts as not in the
        // foreground.
        if (runningAppProcessInfoList == null || runningAppProcessInfoList.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (Objects.equals(runningAppProcessInfo.processName, context.getPackageName())) {
                /*
                 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
                 * PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActiveProcess = true;
                } else {
                    isActiveProcess = false;
                }
                // Stops at the first matching process, so only that entry decides the result.
                break;
            }
        }
        return isActiveProcess;
    }

    /**
     * 判断该app是否在前台
     */
    public static boolean isAppInForeground() {
        // Runs the same check as the Context overload, but on the application context, and turns
        // any exception into false.
        try {
            Context context = SQApplication.getAppContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null || list.isEmpty()) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : list) {
                if (packageName.equals(process.processName)) {
                    /*
                     * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
                     * PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                     */
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    public static boolean isSystemApp(PackageInfo pInfo) {
        // Tests the FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP bits of the package's ApplicationInfo;
        // pInfo and its applicationInfo must be non-null.
        boolean isSysApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        boolean isSysUpd = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1;
        return isSysApp || isSysUpd;
    }

    public static AppsBean findInstalledApp(Context context, String pkgName) {
        // Scans all installed packages, skips those isSystemApp flags, and wraps the first whose
        // name equals pkgName. It returns null when nothing matches or when anything throws,
        // including the NullPointerException from a null pkgName.
        try {
            PackageManager manager = context.getPackageManager();
            // On Android 11 and later this list holds only the packages visible to this app under
            // the package-visibility rules.
            List<PackageInfo> packs = manager.getInstalledPackages(0);
            for (PackageInfo pack : packs) {
                if (isSystemApp(pack)) {
                    continue;
                }
                if (pkgName.equals(pack.packageName)) {
                    AppsBean bean = new AppsBean();
                    bean.packageInfo = pack;
                    return bean;
                }
            }
        } catch (Throwable ne) {
            ne.printStackTrace();
        }
        return null;

    }

    /**
     * 获取机器上所有安装的应用程序Package name
     */
    public static List<AppsBean> getInstalledAppsPkgList(Context context) {
        List<AppsBean> result = new ArrayList<>();
        // Each non-system package becomes an AppsBean holding only its PackageInfo; if the query
        // throws, whatever was gathered so far is returned rather than null.
        try {
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> packs = manager.getInstalledPackages(0);
            for (PackageInfo pack : packs) {
                if (isSystemApp(pack)) {
                    continue;
                }
                AppsBean bean = new AppsBean();
                bean.packageInfo = pack;
                result.add(bean);
            }
        } catch (Throwable ne) {
            ne.printStackTrace();
        }

        return result;
    }

    public static boolean isDebugApp(Context context) {
        try {
            // Checks the FLAG_DEBUGGABLE bit of this app's own flags; the not-found branch only
            // returns false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) !=0;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
