/*
 * Serializable group of public fields: package version info, a document array of the type
 * DocumentManager.setNewestDocumentBeanList takes, a function list and UI settings, with uiConfig
 * kept as an unparsed JSON tree.
 */
package com.sq.cloudui.app.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class AppInitBean implements Serializable{
    public String jpushAppKey;
    public AppVersionBean apkVersionInfo;
    public boolean refreshUserToken;
    public JsonElement uiConfig;
    public AppDocumentBean[] documentList;
    public boolean enableBlackWhiteMode;
    public AppFuncListBean applicationFunction;

    public Object mediaCapturingSDKType;
    public List<JsonObject> discoverPageLanguageList;
    public long profileVersion;
}
