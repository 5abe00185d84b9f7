/*
 * Serializable wrapper for a function array and its latest-version string, carried by
 * AppInitBean.applicationFunction; the getter returns the stored array itself, not a copy.
 */
package com.sq.cloudui.app.bean;

import java.io.Serializable;

public class AppFuncListBean implements Serializable{
    private AppFunctionBean[] functionList;
    private String latestVersion;

    public AppFunctionBean[] getFunctionList() {
        return functionList;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setFunctionList(AppFunctionBean[] functionList) {
        this.functionList = functionList;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
