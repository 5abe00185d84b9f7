/*
 * Loads Chinese ("cn") and English ("en") language packages into Utils, either a default set or
 * one set for a given member id. Each package is reused from shared preferences while its saved
 * download time equals the global "LANGUAGE_PACKAGE_UPDATETIME" value, and re-downloaded
 * otherwise. All work runs as a task on LightService, so callers return at once.
 */
package com.zallevan.client.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

public final class LanguageConfig {
    private static final String TAG = "LanguageConfig";

    /**
     * Handles "cn" first and then "en", each on its own. A failed download is neither applied nor
     * saved, so a package cached earlier stays in preferences for the next attempt.
     */
    private static void downloadDefaultI18() {
        Log.info(TAG, "=======downloadDefaultI18=======");
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = Utils.getPreferences();
                String savedI18nCN = preferences.getString("default_i18_cn", "");
                String savedI18nEN = preferences.getString("default_i18_en", "");
                // The saved time defaults to "0" and the update time to "". So on a first run the
                // two differ (unless the stored update time is literally "0") and a download
                // happens.
                String savedI18nCNDownloadTime = preferences.getString("default_i18_cn_download_time", "0");
                String savedI18nENDownloadTime = preferences.getString("default_i18_en_download_time", "0");

                String languagePackageUpdateTime = Utils.getPreferences().getString("LANGUAGE_PACKAGE_UPDATETIME", "");
                Log.info(TAG, "=======language_package_updatetime=======" + languagePackageUpdateTime
                        + ", lastCNSaveTime " + savedI18nCNDownloadTime);
                // Example: update time "17" and saved time "16" do not match, so the cached text
                // is ignored and the package is downloaded again even though it is non-empty.
                if (!TextUtils.isEmpty(savedI18nCN)
                        && languagePackageUpdateTime.equals(savedI18nCNDownloadTime)) {
                    Utils.setDefaultI18CNConfig(savedI18nCN);
                } else {
                    try {
                        savedI18nCN = HttpApiDispatch.reqDownloadI18LanguageConfig("", "cn", new Bundle());
                        if (!TextUtils.isEmpty(savedI18nCN)) {
                            Utils.setDefaultI18CNConfig(savedI18nCN);
                            Log.info(TAG, "=======savedI18nCN default download successfully=======");
                        } else {
                            Log.info(TAG, "=======savedI18nCN default download failed=======");
                        }
                    } catch (Exception e) {
                        Log.info(TAG, "savedI18nCN default download failed=======" + e.getMessage());
                        savedI18nCN = "";
                    }
                    // Only a non-empty result is saved, and its time stamp is written together
                    // with it. An empty or failed result therefore never marks the package as
                    // fresh.
                    if (!TextUtils.isEmpty(savedI18nCN)) {
                        preferences.edit().putString("default_i18_cn", savedI18nCN).commit();
                        preferences.edit().putString("default_i18_cn_download_time", languagePackageUpdateTime).commit();
                    }
                }
                if (!TextUtils.isEmpty(savedI18nEN)
                        && languagePackageUpdateTime.equals(savedI18nENDownloadTime)) {
                    Utils.setDefaultI18ENConfig(savedI18nEN);
                } else {
                    try {
                        savedI18nEN = HttpApiDispatch.reqDownloadI18LanguageConfig("", "en", new Bundle());
                        if (!TextUtils.isEmpty(savedI18nEN)) {
                            Utils.setDefaultI18ENConfig(savedI18nEN);
                            Log.info(TAG, "=======savedI18nEN default download successfully=======");
                        } else {
                            Log.info(TAG, "=======savedI18nEN default download failed=======");
                        }
                    } catch (Exception e) {
                        Log.info(TAG, "savedI18nCN default download failed=======" + e.getMessage());
                        savedI18nEN = "";
                    }
                    if (!TextUtils.isEmpty(savedI18nEN)) {
                        preferences.edit().putString("default_i18_en", savedI18nEN).commit();
                        preferences.edit().putString("default_i18_en_download_time", languagePackageUpdateTime).commit();
                    }
                }
            }
        });
    }


    /**
     * Follows the same freshness check as the default path, with keys prefixed by the member id:
     * for member "42" they are "42_i18_cn" and "42_i18_cn_download_time". Results are applied
     * through the member-specific setters in Utils.
     */
    private static void downloadI18ByMid(String memberId) {
        Log.info(TAG, "=======downloadI18ByMid=======" + memberId);
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = Utils.getPreferences();
                String savedI18nCN = preferences.
                        getString(String.format("%s_i18_cn",memberId), "");
                String savedI18nCNDownloadTimeKey = String.format("%s_i18_cn_download_time",memberId);
                String savedI18nCNDownloadTime = preferences.
                        getString(savedI18nCNDownloadTimeKey, "0");
                String languagePackageUpdateTime = Utils.getPreferences().
                        getString("LANGUAGE_PACKAGE_UPDATETIME", "");
                if (!TextUtils.isEmpty(savedI18nCN)
                        && languagePackageUpdateTime.equals(savedI18nCNDownloadTime)) {
                    Utils.setI18MemberCNConfig(savedI18nCN);
                } else {
                    try {
                        savedI18nCN = HttpApiDispatch.
                                reqDownloadI18LanguageConfig(memberId, "cn", new Bundle());
                        Log.info(TAG, "=======savedI18nCN download " +
                                "by memberId is success ? " + TextUtils.isEmpty(savedI18nCN));
                        // The downloaded value is applied even when it is empty.
                        Utils.setI18MemberCNConfig(savedI18nCN);
                    } catch (Exception e) {
                        Log.info(TAG, "savedI18nCN download by memberId failed=======" + e.getMessage());
                        savedI18nCN = "";
                    }
                    // The "cn" result and time stamp are saved even when empty or after an
                    // exception. Because empty text never counts as cached, the next call
                    // downloads again anyway.
                    preferences.edit().
                            putString(String.format("%s_i18_cn",memberId), savedI18nCN).commit();
                    preferences.edit().putString(savedI18nCNDownloadTimeKey, languagePackageUpdateTime).commit();
                }

                String savedI18nEN = preferences.
                        getString(String.format("%s_i18_en",memberId), "");
                String savedI18nENDownloadTimeKey = String.format("%s_i18_en_download_time",memberId);
                String savedI18nENDownloadTime = preferences.
                        getString(savedI18nENDownloadTimeKey, "0");
                // The same update time read before the "cn" branch is reused here, so both
                // languages are compared against one value.
                if (!TextUtils.isEmpty(savedI18nEN)
                        && languagePackageUpdateTime.equals(savedI18nENDownloadTime)) {
                    Utils.setI18MemberENConfig(savedI18nEN);
                } else {
                    try {
                        savedI18nEN = HttpApiDispatch.
                                reqDownloadI18LanguageConfig(memberId, "en", new Bundle());
                        Log.info(TAG, "=======savedI18nEN download by " +
                                "memberId is success ? " + TextUtils.isEmpty(savedI18nEN));
                        Utils.setI18MemberENConfig(savedI18nEN);
                        // Unlike "cn", saving happens inside the try block. An exception therefore
                        // leaves the earlier "en" text and its time stamp as they were.
                        preferences.edit().
                                putString(String.format("%s_i18_en",memberId), savedI18nEN).commit();
                        preferences.edit().putString(savedI18nENDownloadTimeKey, languagePackageUpdateTime).commit();
                    } catch (Exception e) {
                        Log.info(TAG, "savedI18nCN download by memberId failed=======" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A null or empty member id selects the default packages; any other value selects the member's
     * own packages.
     */
    public static void reqDownloadI18LanguageCfg(String memberId){
        if (TextUtils.isEmpty(memberId)){
            downloadDefaultI18();
        }else{
            downloadI18ByMid(memberId);
        }
    }
}
