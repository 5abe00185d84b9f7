/*
 * Looks up the backup access domains for a cloud environment from a string-array resource named
 * access_spare_domains_ plus the environment's value, using SQC when no environment is given.
 */
package com.zallevan.client.utils;

import android.content.Context;

import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.utils.AppContext;
import com.sq.sdk.cloudgame.R;

/**
 * 获取备份接入域名工具类
 */
public class SpareDomainTools {
    /**
     * 获取备份域名
     **/
    public static String[] getSpareDomains(HttpConfig.CloudEnv env) {
        Context context = AppContext.get();
        if (null == env) env = HttpConfig.CloudEnv.SQC;
        int id = Utils.getArrayIdByName(context, "access_spare_domains_" + env.getValue());
        // A zero id is treated as no matching array, so the pro-cluster list is used instead.
        if (0 == id) {
            id = R.array.access_spare_domains_pro_cluster;
        }
        return context.getResources().getStringArray(id);
    }
}
