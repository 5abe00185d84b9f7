/*
 * Sends the client's account, login, order, device-control and message requests as JSON POSTs and
 * returns each raw response body as a string. Each public method turns its Bundle or map into a
 * body, sometimes adding fields or encrypting phone numbers, then goes through the apiPostJson
 * overloads, all of which end in the String version. That version relies on getApiConfig finding
 * or creating the shared config under API_ID, whose signer is built in refreshApiConfigInternal.
 * Error responses become ApiException. Success bodies may then be decrypted, checked or passed to
 * HttpResultUtil for login-state handling before being returned.
 */
package com.sq.cloudui.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.util.ApiSecurityUtil;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.pub.BundleUtil;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.cloud.jpush.JPushManager;
import com.misafen.api.ApiConfig;
import com.misafen.api.ApiConfigManager;
import com.misafen.api.sign.BaseSigner;
import com.misafen.api.sign.SignContext;

import net.jalvovia.HttpRequest2;
import net.jalvovia.HttpResponse2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api请求接口
 */
public class ApiRequestImpl extends BaseApiService implements IApiRequest {
    /**
     * Key of this service's config in ApiConfigManager; getApiConfig and refreshApiConfig both
     * look the config up by it.
     */
    public static final String API_ID = "clouduiApi2.0";
    private static final String TAG = "ApiRequestImpl";

    @Override
    public String getVerificationCode(Bundle params) {
        // Unlike the other endpoints, any exception here, including the ApiException from
        // apiPostJson, is logged and becomes a null return, so callers must check for null rather
        // than catch.
        try {
            JSONObject reqJsonObj = BundleUtil.toJSONObject(params);
            String jpushAppKey = AppConst.JPUSH_APP_KEY;
            String respJson = apiPostJson("/consumerapi/free/v1/tnCpUser/getVerificationCode",
                    reqJsonObj.toString(), true);
            // When data is an object, only its phoneNumber field is decrypted; when data is a
            // string, the whole value is decrypted.
            respJson = decryptRespDataValue(respJson, "phoneNumber");
            return respJson;

        } catch (Exception e) {
            Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    public String getInitData(Bundle params) {
        return apiPostJson("consumerapi/free/v1/tnCpUser/getInitData", params, false);
    }

    @Override
    public String getVerificationCodeForTW(Bundle params) {
        // Only phoneNumber is copied out of the bundle, so other entries the caller put in params
        // are not sent.
        Map<String, Object> reqMap = new HashMap();
        reqMap.put("phoneNumber", params.getString("phoneNumber"));
        return apiPostJson("/consumerapi/v1/login/user/getVerificationCodeForTW",
                reqMap, false);
    }

    @Override
    public String logout(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/tnCpUser/logout", params, true);
    }

    @Override
    public String removeAccount(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/tnCpUser/accountRemove", params, true);
    }

    @Override
    public String loginOrRegister(Bundle params) {
        // Both puts write into the caller's bundle, so it still holds tenantId and the push
        // registration id after this returns.
        params.putString("tenantId", HttpApis.getInstance().getProjectId());
        params.putString(ApiConst.CLOUD_UI_KEY_J_PUSH_REGISTRATION_ID, JPushManager.getInstance().getRegistrationId());
        String respJson = apiPostJson("/consumerapi/free/v1/tnCpUser/loginOrRegister",
                BundleUtil.toJSONObject(params).toString(), true);
        // Decryption runs only for a success response; a failure body comes back as the server
        // sent it.
        respJson = decryptRespDataValue(respJson, "id", "phoneNumber", "nickName");
        return respJson;
    }

    @Override
    public String oneClickLogin(Bundle params) {
        return null;
    }

    @Override
    public String requestWoMailFreeToken(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/cpWoEmailLoginApi/emailFreePassword", params, true);
    }

    @Override
    public String requestCheckUniAxgBindingStatusFromUnicomApi(Bundle params) {
        JSONObject reqJsonObj = BundleUtil.toJSONObject(params);
        // Phone number fields are encrypted in the JSON copy, so the caller's bundle keeps the
        // plain values.
        ApiSecurityUtil.encryptJsonValueByApiKey(AppConst.API_KEY_CHAIN, reqJsonObj, "phoneNumber", "userPhoneNumber");
        String respJson = apiPostJson("/consumerapi/free/v1/tnCpUser/checkUnicomAxgBindingStatusForAPI",
                reqJsonObj.toString(), false);
        respJson = decryptRespDataValue(respJson, "phoneNumber", "userPhoneNumber");
        return respJson;
    }

    @Override
    public String requestUnicomPhoneAsLocation(Bundle params) {
        JSONObject reqJsonObj = BundleUtil.toJSONObject(params);
        ApiSecurityUtil.encryptJsonValueByApiKey(AppConst.API_KEY_CHAIN, reqJsonObj,
                "phoneNumber", "userPhoneNumber");
        String respJson = apiPostJson("/consumerapi/free/v1/cpWorkPhoneLogin/checkPhoneLocalAvailable",
                reqJsonObj.toString(), true);

        // When the response fails the ApiSecurityUtil check against AppConst.AID, the caller gets
        // a locally built 400 error JSON with the sign-failure message instead of the server body.
        if (!ApiSecurityUtil.isSafeResponseData(AppConst.AID, respJson)) {
            respJson = HttpResultUtil.createError(400,
                    ResUtil.getString(R.string.bp_toast_response_sign_is_fail), null).toString();

        }
        return respJson;
    }


    @Override
    public String requestEmailLogin(Bundle params) {
        // The selector is read and then removed so it is not posted, and Bundle.getInt gives 0
        // when the key is absent. Example: apiType 1 goes to the free tnCpUser path, while 0, 2 or
        // a missing key all use the login path.
        int apiType = params.getInt(ApiConst.CLOUD_UI_API_TYPE);
        params.remove(ApiConst.CLOUD_UI_API_TYPE);
        params.putString(ApiConst.CLOUD_UI_KEY_J_PUSH_REGISTRATION_ID, JPushManager.getInstance().getRegistrationId());
        if (apiType == 0) {
            return apiPostJson("/consumerapi/v1/login/user/emailLogin", params, false);
        } else if (apiType == 1) {
            return apiPostJson("/consumerapi/free/v1/tnCpUser/user/emailLogin", params, false);
        } else {
            return apiPostJson("/consumerapi/v1/login/user/emailLogin", params, false);
        }
    }


    @Override
    public String requestAccountPasswordLogin(Bundle params) {
        params.putString(ApiConst.CLOUD_UI_KEY_J_PUSH_REGISTRATION_ID, JPushManager.getInstance().getRegistrationId());
        return apiPostJson("/consumerapi/free/v1/tnCpUser/user/phoneNumberLogin", params, false);
    }

    @Override
    public String requestOsAppApiTicket(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/tnCpUser/getTicket", params, true);

    }

    @Override
    public String getGoodsList(Bundle params) {
        //查询sku列表
        return apiPostJson("/consumerapi/v1/item/enable/list", params, true);
    }

    @Override
    public String submitActivateRedeemCodeOrder(Bundle params) {
        // The body is the prebuilt JSON string stored under paramsJson, so the bundle's other
        // entries are ignored; with no such entry an empty object is sent.
        return apiPostJson(
                "/consumerapi/od/v1/order/redeemCodeSubmit",
                params.getString("paramsJson", "{}"), true);
    }

    @Override
    public String queryRedeemCodeInfo(Bundle params) {
        return apiPostJson("/consumerapi/od/v1/sku/redeem/queryRedeemCode", params, true);
    }

    @Override
    public String getZeroBuyGoodsInfo(Bundle params) {
        String resultPut = apiPostJson("/consumerapi/od/v1/item/zero/enable/list", params, true);
        // The response string is returned as received; the HttpResultUtil call runs only for its
        // login-state handling.
        HttpResultUtil.handleResponseLoginState(resultPut);
        return resultPut;
    }

    @Override
    public String submitZeroBuyOrder(Bundle params) {
        return apiPostJson("/consumerapi/od/v1/order/zeroBuySubmit", params.getString("paramsJson", "{}"), true);
    }

    @Override
    public String confirmPrice(Bundle params) {
        return null;
    }

    @Override
    public String requestSyncCloudDiskSecretKey(Bundle params) {
        return null;
    }

    @Override
    public String deleteOperationPassword(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/deletePassword", params, true);
    }

    @Override
    public String checkOperationPassword(Bundle params) {
        String result = apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/checkPassword",
                params, true);
        // Uses the same response check as requestUnicomPhoneAsLocation, so a failed check turns
        // even a server success into the 400 sign-failure error.
        if (!ApiSecurityUtil.isSafeResponseData(AppConst.AID, result)) {
            result = HttpResultUtil.createError(400,
                    ResUtil.getString(R.string.bp_toast_response_sign_is_fail), null).toString();

        }
        return result;
    }

    @Override
    public String updateEnableOperationLockPassword(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/updateEnablePassword", params, true);
    }

    @Override
    public String updateDeviceBlurThumbnail(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/updateBlurThumbnail", params, true);
    }

    @Override
    public String updateHideDevice(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/updateHideCloudPhone", params, true);
    }

    @Override
    public String sendOperationLockSMSVerificationCodeForget(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/sendSMSVerificationCode", params, true);
    }

    @Override
    public String updateOperationLockPasswordForget(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/updatePasswordForget", params, true);
    }

    @Override
    public String updateOperationLockPassword(Bundle params) {
        return apiPostJson("/consumerapi/v1/cpTnUserDeviceControlConfig/updatePassword", params, true);
    }

    @Override
    public String getMsgCenterList(Bundle params) {
        String result = apiPostJson("/consumerapi/free/v1/message/myMessageList", params, true);
        HttpResultUtil.handleResponseLoginState(result);
        return result;
    }

    @Override
    public String sendShareCpSms(Bundle params) {
        return apiPostJson("consumerapi/v1/MSM/sendShareMessage", params, true);
    }

    @Override
    public String requestRemoteRestartDevice(Bundle params) {
        return apiPostJson("/consumerapi/cp/v1/user/device/restart", params, true);

    }

    @Override
    public String requestRemoteResetDevice(Bundle params) {
        return apiPostJson("/consumerapi/cp/v1/user/device/reset", params, true);
    }

    @Override
    public String requestRemoteSetDeviceAliases(Bundle params) {
        return apiPostJson("/consumerapi/cp/v1/user/device/update/deviceAliases", params, true);
    }

    @Override
    public String getMsgCenterSystemMsgList(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/message/myMessageList/systemMessage", params, true);
    }

    @Override
    public String setPwWhenForgetPassword(Bundle params) {
        // Every reset request carries a fresh 16-character random salt, written into the caller's
        // bundle under passwordSalt.
        String passwordSalt = RSACryptoUtil.generateRandomString(16);
        params.putString(ApiConst.CLOUD_UI_KEY_PASSWORD_SALT, passwordSalt);
        return apiPostJson("/consumerapi/free/v1/tnCpUser/forgotPassword", params, true);
    }

    @Override
    public String getDeviceList(Bundle params) {
        // The home-page flag only picks the endpoint and is removed before posting; getBoolean
        // yields false when it is absent, so the plain paged list is the default.
        boolean isHomePage = params.getBoolean(ApiConst.CLOUD_UI_HOME_PAGE_LIST);
        params.remove(ApiConst.CLOUD_UI_HOME_PAGE_LIST);
        String result;
        if (isHomePage) {
            result = apiPostJson("/consumerapi/cp/v1/user/device/pageHome", params, true);
        } else {
            result = apiPostJson("/consumerapi/cp/v1/user/device/page", params, true);
        }
        HttpResultUtil.handleResponseLoginState(result);
        return result;
    }

    @Override
    public String updateUserInfo(Bundle params) {
        // A salt is added only when a non-empty password is part of the update; updates without a
        // password send none.
        if (!TextUtils.isEmpty(params.getString(ApiConst.CLOUD_UI_KEY_PASSWORD, null))) {
            String passwordSalt = RSACryptoUtil.generateRandomString(16);
            params.putString(ApiConst.CLOUD_UI_KEY_PASSWORD_SALT, passwordSalt);
        }
        return apiPostJson("/consumerapi/free/v1/tnCpUser/updateUserInfo", params, true);
    }

    @Override
    public String getUserIdByPhoneNumber(Bundle params) {
        String userPhoneNumber = params.getString(ApiConst.CLOUD_UI_KEY_USER_PHONE_NUMBER, null);
        // A non-empty userPhoneNumber routes to the userInfo lookup; otherwise the same bundle
        // goes to the auth lookup.
        if (!TextUtils.isEmpty(userPhoneNumber)) {
            return apiPostJson("consumerapi/v1/userInfo/user/getUserIdByPhoneNumber", params, true);
        }
        return apiPostJson("/consumerapi/cp/v1/auth/getUserIdByPhoneNumber", params, true);
    }

    @Override
    public String getUserIdByEmail(Bundle params) {
        return apiPostJson("/consumerapi/cp/v1/auth/getUserIdByEmail", params, true);
    }

    @Override
    public String getTempToken(Bundle params) {
        return apiPostJson("/consumerapi/cp/v1/auth/client/token", params, true);
    }

    @Override
    public String checkVersion(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/tnCpUser/getVersionUpdate", params, false);
    }

    @Override
    public String requestPhoneSecNumber(Bundle params) {
        JSONObject reqJsonObj = BundleUtil.toJSONObject(params);
        ApiSecurityUtil.encryptJsonValueByApiKey(AppConst.API_KEY_CHAIN, reqJsonObj,
                "phoneNumber", "userPhoneNumber");
        String respJson = apiPostJson("/consumerapi/free/v1/cPPhoneNumberApi/getPhoneNumberAlternate",
                reqJsonObj.toString(), true);


        // Unlike decryptRespDataValue, this passes whatever data holds to decryptJSON without
        // first checking for success; an unparseable body is returned unchanged.
        JSONObject respJsonBean = null;
        try {
            respJsonBean = new JSONObject(respJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return respJson;
        }
        ApiSecurityUtil.decryptJSON(AppConst.API_KEY_CHAIN, respJsonBean.opt("data"));
        return respJsonBean.toString();
    }

    @Override
    public String requestGoogleLogin(Bundle params) {
        params.putString(ApiConst.CLOUD_UI_KEY_J_PUSH_REGISTRATION_ID, JPushManager.getInstance().getRegistrationId());
        return apiPostJson("/consumerapi/free/v1/tnCpUser/oauth/app/login/google-app", params, false);
    }

    @Override
    public String requestAppInitGetDocument(Bundle params) {
        return apiPostJson("consumerapi/free/v1/tnCpUser/getDocument", params, false);
    }

    @Override
    public String requestCheckApkHashCode(Bundle params) {
        return apiPostJson("/consumerapi/free/v1/tnCpUser/getAPKHashCode", params, false);
    }

    private String apiPostJson(String path, Bundle params, boolean toSign) {
        // Serializes the bundle with BundleUtil.toJsonSafe and hands the text to the String
        // overload.
        return apiPostJson(path, BundleUtil.toJsonSafe(params), toSign);
    }

    private String apiPostJson(String path, Map<String, Object> params, boolean toSign) {
        return apiPostJson(path, JsonUtil.toJson(params, false), toSign);
    }

    private String apiPostJson(String path, String body, boolean toSign) {
        // Parsing and reserializing through JsonUtil means all three overloads send JSON written
        // by the same serializer, whatever the caller's formatting.
        body = JsonUtil.toJson(JsonUtil.toBean(body,JsonElement.class),false);
        ApiConfig apiConfig = getApiConfig();
        // An unsigned call registers its path with the config's signer as not needing a token
        // check. The cast relies on the handler being the BaseSigner installed by
        // refreshApiConfigInternal. The path is registered again on every such call, and nothing
        // here removes it.
        if (!toSign && apiConfig != null) {
            ((BaseSigner) apiConfig.getSignHandler()).addNoNeedCheckTokenUrl(path);
        }
        HttpResponse2 httpResponse = postApiJson(path, body, null);
        // Any error on the response throws, so callers only see bodies of responses without an
        // error set; such a body can still hold a business failure code.
        if (httpResponse.getError() != null) {
            throw new ApiException(httpResponse);
        }
        return httpResponse.getBodyString();
    }

    /**
     * 解密成功响应中的 data 字段：字符串整体解密，对象则解密指定字段
     */
    private String decryptRespDataValue(String respJson, String... decryptFileds) {
        // Example: called with id and phoneNumber on a success body whose data is an object with
        // id, phoneNumber and nickName, the first two are decrypted in place and nickName is left
        // as is. If data were an encrypted string, the whole value would be replaced by its
        // decrypted text.
        JSONObject respJsonObj = null;
        try {
            respJsonObj = new JSONObject(respJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return respJson;
        }

        // Failed responses, and data that is neither a string nor an object (such as an array or
        // absent data), are returned unchanged.
        if (HttpResultUtil.isSuccess(respJsonObj)) {
            Object data = respJsonObj.opt("data");
            if (data instanceof CharSequence) {
                // If decrypting the string throws, the original body string is kept.
                try {
                    respJsonObj.put("data", ApiSecurityUtil.decryptValueByApiKey(AppConst.API_KEY_CHAIN, data.toString()));
                    respJson = respJsonObj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (data instanceof JSONObject) {
                ApiSecurityUtil.decryptJsonValueByApiKey(AppConst.API_KEY_CHAIN, (JSONObject) data, decryptFileds);
                respJson = respJsonObj.toString();
            }
        }

        return respJson;
    }

    /**
     * Fills a config from the current login and the app constants. The sign key and token are read
     * from LoginManager at this moment, so they change only when refreshApiConfig runs again.
     */
    private void refreshApiConfigInternal(ApiConfig apiConfig) {
        if (apiConfig == null) {
            Log.d(TAG, "refreshApiConfigInternal: apiConfig is null");
            return;
        }
        apiConfig.setSignKey(LoginManager.getInstance().getAppKey());
        apiConfig.setAppLicenseId(AppConst.AID);
        apiConfig.setAppId(AppConst.getHost());
        apiConfig.setBaseUrl(AppConst.getMainApiBaseUrl());
        apiConfig.setApiVersion("1460");
        // The custom signer lets the base class sign first. It then strips USER_TOKEN when the
        // header is empty or the text null, so no blank token is sent, and it sets CHECK_VERSION
        // on every request.
        apiConfig.setSignHandler(new BaseSigner() {
            @Override
            public void handleSign(HttpRequest2 request, ApiConfig apiConfig, SignContext context) {
                super.handleSign(request, apiConfig, context);
                String token = request.getHeader("USER_TOKEN");
                if (TextUtils.isEmpty(token) || "null".equals(token)) {
                    Map headers = request.getSingleHeaders();
                    headers.remove("USER_TOKEN");
                    request.resetHeaders(headers);
                }
                request.setHeader("CHECK_VERSION", "1");
            }
        });
        apiConfig.setUserAgent(AppConst.USER_ID);
        apiConfig.setMobilePhoneUid(AppConst.getMobilePhoneUid());
        apiConfig.setUserToken(LoginManager.getInstance().getToken());
        apiConfig.setAppSecret(AppConst.API_KEY_CHAIN);
    }

    /**
     * Updates the registered config in place, for example after the token changes. If getApiConfig
     * has not created a config yet, this does nothing, and that first getApiConfig reads current
     * values anyway.
     */
    void refreshApiConfig() {
        ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig(ApiRequestImpl.API_ID);
        if (apiConfig == null) {
            Log.d(TAG, "refreshApiConfig: apiConfig is null");
            return;
        }
        refreshApiConfigInternal(apiConfig);
    }

    @Override
    public ApiConfig getApiConfig() {
        // Creates, fills and registers the config on first use; later calls return the registered
        // instance without refreshing it.
        ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig(ApiRequestImpl.API_ID);
        if (apiConfig == null) {
            apiConfig = new ApiConfig.ApiConfigBuilder(ApiRequestImpl.API_ID).build();
            refreshApiConfigInternal(apiConfig);
            ApiConfigManager.getInstance().putConfig(ApiRequestImpl.API_ID, apiConfig);
        }
        return apiConfig;
    }
}
