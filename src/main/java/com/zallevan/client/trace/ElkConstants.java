/*
 * Resolves the log server URL. It picks a default host by the IS_CPC_API flag or uses one set
 * through setElkDomain, makes sure it ends with a slash, and appends a path that also depends on
 * the flag.
 */
package com.zallevan.client.trace;

import android.text.TextUtils;

import com.zallevan.client.player.CloudAppClientInternal;
import com.cylara.utils.Log;

public class ElkConstants {
    private final static String TAG = "ElkConstants";
    public final static String ELK_DOMAIN_SQC_DEF = "https://log-server2.sqc.example/";
    public final static String ELK_DOMAIN_CPC_DEF = "https://log-server1.cpc.example/";
    private static String mElkDomainName;

    /**
     * A host from setElkDomain is kept only while IS_CPC_API is true; otherwise the non-CPC
     * default replaces it. Example: host "d" with IS_CPC_API true gives "d/logs/android/".
     */
    public static String getElkUrl() {
        if (TextUtils.isEmpty(mElkDomainName)) {
            Log.info(TAG, "ek IS_CPC_API " + CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API);
            if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                mElkDomainName = ELK_DOMAIN_CPC_DEF;
            } else {
                mElkDomainName = ELK_DOMAIN_SQC_DEF;
            }
        } else if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            mElkDomainName = ELK_DOMAIN_SQC_DEF;
        }

        if (!mElkDomainName.endsWith("/")) {
            mElkDomainName += "/";
        }

        return mElkDomainName + (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API ? "logs/android/" : "pkfunes-portal/");
    }

    /**
     * Empty input is ignored and the current host stays.
     */
    public static void setElkDomain(String elkDomain) {
        if (!TextUtils.isEmpty(elkDomain)) {
            Log.info(TAG, "setElkDomain " + elkDomain);
            mElkDomainName = elkDomain;
        }
    }
}
