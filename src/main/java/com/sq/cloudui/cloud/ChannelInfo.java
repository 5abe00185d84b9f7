/*
 * Holds a channel's parameters and converts them to and from JSON with JSONX helpers.
 * fromJson(String) parses text and passes the object to fromJson(JSONObject). That method copies
 * nine string keys into fields and keeps the whole object as the source, so keys without a field
 * stay reachable through getSource. toJson writes only those nine fields back, so extra source
 * keys are lost on a round trip.
 */
package com.sq.cloudui.cloud;

import com.sq.cloudui.pub.JSONX;

import org.json.JSONObject;

/**
 * 渠道参数
 */
public class ChannelInfo {
    private String name; //渠道名
    private String subChannel; //子渠道
    private String memId;
    private String serverToken;
    private String domainName;
    private String applicenseId;
    private String proId;
    private String topDomainName; //顶级域名
    private String regionCode; //区域code
    /**
     * Starts as an empty object, so getSource on an instance built directly returns that rather
     * than null. fromJson replaces it with the parsed object.
     */
    private JSONObject mSource = new JSONObject();

    /**
     * Returns null both for null input and for text that does not parse as a JSON object, printing
     * the exception's stack trace in the second case. Callers cannot tell the two cases apart.
     */
    public static ChannelInfo fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            return fromJson(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ChannelInfo fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ChannelInfo cp = new ChannelInfo();

        //渠道相关数据请在此添加，否则无法根据JSONObject生成
        cp.setName(JSONX.optString(jo, "name"));
        cp.setSubChannel(JSONX.optString(jo, "subChannel"));
        cp.setMemId(JSONX.optString(jo, "memId"));
        cp.setServerToken(JSONX.optString(jo, "serverToken"));
        cp.setDomainName(JSONX.optString(jo, "domainName"));
        cp.setApplicenseId(JSONX.optString(jo, "applicenseId"));
        cp.setProId(JSONX.optString(jo, "proId"));
        // topDomainName and regionCode have no getters or setters, so they are assigned directly
        // here and leave the object only through toJson.
        cp.topDomainName = JSONX.optString(jo, "topDomainName");
        cp.regionCode = JSONX.optString(jo, "regionCode");
        // Keeps the caller's object by reference, so later changes to it show through getSource.
        cp.mSource = jo;
        return cp;
    }

    /**
     * Writes the same nine keys that fromJson reads; a field added in one method must be added in
     * the other to survive a round trip.
     */
    public static String toJson(ChannelInfo ci) {
        if (ci == null) {
            return null;
        }

        JSONObject jo = new JSONObject();
        JSONX.put(jo, "name", ci.name);
        JSONX.put(jo, "subChannel", ci.subChannel);
        JSONX.put(jo, "memId", ci.memId);
        JSONX.put(jo, "serverToken", ci.serverToken);
        JSONX.put(jo, "domainName", ci.domainName);
        JSONX.put(jo, "applicenseId", ci.applicenseId);
        JSONX.put(jo, "proId", ci.proId);
        JSONX.put(jo, "topDomainName", ci.topDomainName);
        JSONX.put(jo, "regionCode", ci.regionCode);

        return jo.toString();
    }

    public String getApplicenseId() {
        return applicenseId;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMemId() {
        return memId;
    }

    public String getName() {
        return name;
    }

    public String getProId() {
        return proId;
    }

    public String getServerToken() {
        return serverToken;
    }

    /**
     * Returns the stored object itself, so edits by the caller change this instance's source.
     */
    public JSONObject getSource() {
        return mSource;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setApplicenseId(String applicenseId) {
        this.applicenseId = applicenseId;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }
}
