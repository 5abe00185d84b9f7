/*
 * Stores one record of a user phone id and a title id as JSON in LocalStorage, under a key equal
 * to this class's full name. save serializes and stores the record, load reads and parses it back,
 * and clear removes the key. save and load log any exception and swallow it instead of throwing.
 */
package com.sq.cloudui.ui.telribex.bean;

import androidx.annotation.Keep;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.storage.LocalStorage;

@Keep
public class TelriBexRecordConfig {
    private static final String LOCAL_KEY_NAME = TelriBexRecordConfig.class.getName();
    private static final String TAG = TelriBexRecordConfig.class.getSimpleName();

    private String userPhoneId;
    private int titleId;

    public static void clear() {
        LocalStorage.getDefault().edit().remove(LOCAL_KEY_NAME).commit();
    }

    /**
     * When nothing is stored, the default "{}" is parsed. If reading or parsing throws, a warning
     * is logged and null is returned, so callers must handle null.
     */
    public static TelriBexRecordConfig load() {
        TelriBexRecordConfig telriBexRecordConfig = null;
        try {
            String userCacheConfig = LocalStorage.getDefault().getString(LOCAL_KEY_NAME, "{}");
            telriBexRecordConfig = JsonUtil.toBean(userCacheConfig, TelriBexRecordConfig.class);
        } catch (Exception e) {
            Log.w(TAG, e + "");
        }
        return telriBexRecordConfig;
    }

    public static void save(TelriBexRecordConfig telriBexRecordConfig) {
        try {
            String json = JsonUtil.toJson(telriBexRecordConfig);
            LocalStorage.getDefault().edit().putString(LOCAL_KEY_NAME, json).apply();
        } catch (Exception e) {
            Log.w(TAG, e + "");
        }
    }

    public TelriBexRecordConfig(String userPhoneId, int titleId) {
        this.userPhoneId = userPhoneId;
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getUserPhoneId() {
        return userPhoneId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setUserPhoneId(String userPhoneId) {
        this.userPhoneId = userPhoneId;
    }
}
