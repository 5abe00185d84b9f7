/*
 * Singleton that lists and caches installed launcher apps and starts install and uninstall flows.
 * Launcher activities are queried from PackageManager and turned into LocalApp records, and the
 * non-system ones are kept in appMap keyed by package name. reloadAppCache rebuilds appMap in full
 * and removeApp trims it. Registered ResultCallback listeners receive a package name through
 * onSuccess after loadAppAsync and through onFailure after removeApp. Installs go through either a
 * system installer activity (installApk) or a PackageInstaller session (installPackage), and
 * uninstall opens the system delete screen.
 */
package app.pkg;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.cloud.web.market.LocalApp;
import com.sq.cloudui.pub.IOUtil;
import com.sq.cloudui.pub.thread.WorkExecutors;
import com.sq.cloudui.pub.thread.WorkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import app.core.AppHolder;
import app.web.ResultCallback;

import app.push.Logs;

public class AppManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls get the same
     * instance.
     */
    private static AppManager instance;
    /**
     * Holds ResultCallback objects. addListener rejects null but not duplicates, so a callback
     * added twice is notified twice.
     */
    private List listeners;
    //package as key 缓存
    private HashMap appMap = new HashMap();

    private AppManager() {
        this.listeners = new ArrayList();
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Label and icon come from the launcher activity, so they can differ from the
     * application-level label and icon used by getLocalApp.
     */
    private LocalApp buildLocalApp(Context context, PackageInfo pi, ResolveInfo reInfo) {
        LocalApp localApp = new LocalApp();

        localApp.setAppName( reInfo.loadLabel(context.getPackageManager()).toString());
        // The package name comes from the resolved activity, which is the same package that pi was
        // looked up with in queryLauncherApps.
        localApp.setPkgName( reInfo.activityInfo.packageName);
        localApp.setIcon( reInfo.loadIcon(context.getPackageManager()));
        localApp.setVersionName( pi.versionName);
        localApp.setVersionCode( pi.versionCode);

        return localApp;
    }

    private void notifyAppAdded(String packageName) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ResultCallback l = (ResultCallback) it.next();
            if (l != null) {
                l.onSuccess(packageName);
            }
        }
    }

    /**
     * Removal reuses the callback's failure method, so listeners tell a removal from an addition
     * only by which method fires.
     */
    private void notifyAppRemoved(String packageName) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ResultCallback l = (ResultCallback) it.next();
            if (l != null) {
                l.onFailure(packageName);
            }
        }
    }

    /**
     * Builds one LocalApp per launcher activity, so a package with two launcher activities appears
     * twice in the returned list. System apps are included only when containsSystem is true.
     */
    private List queryLauncherApps(Context context, boolean containsSystem) {
        List appList = new ArrayList();
        Intent launchIntent = new Intent("android.intent.action.MAIN", null);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveinfos = context.getPackageManager().queryIntentActivities(launchIntent, 0);
        for (int i = 0; i < resolveinfos.size(); i++) {
            ResolveInfo resolveinfo = resolveinfos.get(i);
            PackageInfo pi=null;
            try {
                String packageName= resolveinfo.activityInfo.packageName;
                 pi= context.getPackageManager().getPackageInfo(packageName,0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package uninstalled between the activity query and this lookup is skipped
                // instead of aborting the whole list.
                continue;
            }
            if (!isSystemApp(pi)) {
                LocalApp localApp = buildLocalApp(context, pi, resolveinfo);
                localApp.setSystemApp(false);
                appList.add(localApp);
            } else if (containsSystem) {
                LocalApp localApp = buildLocalApp(context, pi, resolveinfo);
                localApp.setSystemApp(true);
                appList.add(localApp);
            }
        }
        return appList;
    }

    /**
     * Tries a direct lookup first and stores a hit in appMap. That hit is stored even when it is a
     * system app or has no launcher activity, entries that reloadAppCache would leave out. On a
     * miss it rebuilds the whole cache and reads the package from it.
     */
    private synchronized LocalApp getOrLoadApp(String packageName) {
        LocalApp localApp = getLocalApp(packageName);
        if (localApp != null) {
            appMap.put(packageName, localApp);
        }
        if (localApp == null) {
            reloadAppCache();
            // After a rebuild only non-system launcher packages are present, so a package that is
            // still missing yields null.
            localApp = (LocalApp) appMap.get(packageName);
        }
        return localApp;
    }

    /**
     * The loaded app is ignored. Listeners get only the package name, even when loading returned
     * null.
     */
    private void onAppLoaded(final String packageName, final LocalApp app) {
        notifyAppAdded(packageName);
    }

    public void addListener(ResultCallback l) {
        if (l == null) {
            return;
        }
        this.listeners.add(l);
    }

    /**
     * Takes label and icon from the application entry, not a launcher activity, so the result can
     * differ from the cached entries built by queryLauncherApps. Returns null for an empty name or
     * an uninstalled package, and never reads or writes appMap.
     */
    public LocalApp getLocalApp(final String packageName) {
        LocalApp localApp = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            LocalApp app = new LocalApp();
             Application mContext = Utils.getApp();
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            PackageItemInfo itemInfo = pi.applicationInfo;
            app.setAppName( itemInfo.loadLabel(pm).toString());
            app.setIcon( itemInfo.loadIcon(pm));
            app.setPkgName( packageName);
            app.setSystemApp( isSystemApp(pi));
            app.setVersionCode( pi.versionCode);
            app.setVersionName( pi.versionName);
            localApp = app;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装 抛出异常
            Logs.debug("getLocalApp(", packageName, ")-> NameNotFoundException");
        }
        return localApp;
    }

    /**
     * When system apps are wanted, it queries afresh and bypasses appMap. Otherwise it returns a
     * new list of the cached values, reloading first when the cache is empty or useCache is false.
     * That list has no set order because it comes from a HashMap.
     */
    public synchronized List getLocalAppList(final boolean isContainsSystemApp, boolean useCache) {
        List<LocalApp> appList = null;
        if (isContainsSystemApp) {
            appList = queryLauncherApps(Utils.getApp(), true);
        } else {
            if (appMap.isEmpty() || !useCache) {
                reloadAppCache();
            }
            appList = new ArrayList(appMap.values());
        }
        Logs.debug("getLocalAppList(", Boolean.valueOf(isContainsSystemApp), ")->", getPackageNames(appList));
        return appList;
    }

    public List getPackageNames(List<LocalApp> appList) {
        List<String> pkgNameList = new ArrayList();
        if (appList != null && !appList.isEmpty()) {
            for (LocalApp app : appList) {
                pkgNameList.add(app.getPkgName());
            }
        }
        return pkgNameList;
    }

    public boolean isAppInstalled(final String packageName) {
        boolean isInstalled = false;
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES. Any package found counts as installed, and
            // NameNotFoundException leaves the result false.
            if (Utils.getApp().getPackageManager().getPackageInfo(packageName, 1) != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logs.debug(packageName, "isAppInstalled: " + isInstalled);
        return isInstalled;
    }

    public boolean isSystemApp(PackageInfo packageInfo) {
        // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so this is true for apps installed in the system
        // image.
        return (packageInfo.applicationInfo.flags & 1) > 0;
    }

    public boolean isPackageSystemApp(String packageName) {
        PackageInfo packageInfo = null;
        // Looks the package up through the application held by AppHolder, while the other lookups
        // here use Utils.getApp().
        Context context = AppHolder.SingletonHolder.instance.application;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An uninstalled package is reported as not a system app.
            return false;
        }
        return isSystemApp(packageInfo);
    }

    /**
     * Builds a full LocalApp through getLocalApp on every call, without the cache, and returns the
     * application-level icon.
     */
    public Drawable getAppIcon(final String packageName) {
        LocalApp app = getLocalApp(packageName);
        if (app == null) {
            return null;
        } else {
            return app.icon;
        }
    }

    /**
     * Runs getOrLoadApp on the io executor and passes its result to onAppLoaded through
     * WorkUtil.Work's consumer.
     */
    public void loadAppAsync(final String packageName) {
        Executor pool = WorkExecutors.io();
        new WorkUtil.Work(pool, new Supplier() {
            @Override
            public final Object get() {
                return AppManager.this.getOrLoadApp(packageName);
            }
        }).exec(new Consumer() {
            @Override
            public final void accept(Object app) {
                AppManager.this.onAppLoaded(packageName, (LocalApp) app);
            }
        });
    }
   /**
    * Only the map update holds the manager's monitor, so callbacks run without it. Listeners are
    * notified even when the package was not cached.
    */
   public void removeApp(String pkgName){
        synchronized (this) {
            this.appMap.remove(pkgName);
        }
        this.notifyAppRemoved(pkgName);
   }

    /**
     * The query runs before the clear. Because this method is synchronized, the other synchronized
     * readers never see the empty map in between. When one package has two launcher activities,
     * the later entry overwrites the earlier one.
     */
    public synchronized void reloadAppCache() {
        List<LocalApp> appList = queryLauncherApps( Utils.getApp(), false);
        appMap.clear();
        for (int i = 0; i < appList.size(); i ++) {
            appMap.put(appList.get(i).getPkgName(), appList.get(i));
        }
    }

    public void removeListener(ResultCallback l) {
        if (l == null) {
            return;
        }
        this.listeners.remove(l);
    }

    //下载的安装文件，
    //context 调用此方法的 Context 对象
    //apkFilePath  APP在本地位置
    public void installApk(Context context, String apkFilePath) {
        // Takes one of three paths. From API 26 without install permission, it opens the
        // unknown-sources settings page and installs nothing, so the caller must call again once
        // the user grants permission. With permission, or on API 24 and 25, it opens the installer
        // on a FileProvider content URI. Below API 24 it passes a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0 候的安装方式
            Uri uri;
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先判断手机是否有安装未知来源应用的权限
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    //打开设置页，让用户手动开启
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    //有了权限，具体的安装逻辑
                    uri = FileProvider.getUriForFile(context, Utils.getApp().getPackageName() + ".fileprovider", new File(apkFilePath));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Read permission lets the installer open the content URI, which belongs to
                    // this app's provider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }

            } else {
                //有了权限，具体的安装逻辑
                uri = FileProvider.getUriForFile(context, Utils.getApp().getPackageName() + ".fileprovider", new File(apkFilePath));
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }

            // FLAG_ACTIVITY_NEW_TASK, set on every path, lets a non-activity context start the
            // screen.
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogUtils.e(intent);
        }
    }

    /**
     * Streams the APK into a new PackageInstaller session as a single entry and commits it, and
     * the result broadcast is addressed to this app as PACKAGE_ADDED. The input stream and the
     * session are closed on every path. On an I/O or runtime failure, the session is abandoned and
     * the error is rethrown.
     */
    public void installPackage(Context context, InputStream apkInputStream) throws IOException {
        Logs.debug(" installPackage  == " );
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller.Session session = null;
        OutputStream packageOutputStream = null;
        try {
            // The session holds only this one entry, so any unique name serves.
            String name = UUID.randomUUID().toString();
            int sessionId = packageInstaller.createSession(sessionParams);
            session = packageInstaller.openSession(sessionId);
            // Offset 0 with length -1 means the total size is not declared in advance.
            packageOutputStream = session.openWrite(name, 0, -1);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = apkInputStream.read(buffer)) != -1) {
                packageOutputStream.write(buffer, 0, length);
            }
            // fsync forces the written bytes to storage before the stream is closed and the
            // session committed.
            session.fsync(packageOutputStream);
            packageOutputStream.close();
            packageOutputStream = null;

            Intent intent = new Intent("android.intent.action.PACKAGE_ADDED");
            intent.setPackage(context.getPackageName());
            // Using sessionId as the request code gives each session its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not replace another pending install's intent. FLAG_MUTABLE
            // lets the installer add its status extras to the broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // commit returns at once, and the install outcome arrives later through the broadcast.
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException | RuntimeException e) {
            if (packageOutputStream != null) {
                try {
                    packageOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (session != null) {
                session.abandon();
            }
            throw e;
        } finally {
            // Runs after commit on success and after abandon on failure, closing the session and
            // the caller's input stream either way.
            IOUtil.closeQuietly(session, apkInputStream);
        }
    }

    public void installPackageFromPath(Context context, String apkFilePath) throws IOException {
        // installPackage closes this stream. A missing file throws FileNotFoundException before
        // any session is created.
        installPackage(context, new FileInputStream(apkFilePath));
    }


    //打开系统卸载界面
    public void uninstallPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        // EXTRA_RETURN_RESULT asks the delete screen to report a result, but startActivity
        // delivers none back to this caller.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
