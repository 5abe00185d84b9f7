/*
 * Collects the JPush app key and vendor channel credentials. Each toJPushConfig call copies them
 * into a fresh JPushConfig.
 */
package app.push;

import cn.jpush.android.data.JPushConfig;

public class PushConfig {
    private String jAppKey;
    // 厂商配置信息
    private String oppoAppKey;
    private String oppoAppSecret;
    private String oppoAppId;
    private String mzAppId;
    private String mzAppKey;
    private String xmAppId;
    private String xmAppKey;

    public PushConfig() {

    }

    /**
     * Builds a new JPushConfig on every call; any field never assigned is passed along as null.
     */
    public JPushConfig toJPushConfig() {
        JPushConfig config = new JPushConfig();
        config.setOppoAppKey(oppoAppKey);
        config.setOppoAppSecret(oppoAppSecret);
        config.setOppoAppId(oppoAppId);
        config.setMzAppId(mzAppId);
        config.setMzAppKey(mzAppKey);
        config.setXmAppId(xmAppId);
        config.setXmAppKey(xmAppKey);
        config.setjAppKey(jAppKey);
        return config;
    }

    /**
     * Returns this so calls chain, e.g. new PushConfig().setJAppKey(key).toJPushConfig().
     */
    public PushConfig setJAppKey(String jAppKey) {
        this.jAppKey = jAppKey;
        return this;
    }
}
