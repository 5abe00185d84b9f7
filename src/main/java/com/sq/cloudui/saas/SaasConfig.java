/*
 * Read-only view over the parsed settings JSON that exposes the baseConfig and paymentConfig
 * sections and the feature switches derived from them. Each getter reads its section from the
 * source object again on every call, so the config keeps no derived state.
 */
package com.sq.cloudui.saas;

import android.text.TextUtils;

import com.sq.cloudui.pub.JSONX;

import org.json.JSONException;
import org.json.JSONObject;

public class SaasConfig {

    /**
     * Shared sentinel; SaasAssistant compares configs against it by identity.
     */
    public static final SaasConfig EMPTY = new SaasConfig(new JSONObject());
    private JSONObject mSource;

    private SaasConfig(JSONObject source) {
        mSource = source;
    }

    public static SaasConfig fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                return new SaasConfig(root);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty or malformed JSON still yields a new empty config, never null and never EMPTY.
        return new SaasConfig(new JSONObject());
    }

    public JSONObject getBaseConfig() {
        return JSONX.optJSONObject(mSource, "baseConfig");
    }

    public String getClientSlogan() {
        return JSONX.optString(getBaseConfig(), "clientSlogan");
    }

    public String getCustomerServiceInfo() {
        return JSONX.optString(getBaseConfig(), "customerServiceInfo");
    }

    public int getCustomerServiceType() {
        return JSONX.optInt(getBaseConfig(), "customerServiceType");
    }

    public int getPaymentChannelType() {
        return JSONX.optInt(getPaymentConfig(), "paymentChannelType", 0);
    }

    public JSONObject getPaymentConfig() {
        return JSONX.optJSONObject(mSource, "paymentConfig");
    }

    /**
     * 是否配置了咨询电话。
     */
    public boolean isEnableCustomerServiceTel() {
        // Requires type 1 and non-empty service text; any other type turns the phone entry off.
        return getCustomerServiceType() == 1 && !TextUtils.isEmpty(getCustomerServiceInfo());
    }

    public boolean isEnablePayment() {
        Object opt = JSONX.opt(getPaymentConfig(), "paymentChannelType");
        if (opt == null) {
            return false;
        }
        // Enabled only when the key exists and is not 1: {"paymentChannelType":0} gives true, 1
        // gives false, and a missing key gives false despite the getter's default of 0.
        return getPaymentChannelType() != 1;
    }

}
