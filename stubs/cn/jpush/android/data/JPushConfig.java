/*
 * Stand-in for the JPush SDK's start options (JPush is not served): the app key and the phone
 * makers' push keys. The stand-in push channel only keeps them.
 */
package cn.jpush.android.data;

public class JPushConfig {
    private String jAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private String oppoAppId;
    private String mzAppId;
    private String mzAppKey;
    private String xmAppId;
    private String xmAppKey;

    public void setjAppKey(String jAppKey) {
        this.jAppKey = jAppKey;
    }

    public void setOppoAppKey(String oppoAppKey) {
        this.oppoAppKey = oppoAppKey;
    }

    public void setOppoAppSecret(String oppoAppSecret) {
        this.oppoAppSecret = oppoAppSecret;
    }

    public void setOppoAppId(String oppoAppId) {
        this.oppoAppId = oppoAppId;
    }

    public void setMzAppId(String mzAppId) {
        this.mzAppId = mzAppId;
    }

    public void setMzAppKey(String mzAppKey) {
        this.mzAppKey = mzAppKey;
    }

    public void setXmAppId(String xmAppId) {
        this.xmAppId = xmAppId;
    }

    public void setXmAppKey(String xmAppKey) {
        this.xmAppKey = xmAppKey;
    }
}
