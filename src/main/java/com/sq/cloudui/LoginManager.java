/*
 * Holds the signed-in user as one in-memory UserBean and mirrors it as JSON in an encrypted
 * SharedPreferences file, so init must run first to open that store and reload the cached user.
 * Login, kick-out, logout and account removal each replace the bean, rewrite the cache, update the
 * global user id and post a LoginEvent on EventBus. A token end time kept in the default
 * LocalStorage store decides whether isLogin accepts the session. A separate ordered list of
 * recently used accounts lives as a JSON array in the same encrypted store.
 */
package com.sq.cloudui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sq.cloudui.api.HttpApis;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.thirdpart.eventbus.LoginEvent;
import com.sq.cloudui.thirdpart.eventbus.PersonInfoEvent;
import com.sq.cloudui.ui.telribex.bean.TelriBexRecordConfig;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final Logger log = LoggerFactory.getLogger(LoginManager.class);
    private static final String SP_KEY_USER_INFO = "userInfo";
    private static final String SP_KEY_LOGIN_RECORDS = "loginRecords";

    /**
     * Current user; login with null, kick and logout replace it with an empty UserBean rather than
     * null, and most getters fall back to an empty string when it is null.
     */
    private UserBean mUserBean;
    /**
     * Encrypted store named after the package plus "_user"; null until init, and the persisting
     * methods skip writing while it is null.
     */
    private SharedPreferences mSP;

    public void init(Context context) {
        Log.d(TAG, " init ");
        if (mSP == null) {
            mSP = getPreferences(context);
        }
        // getObjectFromCache returns a fresh UserBean instead of null when nothing is cached or
        // parsing fails, so the id can be read below without a null check.
        UserBean object = getObjectFromCache();
        mUserBean = object;
        AppConst.setUserId(String.valueOf(object.getUserId()));
    }

    public boolean isInitialized() {
        return mSP != null;
    }

    private static SharedPreferences getPreferences(Context context) {
        final String name = context.getPackageName() + "_user";
        return LocalStorage.getEncryptSp(name);
    }

    public String getToken() {
        return mUserBean != null ? mUserBean.getToken() : "";
    }

    public String getUserId() {
        return mUserBean != null ? ("" + mUserBean.getUserId()) : "";
    }

    public UserBean getUserInfo() {
        return mUserBean;
    }

    public String getAppKey() {
        return mUserBean != null ? mUserBean.getAppKey() : null;
    }

    public void loginSuccess(UserBean userBean) {
        loginSuccess(SQApplication.getAppContext(), userBean);
    }

    /**
     * A non-null bean with no token keeps the previous token, so a profile update that omits it
     * does not end the session. A null bean resets to an empty user and posts a logged-out event
     * at once. Both branches then push the token end time six days ahead and persist the bean.
     */
    public void loginSuccess(Context context, UserBean userBean) {
        if (userBean != null) {
            if (mUserBean != null && !TextUtils.isEmpty(mUserBean.getToken()) && TextUtils.isEmpty(userBean.getToken())) {
                String token = mUserBean.getToken();
                mUserBean = userBean;
                userBean.setToken(token);
            } else {
                mUserBean = userBean;
            }

            if (TextUtils.isEmpty(userBean.getToken())) {
            }

            AppConst.setUserId(String.valueOf(mUserBean.getUserId()));
            updateApiInfo();

            // The logged-in LoginEvent is not posted here; it comes later from the listener's
            // onMessage, which routes back through dispatchLoginMessage.
            CloudSdkEngine.getInstance().requestCloudLicense(new Bundle(), new LoginManagerSdkListener(this));
        } else {
            mUserBean = new UserBean();
            updateApiInfo();
            EventBus.getDefault().post(new LoginEvent(false, mUserBean.getToken(), mUserBean.getUserId()));
        }
        refreshUserTokenEndValidTime();
        putObjectToCache(mUserBean);
        Log.d(TAG, "login post event uid " + mUserBean.getUserId());
    }

    /**
     * All four checks must pass, so a user restored from cache after a kick or logout fails on the
     * end time even if a token was left behind.
     */
    public boolean isLogin() {
        if (mUserBean == null) {
            return false;
        }

        // token 有效
        // userId 有效
        // appkey 有效
        return !TextUtils.isEmpty(mUserBean.getToken())
                && mUserBean.getUserId() != 0
                && !TextUtils.isEmpty(mUserBean.getAppKey())
                && isUserTokenPeriodValid();
    }

    // 登录状态，宽松验证
    public boolean isLoginLoose() {
        return !TextUtils.isEmpty(mUserBean.getToken()) && mUserBean.getUserId() != 0;
    }

    /**
     * An end time of 0, the default when none was ever stored, counts as valid.
     */
    public boolean isUserTokenPeriodValid() {
        long endTime = getUserTokenEndValidTime();
        return endTime == 0 || System.currentTimeMillis() < endTime;
    }

    /**
     * Unlike handleLogoutSuccessWithoutEvent, this does not clear MemoryHolder or message-center
     * data and does not refresh the API user info; it also shows a toast when a context is given.
     */
    public void kicked(Context context) {
        Log.d(TAG, "---- kicked ---- ");
        if (mUserBean != null) {
            mUserBean = null;
        }
        mUserBean = new UserBean();
        putObjectToCache(mUserBean);
        AppConst.setUserId(null);

        TelriBexRecordConfig.clear();

        EventBus.getDefault().post(new LoginEvent(false, "", 0L));
        // Setting the end time to now makes isUserTokenPeriodValid false until the next login
        // refreshes it.
        setUserTokenValidTime(System.currentTimeMillis());
        if (context != null ){
            Toast.makeText(context,context.getResources().getString(R.string.bp_toast_user_kicked_tips),Toast.LENGTH_SHORT).show();
        }
    }

    public void logout() {
        logout(null);
    }

    /**
     * Local state is cleared only when the server call succeeds; on failure the callback gets
     * false and the session stays as it is.
     */
    public void logout(final LogoutCallBack callBack) {
        HttpClientRequest.logout(new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "logout success result " + result);
                handleLogoutSuccess();
                if (callBack != null) {
                    callBack.onResult(true, result);
                }
            }

            @Override
            public void onFailed(String result) {
                Log.w(TAG, "logout fail " + result);
                if (callBack != null) {
                    callBack.onResult(false, result);
                }
            }
        });
    }

    public void handleLogoutSuccess() {
        handleLogoutSuccessWithoutEvent();
        EventBus.getDefault().post(new LoginEvent(false, "", 0L));
    }

    /**
     * Clears the user, cache, global id, record config and in-memory user data without posting a
     * LoginEvent, for callers that announce the change themselves.
     */
    public void handleLogoutSuccessWithoutEvent() {
        Log.w(TAG, "handleLogoutSuccessWithoutEvent ");
        if (mUserBean != null) {
            mUserBean = null;
        }
        mUserBean = new UserBean();
        putObjectToCache(mUserBean);
        AppConst.setUserId(null);

        TelriBexRecordConfig.clear();

        setUserTokenValidTime(System.currentTimeMillis());
        MemoryHolder.INSTANCE.clearHolderUsrData();
        MsgCenterLiveModel.getInstance().clearMemoryMsgData();

        // Runs last so the API layer reads the already-reset empty user.
        updateApiInfo();
    }

    /**
     * callBack is used without a null check, so callers must pass one.
     */
    public void removeAccount(Bundle config, final RemoveAccountCallBack callBack) {
        HttpClientRequest.removeAccount(config, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                if (mUserBean != null) {
                    mUserBean = null;
                }

                // Success means the body parses into an HttpResult with code 1; an unparsable body
                // or any other code reports false to the callback.
                HttpResult httpResult = JsonUtil.toBean(result, HttpResult.class);
                if (httpResult == null) {
                    callBack.onResult(false, result);
                } else if (httpResult.getCode() == 1) {
                    handleLogoutSuccess();
                    callBack.onResult(true, result);
                } else {
                    callBack.onResult(false, result);
                }
            }

            @Override
            public void onFailed(String result) {
                callBack.onResult(false, result);
            }
        });
    }

    // Lets the SDK listener reach the private login-event handler
    public static boolean dispatchLoginMessage(LoginManager manager, int type, String msg) {
        return manager.postLoginEvent(type, msg);
    }

    /**
     * type and msg are ignored. Any SDK message posts a logged-in event with the current token and
     * user id, and false is always returned.
     */
    private boolean postLoginEvent(int type, String msg) {
        EventBus.getDefault().post(new LoginEvent(true, mUserBean.getToken(), mUserBean.getUserId()));
        return false;
    }

    private void updateApiInfo() {
        HttpApis.getInstance().updateApiUserInfo();
    }

    public void refreshUserTokenEndValidTime() {
        // 6 * 24 * 3600 * 1000 = 518,400,000 ms, six days, which still fits in an int before the
        // addition to the long.
        long endTime = System.currentTimeMillis() + 6 * 24 * 3600 * 1000;
        setUserTokenValidTime(endTime);
    }

    /**
     * 读取最后一次登录的账户
     */
    public String getLastLoginAccount(int type) {
        String account = null;

        LinkedHashMap<String, JSONObject> linkedHashMap = getLoginRecordsMap();
        List<String> keys = new ArrayList<>(linkedHashMap.keySet());
        for (int i = keys.size() - 1; i >= 0; i-- ){
            String userID = keys.get(i);
            JSONObject jsonObj = linkedHashMap.get(userID);
            if (type == JSONX.optInt(jsonObj, "type")){
                account = userID;
                break;
            }
        }
        return account;
    }

    /**
     * Keys the stored array by its "account" field in array order, skipping non-objects and empty
     * accounts; a repeated account keeps its first position but takes the later value. Malformed
     * JSON deletes the stored key and yields an empty map.
     */
    public LinkedHashMap<String, JSONObject> getLoginRecordsMap() {
        if (mSP == null) {
            Log.d(TAG, "getLoginRecords mSP == null");
            return null;
        }

        LinkedHashMap<String, JSONObject> linkedHashMap = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(mSP.getString(SP_KEY_LOGIN_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObj = array.optJSONObject(i);
                if (jsonObj != null){
                    String account = JSONX.optString(jsonObj, "account");
                    if (!TextUtils.isEmpty(account)) {
                        linkedHashMap.put(account, jsonObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mSP.edit().remove(SP_KEY_LOGIN_RECORDS).apply();
        }
        return linkedHashMap;
    }

    /**
     * 保存最近登录过的账户信息
     */
    public void putLastLoginAccount(String account, int type) {
        if (mSP == null) {
            Log.d(TAG, "putLastLoginAccount mSP == null");
            return;
        }
        LinkedHashMap<String, JSONObject> linkedHashMap = getLoginRecordsMap();
        // Removing first moves the account to the end, since putting an existing key into a
        // LinkedHashMap keeps its old position: records [a, b] with a saved again become [b, a].
        linkedHashMap.remove(account);

        Map<String, Object> map = new HashMap<>(3);
        map.put("account", account);
        map.put("type", type);
        map.put("time", System.currentTimeMillis());

        linkedHashMap.put(account, new JSONObject(map));
        // The list is written back in map order with no size limit.
        mSP.edit().putString(SP_KEY_LOGIN_RECORDS, new JSONArray(linkedHashMap.values()).toString()).apply();
    }

    public synchronized void putObjectToCache(UserBean userBean) {
        if (mSP != null) {
            String cacheJson = JsonUtil.toJson(userBean);
            Log.d(TAG, "putObjectToCache");
            // commit writes synchronously, so the user JSON is on disk before the method returns,
            // unlike the apply calls used for the other keys.
            mSP.edit().putString(SP_KEY_USER_INFO, cacheJson).commit();
        }
    }

    private UserBean getObjectFromCache() {
        UserBean user = null;
        try {
            if (mSP != null) {
                String cacheJson = mSP.getString(SP_KEY_USER_INFO, "");
                Log.d(TAG, "cacheJson read");
                if (!TextUtils.isEmpty(cacheJson)) {
                    user = JsonUtil.toBean(cacheJson, UserBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (user == null) {
            user = new UserBean();
        }

        return user;
    }

    /**
     * Kept in the default LocalStorage store, separate from the encrypted user store that holds
     * the bean.
     */
    public void setUserTokenValidTime(long endValidTime) {
        LocalStorage.getDefault().edit().putLong("token_end_valid_time", endValidTime).apply();
    }

    public long getUserTokenEndValidTime() {
        return LocalStorage.getDefault().getLong("token_end_valid_time", 0);
    }

    public String getImSign() {
        return mUserBean == null ? "" : mUserBean.getImSign();
    }

    /**
     * Overlays every top-level key of the incoming JSON on the current bean's JSON, so new values
     * win and absent keys are kept: current {name:"a", avatar:"x"} merged with {avatar:"y"} gives
     * {name:"a", avatar:"y"}. Malformed input throws before the bean is replaced and is only
     * logged.
     */
    public synchronized void updateUserBeanIfNeed(String userDetailInfoJson) {
        try {
            JSONObject originalJson = new JSONObject(JsonUtil.toJson(mUserBean));
            JSONObject newJsonObject = new JSONObject(userDetailInfoJson);
            Iterator<String> keys = newJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                originalJson.put(key, newJsonObject.opt(key));
            }
            mUserBean = JsonUtil.toBean(originalJson.toString(), UserBean.class);

            if (mSP != null) {
                // The merged JSON string itself is cached, so fields UserBean does not map are
                // still stored.
                mSP.edit().putString(SP_KEY_USER_INFO, originalJson.toString()).commit();
            }

            EventBus.getDefault().post(new PersonInfoEvent(mUserBean));
        } catch (Exception e) {
            Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    public String getUserInfoJson() {
        return mSP.getString(SP_KEY_USER_INFO, "{}");
    }

    public String getAvatarUrl() {
        return mUserBean.getAvatar();
    }

    /**
     * Both parts must be non-empty and a user must be present; the license is stamped with the
     * current time and persisted at once.
     */
    public void updateCloudLicense(String ak, String sk) {
        Log.e(TAG, " updateCloudLicense ak " + ak);
        if (!TextUtils.isEmpty(ak) && !TextUtils.isEmpty(sk) && mUserBean != null) {
            Log.e(TAG, " updateCloudLicense update... " + ak);
            mUserBean.setLicenseCreateTime(System.currentTimeMillis());
            mUserBean.setCloudLicense(new String[]{ak, sk});
            putObjectToCache(mUserBean);
        }
    }

    private LoginManager() {
    }

    /**
     * The JVM initialises Inner, and so creates the single instance, on the first getInstance
     * call.
     */
    private static class Inner {
        static final LoginManager loginManager = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Inner.loginManager;
    }

    public interface LogoutCallBack { void onResult(boolean ok, String data); }
    /**
     * Same result shape as logout: true only when the server confirmed removal.
     */
    public interface RemoveAccountCallBack extends LogoutCallBack {}

    public interface AccountType {
        int MOBILE = 0;
        int EMAIL = 1;
        int GOOGLE = 2;
        int FACEBOOK = 3;
    }

    public interface LoginSubType {
        int VERIFY_CODE = 0;
        int PASS_WORD = 1;
    }
}
