/*
 * Holds the web page URLs for H5 screens. The agreement and privacy fields start as bundled asset
 * URLs but are public and mutable. DISCOVER_URL and FAQ_URL stay null until initCloudEnv builds
 * them from the app host and the current language.
 */
package com.sq.cloudui.http;

import android.text.TextUtils;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.common.util.UriUtil;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.ui.lang.LanguageManager;
import com.sq.sdk.cloudgame.SdkConfig;

public class H5UrlConst {

    public static final String USER_AGREEMENT_ASSET_URL = "file:///android_asset/protocol/user_agreement.html";
    public static final String POLICY_PRIVACY_ASSET_URL = "file:///android_asset/protocol/policy_privacy.html";

    public static String POLICY_PRIVACY_URL = POLICY_PRIVACY_ASSET_URL;
    public static String USER_AGREEMENT_URL = USER_AGREEMENT_ASSET_URL;

    public static String DISCOVER_URL;
    public static String FAQ_URL;


    /**
     * Returns -1 for an empty URL, 21 for the user agreement, 22 for the privacy policy and 0 for
     * anything else. Both the current field and the asset constant are compared, so the asset URL
     * is still recognised after a field has been reassigned.
     */
    public static int getDocumentTypeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (url.equals(USER_AGREEMENT_URL) || url.equals(USER_AGREEMENT_ASSET_URL)) {
            return 21;
        }
        if (url.equals(POLICY_PRIVACY_URL) || url.equals(POLICY_PRIVACY_ASSET_URL)){
            return 22;
        }
        return 0;
    }

    public static void initCloudEnv(SdkConfig.CloudEnv cloudEnv) {
        // get host
        String host = AppConst.getHost();

        // In SaaS mode the pages sit at the host root. Otherwise they sit under "/yqy", so host h
        // gives h + "/yqy/#/discoverh5" as joined by UriUtil.
        if (SaasAssistant.isEnable()) {
            DISCOVER_URL = UriUtil.joinUrl(host, "/#/discoverh5");
            FAQ_URL = UriUtil.joinUrl(host, "/#/questionh5");
        }else{
            DISCOVER_URL = UriUtil.joinUrl(host, "/yqy/#/discoverh5");
            FAQ_URL = UriUtil.joinUrl(host, "/yqy/#/questionh5");
        }

        // 追接上当前语言
        String lg = LanguageManager.getCurrentLanguageConfigEncodeText();
        // The language goes in as query parameter "s". Because it comes after "#", it is part of
        // the URL fragment and is not sent to the server. Calling this method again rebuilds both
        // URLs from scratch instead of appending a second "?s=".
        DISCOVER_URL += "?s=" + lg;
        FAQ_URL += "?s=" + lg;
    }
}
