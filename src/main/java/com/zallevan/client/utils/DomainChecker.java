/*
 * Holds helpers for choosing a server domain per cloud environment and for checking that a host
 * answers. getAvailableDomain currently returns the URL it is given. pingNet resolves a URL's host
 * and tests whether it can be reached within TIMEOUT. isAvailableDomain records a URL in the
 * per-environment cache only after pingNet succeeds, and reset clears that cache.
 */
package com.zallevan.client.utils;

import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.utils.Log;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DomainChecker {

    /**
     * Holds one URL per environment; a later success for the same environment replaces the earlier
     * one.
     */
    private static final Map<HttpConfig.CloudEnv, String> CACHED_DOMAINS = new HashMap<>();
    private static final String TAG = "DomainChecker";
    private static final int TIMEOUT = 1000;
    /**
     * 是否做PING域名连接检测
     */
    private static final boolean CHECK = false;

    /**
     * 获取一个可用的域名
     */
    public static String getAvailableDomain(HttpConfig.CloudEnv env, String url) {
        // The URL is returned unchanged whatever the environment.
        return url;
    }

    private static boolean isAvailableDomain(HttpConfig.CloudEnv env, String url) {
        if (pingNet(url)) {
            CACHED_DOMAINS.put(env, url);
            return true;
        }
        return false;
    }

    /**
     * 检测域名连接是否通
     */
    public static boolean pingNet(final String url) {
        try {
            // The host is taken from the URL and resolved, then tested for reachability within
            // 1000 ms. A malformed URL or an unresolvable host lands in the catch and returns
            // false.
            InetAddress inetAddress = InetAddress.getByName(new URL(url).getHost());
            boolean isReachable = inetAddress.isReachable(TIMEOUT);
            if (isReachable) {
                Log.info(TAG, "pingNet onSuccess " + url);
                return true;
            } else {
                Log.info(TAG, "pingNet onFailure " + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.info(TAG, "pingNet exception " + url);
            return false;
        }
        return false;
    }

    public static void reset() {
        CACHED_DOMAINS.clear();
    }

}
