/*
 * Keeps a key-value configuration in a JSONObject and stores the whole object as one JSON string
 * in LocalStorage under mTableKey. A subclass passes its key to the constructor and calls
 * loadFromLocal, which merges the stored object into memory. The opt accessors and put methods
 * delegate to JSONX and touch only the in-memory object. Nothing reaches storage until save writes
 * the full object back. Separate instances for the same key do not see each other's changes until
 * reload.
 */
package com.sq.cloudui.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.storage.LocalStorage;

import java.util.Iterator;

import org.json.JSONObject;

public class LocalConfig {
    /**
     * Storage key under which the entire object is saved; LocalEnvConfig, for example, uses
     * KEY_DEV_ENV_CONFIG.
     */
    protected final String mTableKey;
    /**
     * Created once and never replaced. Loading merges into it, so the reference returned by
     * getSourceData stays current across reloads.
     */
    protected final JSONObject mSourceData = new JSONObject();

    protected LocalConfig(String currTableKey) {
        mTableKey = currTableKey;
    }

    protected LocalConfig loadFromLocal() {
        try {
            // When nothing is stored, the default "{}" parses to an empty object. A parse failure
            // is printed and leaves the in-memory data unchanged.
            JSONObject oldData = new JSONObject(LocalStorage.getDefault().getString(mTableKey, "{}"));
            Iterator<String> keyIt = oldData.keys();
            String key;
            while (keyIt.hasNext()) {
                key = keyIt.next();
                // Stored keys overwrite in-memory ones, and keys present only in memory are kept.
                // For example, memory {a:1,b:2} merged with stored {a:5} becomes {a:5,b:2}.
                mSourceData.put(key, oldData.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same merge as loadFromLocal, so unsaved keys that are absent from storage survive a reload.
     */
    public LocalConfig reload() {
        return loadFromLocal();
    }

    /**
     * True when no key is held in memory, whether nothing was ever stored or every key was
     * removed.
     */
    public boolean isEmpty() {
        return mSourceData == null || mSourceData.length() == 0;
    }

    public Object opt(@Nullable String key) {
        return JSONX.opt(mSourceData, key);
    }

    public boolean optBoolean(String key) {
        return JSONX.optBoolean(mSourceData, key);
    }
    public boolean optBoolean(String key, boolean defaultValue) {
        return JSONX.optBoolean(mSourceData, key, defaultValue);
    }

    public double optDouble(@Nullable String key) {
        return JSONX.optDouble(mSourceData, key);
    }

    public int optInt(@Nullable String key) {
        return JSONX.optInt(mSourceData, key);
    }
    public int optInt(@Nullable String key, int defaultValue) {
        return JSONX.optInt(mSourceData, key, defaultValue);
    }

    public long optLong(@Nullable String key, long defaultValue) {
        return JSONX.optLong(mSourceData, key, defaultValue);
    }
    public long optLong(@Nullable String key) {
        return JSONX.optLong(mSourceData, key);
    }

    public double optDouble(@Nullable String key, double defaultValue) {
        return JSONX.optDouble(mSourceData, key, defaultValue);
    }

    public String optString(@Nullable String key, @NonNull String defaultValue) {
        return JSONX.optString(mSourceData, key, defaultValue);
    }

    public String optString(@Nullable String key) {
        return JSONX.optString(mSourceData, key);
    }

    public JSONObject optJSONObject(@Nullable String key) {
        return JSONX.optJSONObject(mSourceData, key);
    }

    /**
     * The put, putOpt and remove methods change only memory; call save to persist them.
     */
    public void put(@NonNull String key, double newValue) {
        JSONX.put(mSourceData, key, newValue);
    }

    public void put(@NonNull String key, int newValue) {
        JSONX.put(mSourceData, key, newValue);
    }

    public void put(@NonNull String key, long newValue) {
        JSONX.put(mSourceData, key, newValue);
    }

    public void put(@NonNull String key, String newValue) {
        JSONX.put(mSourceData, key, newValue);
    }

    public void put(@NonNull String key, boolean newValue) {
        JSONX.put(mSourceData, key, newValue);
    }

    public void putOpt(@Nullable String key, @Nullable Object value) {
        JSONX.putOpt(mSourceData, key, value);
    }

    public Object remove(@Nullable String key){
        return JSONX.remove(mSourceData, key);
    }

    /**
     * 持久化保存配置内容
     *
     * @return true：保存成功；false：保存失败
     */
    public boolean save() {
        try {
            if (mSourceData == null) {
                return false;
            }
            // Writes the whole object as one JSON string under mTableKey and returns the result of
            // commit. Any exception yields false.
            return LocalStorage.getDefault().edit().putString(mTableKey, mSourceData.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getSourceDataJson(){
        return mSourceData==null?null:mSourceData.toString();
    }

    /**
     * Returns the live object rather than a copy. Changes made through it alter this config and
     * are included in the next save.
     */
    public JSONObject getSourceData(){
        return mSourceData;
    }
}
