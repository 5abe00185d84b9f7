/*
 * Decides from a cached JSON config whether a package name is blocked, and fetches that config
 * from the server into shared preferences. requestInstallBlackList stores the response's "data"
 * string under "cloud_app_sp_install_black_list", and hasAppInBlackList reads the same key on each
 * call. Until a fetch has stored something, every package is reported as not blocked.
 */
package com.zallevan.client.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallBlackConfig {

    private static final String TAG = "InstallBlackConfig";

    /**
     * A non-empty "installBlacklist" always wins: true only on a prefix match. Otherwise a
     * non-empty "installWhitelist" returns false on a match and true on none. With neither list,
     * the result is false. Example: blacklist ["com.foo"] makes "com.foo.bar" true and "com.other"
     * false.
     */
    public static boolean hasAppInBlackList(String packageName){
        SharedPreferences preferences = Utils.getPreferences();
        String blackListStr = preferences.getString("cloud_app_sp_install_black_list", "");
        Log.info(TAG, " blackList = "+blackListStr);

        // Nothing has been saved yet, so nothing is blocked.
        if (TextUtils.isEmpty(blackListStr)){
            return false;
        }

        try{
            JSONObject jsonObject = new JSONObject(blackListStr);
            JSONArray installBLTmpair = jsonObject.optJSONArray("installBlacklist");
            if(installBLTmpair != null && installBLTmpair.length() > 0){
                // 如果黑名单（installBlacklist）有记录，优先使用黑名单（installBlacklist）
                int len = installBLTmpair.length();
                for(int i = 0; i < len ; i++){
                    String pckName = installBLTmpair.optString(i);
                    Log.info(TAG, "installBlacklist "+pckName);
                    // This is a plain prefix test, so the entry "com.foo" also matches
                    // "com.foobar". Empty entries are skipped so they cannot match every name.
                    if (!TextUtils.isEmpty(pckName) && packageName.startsWith(pckName)){
                        Log.info(TAG, String.format(" black package %s  start with %s ", packageName, pckName));
                        return true;
                    }
                }
                Log.info(TAG, "installBlacklist return false ");
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            JSONObject jsonObject = new JSONObject(blackListStr);
            JSONArray installWLTmpair = jsonObject.optJSONArray("installWhitelist");
            // This block is reached only when the blacklist is missing or empty, because any
            // non-empty blacklist has already returned.
            if(installWLTmpair != null && installWLTmpair.length() > 0){
                // 如果黑名单（installBlacklist）无记录，再处理白名单（installWhitelist）
                int len = installWLTmpair.length();
                for(int i = 0; i < len; i++){
                    String pckName = installWLTmpair.optString(i);
                    Log.info(TAG, "installWhitelist "+pckName);
                    if (!TextUtils.isEmpty(pckName) && packageName.startsWith(pckName)){
                        Log.info(TAG, String.format(" white package %s  start with %s ", packageName, pckName));
                        return false;
                    }
                }
                Log.info(TAG, "installWhitelist return true ");
                // A non-empty whitelist turns the rule into deny-by-default: any package not
                // covered by an entry counts as blocked.
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void requestInstallBlackList(Bundle bundle){
        // When this dispatch mode is active, no request is sent and the cached list stays as it
        // is.
        if (HttpApiDispatch.isUserOnboardHttpApi()){
            return;
        }
        HttpApiDispatch.reqInstallBlackList(bundle, new IRequestListener() {
            @Override
            public void onError(String respJson) {
                Log.info(TAG, " ===requestInstallBlackList== " + respJson);
            }

            @Override
            public void onProgress(String workerId, float progress) {
                // Progress is passed on with this same listener, so later results still arrive at
                // onSuccess and onError here.
                CloudAppRequestHelper.sendRequest(this, workerId, progress);
            }

            @Override
            public void onSuccess(String respJson) {
                Log.info(TAG, " ===requestInstallBlackList== " + respJson);
                try{
                    JSONObject jsonObject = new JSONObject(respJson);
                    String data = jsonObject.optString("data");
                    // Android's optString gives "null" as text for a JSON null, so that text is
                    // screened out. A missing or null "data" keeps the previously stored list.
                    if (!TextUtils.isEmpty(data) && !"null".equals(data)){
                        Log.info(TAG, " ===== save black list ====== " + data);
                        // commit() writes synchronously, so a hasAppInBlackList call that runs
                        // after it sees the new list.
                        Utils.getPreferences().edit().putString("cloud_app_sp_install_black_list", data).commit();
                    }else {
                        Log.info(TAG, " =====  black list is null ====== ");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
