/*
 * Keeps a static in-memory map from a connection key of the form ip;port;boxId to a userId, backed
 * by SharedPreferences as a JSON array under the v2 key. init must run first: it opens the
 * preferences and, when the old or v1 keys hold data, clears the license cache and deletes those
 * keys. It then loads the v2 JSON into the map. addUserPhoneInfo keeps one key per userId and
 * saves at once, and exit saves again. The lookup methods scan the map by value and split ip, port
 * or boxId out of the matching key.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpUtils {

    private static final String TAG = "spUtils";
    /**
     * Opened once by getSharedPreferences and reused; it stays null until init runs, and until
     * then clearUserPhoneCache and saveToSpData skip writing.
     */
    private static SharedPreferences mSharedPreferences;

    private static final String KV_USER_PHONE_ID = "userPhoneId";
    private static final String KV_USER_PHONE_ADDRESS = "address";
    /**
     * Separator used to join ip, port and boxId into a map key; readLocalData and the getters
     * split on a literal ';' rather than on this constant.
     */
    private static final String CHAR_SPILT=";";


    /**
     * 字段：用来区分是否为老版本的存映射方式
     */
    private static String KEY_SP_NAME_OLD = "user_phone_info";
    /**
     * Checked in init like the old-format key: any non-empty value under it clears the whole
     * license cache and the key is removed, with no migration of its entries.
     */
    private static String KEY_SP_NAME_v1 = "user_phone_info_v1";
    /**
     * v2:将原来User作为key，address作为value，修改为address作为key，User作为value存储。
     */
    private static String KEY_SP_NAME_V2 = "user_phone_info_v2";


    /**
     * 作为本地缓存
     */
    private static Map<String, String> sUserPhoneInfoMap = new HashMap<>();

        /**
         * Stores an empty string under the v2 key rather than removing it, so the next init finds
         * nothing to load.
         */
        public static void clearUserPhoneCache() {
        sUserPhoneInfoMap.clear();
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(KEY_SP_NAME_V2, "").commit();
        }
        Log.info(TAG,"clearUserPhoneCache");
    }

    public static String decodeString(byte[] bytes){
        return Tools.testString(bytes);
    }
    /**
     * With an empty map saveToSpData returns early, so whatever is stored stays as it was.
     */
    public static void exit(){
        Log.info(TAG," exit");
        saveToSpData();

    }
    public static Bundle getCacheBundle(String key){
        return PlayerLicenseCache.getInstance().getBundleFromCache(key);
    }
    /**
     * The preferences file is named after the app's package and opened in private mode; a failure
     * is only printed, which leaves the field null.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        try {
            if (mSharedPreferences == null) {
                mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSharedPreferences;

    }

    /**
     * Returns the static field itself, so changes made by the caller show up in every lookup and
     * in the next save.
     */
    public static Map<String, String> getUserPhoneInfoMap() {
        return sUserPhoneInfoMap;
    }

    public static void init(Context context) {
        // Clearing first means a repeated init reloads from storage instead of merging with
        // entries already in memory.
        sUserPhoneInfoMap.clear();
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences(context);
        }
        try {
            if (!TextUtils.isEmpty(mSharedPreferences.getString(KEY_SP_NAME_OLD, ""))) {   //旧版本KEY值（user,address）。 需要清除数据
                Log.info(TAG, " It is old version data ");
                PlayerLicenseCache.getInstance().clearAllLicenseCache();
                Log.info(TAG, " del KEY_SP_NAME_OLD ");
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove(KEY_SP_NAME_OLD);
                editor.commit();
            }
            // Both legacy checks run independently, so when both keys hold data the license cache
            // is cleared twice.
            if (!TextUtils.isEmpty(mSharedPreferences.getString(KEY_SP_NAME_v1, ""))) {   // 第一版本 key address . 需要清除数据
                Log.info(TAG, " It is v1 version data ");
                PlayerLicenseCache.getInstance().clearAllLicenseCache();
                Log.info(TAG, " del KEY_SP_NAME_v1 ");
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove(KEY_SP_NAME_v1);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the v2 JSON is loaded; readLocalData catches JSON errors itself, and anything else
        // it throws is caught here, so init still reaches CacheUtils.init.
        String localJson = CacheUtils.getInstance().readLocalJsonCache(mSharedPreferences, KEY_SP_NAME_V2);
        Log.info(TAG, "init " + localJson);
        if (!TextUtils.isEmpty(localJson)) {
            try {
                readLocalData(localJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        print();
        Log.info(TAG, "init end ");
        CacheUtils.getInstance().init(context);
    }

    /**
     * 判断是否存在对应请求
     *
     * @param ip_port
     * @return
     */
    public static boolean isExistIpPort(String ip_port) {
        // Expects the full ip;port;boxId key exactly as addUserPhoneInfo builds it.
        return sUserPhoneInfoMap.containsKey(ip_port);
    }

    /**
     * 判断是否存在相同的userID 信息
     *
     * @param userID
     * @return
     */
    public static boolean isExistUserId(String userID) {
        // Linear scan over values that skips empty userIds, so a null or empty argument returns
        // false.
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                if (entry.getValue().equals(userID)) {
                    return true;
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    private static void print() {
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            Log.info(TAG, "print " + " key " + entry.getKey() + ", value " + entry.getValue());
        }
    }


    private static boolean readLocalData(String localJson) {
        boolean isOldVersionData = false; //是否是老版本的兼容方式
        if (TextUtils.isEmpty(localJson)) return false;
        try {
            JSONArray jsonArray = new JSONArray(localJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) continue;
                // optString yields an empty string for a missing field, so an object without an
                // address is stored under the empty key.
                String address = jsonObject.optString(KV_USER_PHONE_ADDRESS);
                String userId = jsonObject.optString(KV_USER_PHONE_ID);
                if (!TextUtils.isEmpty(address)) {
                    // Limit -1 keeps trailing empty parts: 'h;80;' splits into 3 parts and is
                    // kept, while 'h;80' gives 2 parts and marks the whole stored list as old
                    // format.
                    int length =address.split(";", -1).length;
                    Log.info(TAG,"srcIpPort len "+length);
                    if(length<3){
                        isOldVersionData = true;
                        break;
                    }
                }
                sUserPhoneInfoMap.put(address, userId);
            }
            Log.info(TAG,"readLocalData isOldVersionData "+isOldVersionData);
            // Entries put before the old-format one are dropped as well, because
            // clearUserPhoneCache empties the map and blanks the stored JSON.
            if(isOldVersionData){
                clearUserPhoneCache();
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 缓存Map 信息到Sp中，以JsonStr 保存
     */
    private static synchronized void saveToSpData() {
        // Returning early on an empty map means this method never overwrites stored data with an
        // empty array.
        if (sUserPhoneInfoMap.size() <= 0) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            try {
                JSONObject jsonObject = new JSONObject();
                String address = entry.getKey();
                String userId = entry.getValue();

                // Entries with an empty key or userId are left out of the saved array but stay in
                // memory.
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(userId)) {
                    jsonObject.put(KV_USER_PHONE_ADDRESS, address);
                    jsonObject.put(KV_USER_PHONE_ID, userId);
                    jsonArray.put(jsonObject);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The write goes through CacheUtils rather than the editor, and nothing is written before
        // init has set the preferences.
        if (mSharedPreferences != null && !TextUtils.isEmpty(jsonArray.toString())) {
            CacheUtils.getInstance().writeToCache(mSharedPreferences, KEY_SP_NAME_V2, jsonArray.toString());
        }
    }

    /**
     * 添加数据
     *
     * @param userId
     * @param ip
     * @param port
     * @param boxId
     */
    public static synchronized void addUserPhoneInfo(String userId, String ip ,int port,String boxId) {
        Log.info(TAG," **** addUserPhoneInfo **** ");
        // A zero port, an empty userId or an empty ip is ignored; a null boxId is not checked and
        // becomes the text 'null' inside the key.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(ip) || port==0) {
            return;
        }
        // Drops the userId's previous key so each userId maps to a single key, and the getters
        // then find one address for it.
        if (isExistUserId(userId)) {        //检查是否存在该userId, 防止sp出现2个userId信息，导致无法找到唯一的address 来赋值
            String key_old = getKey(userId);
            if (!TextUtils.isEmpty(key_old)) {
                sUserPhoneInfoMap.remove(key_old);
            }
        }

        // Example: userId 'u1', ip 'h', port 80 and boxId 'b1' store key 'h;80;b1' with value
        // 'u1'; a later call for 'u1' with port 81 removes that key and adds 'h;81;b1'.
        sUserPhoneInfoMap.put(ip+CHAR_SPILT+port+CHAR_SPILT+boxId, userId);
        // Every add is persisted at once rather than waiting for exit.
        saveToSpData();
        print();
    }

    /**
     * Returns the third part of the first key whose value equals ID, or an empty string when none
     * matches; for 'h;80;b1' it returns 'b1'.
     */
    public static String getBoxId(String ID){
        String boxId="";
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if(entry.getValue().equals(ID)){
                String key =entry.getKey();
                if(!TextUtils.isEmpty(key)){
                    // Limit -1 keeps a trailing empty boxId, so 'h;80;' yields an empty string at
                    // index 2.
                    String[] srcIpPort = key.split(";", -1);
                    boxId = srcIpPort[2];
                    break;
                }
            }
        }
        return boxId;
    }
    /**
     * Same scan as getBoxId but takes the first part, so 'h;80;b1' gives 'h'.
     */
    public static String getIP(String ID){
        String ip="";
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if(entry.getValue().equals(ID)){
                String key =entry.getKey();
                if(!TextUtils.isEmpty(key)){
                    String[] srcIpPort = key.split(";");
                    ip = srcIpPort[0];
                    break;
                }
            }
        }
        return ip;
    }
    /**
     * The port comes back as text, '80' for 'h;80;b1', so a caller needing a number must parse it.
     */
    public static String getPort(String ID){
        String port="";
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if(entry.getValue().equals(ID)){
                String key =entry.getKey();
                if(!TextUtils.isEmpty(key)){
                    String[] srcIpPort = key.split(";");
                    port = srcIpPort[1];
                    break;
                }
            }
        }
        return port;
    }

    /**
     * 根据userId 获取address
     *
     * @param userId
     * @return
     */
    private static String getKey(String userId) {
        // A null or empty userId returns an empty string, which addUserPhoneInfo treats as nothing
        // to remove.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String address = "";
        // HashMap order is unspecified, so if loaded data holds duplicate userIds the key found is
        // arbitrary; addUserPhoneInfo keeps at most one key per userId.
        for (Map.Entry<String, String> entry : sUserPhoneInfoMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (entry.getValue().equals(userId)) {
                address = entry.getKey();
                break;
            }
        }
        return address;
    }


}
