/*
 * Holds what AppManager knows of one installed app: label, package, icon, version name and code,
 * and whether it is a system app. Every field except icon is private behind a getter and a setter,
 * and icon is public with a setter but no getter.
 */
package com.cloud.web.market;

import android.graphics.drawable.Drawable;

/**
 * An installed app as AppManager lists it.
 */
public class LocalApp {
    private String appName;
    private String pkgName;
    /**
     * Set through setIcon or directly. WebApiHandler.toJson does not put it in the JSON it builds.
     */
    public Drawable icon;
    private String versionName;
    private int versionCode;
    private boolean systemApp;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
