/*
 * Drives three account flows: requesting SMS or email verification codes through LoginModel,
 * setting a password for the signed-in user, and resetting a forgotten password with a code.
 * Passwords are RSA-encrypted and Base64-encoded before they go into the request Bundles sent by
 * HttpClientRequest. Outcomes reach the UI as GetResult values posted to LiveData, so observers
 * are notified on the main thread whichever thread the callback runs on. The set-password flow
 * also reports to an optional submit listener and updates the cached user on success.
 */
package com.sq.cloudui.ui.login.vm;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.ui.login.model.LoginModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountViewModel extends ViewModel {
    private static final String TAG = "AccountViewModel";
    /**
     * Built once per ViewModel from the embedded key string; requestSetAccountPw posts an error
     * instead of sending a request when this is null.
     */
    private RSACryptoUtil.RSAEncoder mRsaEncoder = RSACryptoUtil.newEncoder("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwM5iCtUFKJ+k4SiEvw/UCs/uzipsTBzPAxPp0FxpETDQqr1azSRZtsU+OkljrkPQLppvrELd90NGc1PxTvdjkpDQ6AOUCkxs/rsGTr7G7TPJU7ZmXWJFGubIac9ohFXhenaeVbgDV7pVtygnrx88qPc240xFO4x8CJIWPyAgE7BBtQsHH0odWdNwGxS/tYVTq7vAvUSShP32pD9pGHNfXCJNpOZ2DPPpGF+1IPthbinJNCZDYNZ4B67UQGg/3xztoCp4gwei6GKaYqIOStmK5XsmsDpv+xLRUnxs1W3w0xy61JKsHR0n8yXkfSlX6ah8GIJEroX1oNYNr+SnR4corwIDAQAB");
    private LoginModel mLoginModel = new LoginModel();
    /**
     * Shared by the mobile and email code requests, so a posted result does not say which request
     * produced it.
     */
    private MutableLiveData<GetResult<String>> mGetVerifyCodeLiveData = new MutableLiveData<>();
    private MutableLiveData<GetResult<String>> mSetPwWhenForgetLiveData = new MutableLiveData<>();
    /**
     * Created lazily on the first requestSetAccountPw call and reused after that, so every call
     * returns the same LiveData.
     */
    private MutableLiveData<GetResult<String>> mSetPwLiveData;

    private OnGetResultListener<Boolean> mOnSubmitResultListener;

    public MutableLiveData<GetResult<String>> getGetVerifyCodeLivedata() {
        return mGetVerifyCodeLiveData;
    }


    public MutableLiveData<GetResult<String>> getSetPwWhenForgetLivedata() {
        return mSetPwWhenForgetLiveData;
    }

    /**
     * A loading dialog is shown before the request and dismissed in the callback. Code 200 posts a
     * success carrying the server message, and any other code posts an error carrying it.
     */
    private void requestVerifyCodeInternal(Bundle params) {
        Dialogs.showLoading();
        mLoginModel.requestVerifyCode(params, (code, userBean) -> {
            Dialogs.dismissLoading();
            if (code == 200) {
                mGetVerifyCodeLiveData.postValue(GetResult.success(userBean.getMessage()));
            } else {
                mGetVerifyCodeLiveData.postValue(GetResult.error(userBean.getMessage()));
            }
        });
    }

    public void requestMobileVerifyCode(String phoneNumber) {
        Bundle params = new Bundle();
        params.putString("phoneNumber", phoneNumber);
        requestVerifyCodeInternal(params);
    }

    /**
     * receiveType 1 is added only in the email form; the mobile form sends the phone number alone.
     */
    public void requestEmailVerifyCode(String email) {
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putInt("receiveType", 1);
        requestVerifyCodeInternal(params);
    }

    public LiveData<GetResult<String>> requestSetAccountPw(String newPw) {
        if (mSetPwLiveData == null) {
            mSetPwLiveData = new MutableLiveData<>();
        }

        if (mRsaEncoder == null) {
            mSetPwLiveData.postValue(GetResult.error(400, "rsa encoder is null"));
            return mSetPwLiveData;
        }

        Bundle reqParams = new Bundle();
        // Only the Base64 ciphertext is put into the Bundle under "password".
        String pwEncryptBase64 = mRsaEncoder.encryptBase64(newPw);
        reqParams.putString("password", pwEncryptBase64);

        HttpClientRequest.updateUserInfo(reqParams, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                if (mOnSubmitResultListener != null) {
                    mOnSubmitResultListener.onResult(GetResult.success(null));
                }

                // Sets passwordStatus to 1 on the cached user and writes the object back, so later
                // reads of the cache see the new status.
                UserBean userBean = LoginManager.getInstance().getUserInfo();
                userBean.setPasswordStatus(1);
                LoginManager.getInstance().putObjectToCache(userBean);
                mSetPwLiveData.postValue(GetResult.success(ResUtil.getString(R.string.bp_toast_modify_success)));

            }

            @Override
            public void onFailed(String result) {
                // Defaults are code 400 and an empty message. A body that is not JSON supplies the
                // exception message instead, and an empty message falls back to the localized
                // failure text.
                String message = "";
                int code = 400;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    message = HttpResultUtil.getMessage(jsonObject);
                    code = HttpResultUtil.getIntCode(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }

                if (TextUtils.isEmpty(message)) {
                    message = ResUtil.getString(R.string.bp_toast_modify_fail);
                }


                // The listener receives the raw response body, while the LiveData receives the
                // parsed code and message.
                if (mOnSubmitResultListener != null) {
                    mOnSubmitResultListener.onResult(GetResult.error(result));
                }
                mSetPwLiveData.postValue(GetResult.error(code, message));

            }

            @Override
            public void onProgress(float progress) {
                // Progress goes to HttpRespHelper, not to any LiveData.
                HttpRespHelper.notifyResult(this, progress);
            }
        });

        return mSetPwLiveData;
    }

    public void requestSetPwWhenForget(String account, String newPw, String verifyCode, String codeType) {
        Bundle reqParams = new Bundle();
        // Any codeType other than "mobile" sends the account as an email.
        if ("mobile".equals(codeType)) {
            reqParams.putString("phoneNumber", account);
        } else {
            reqParams.putString("email", account);
        }

        // Starts as newPw and is replaced only when encryption returns; an encryption exception is
        // logged.
        String encryptPw = newPw;
        try {
            encryptPw = RSACryptoUtil.encryptBase64(newPw, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwM5iCtUFKJ+k4SiEvw/UCs/uzipsTBzPAxPp0FxpETDQqr1azSRZtsU+OkljrkPQLppvrELd90NGc1PxTvdjkpDQ6AOUCkxs/rsGTr7G7TPJU7ZmXWJFGubIac9ohFXhenaeVbgDV7pVtygnrx88qPc240xFO4x8CJIWPyAgE7BBtQsHH0odWdNwGxS/tYVTq7vAvUSShP32pD9pGHNfXCJNpOZ2DPPpGF+1IPthbinJNCZDYNZ4B67UQGg/3xztoCp4gwei6GKaYqIOStmK5XsmsDpv+xLRUnxs1W3w0xy61JKsHR0n8yXkfSlX6ah8GIJEroX1oNYNr+SnR4corwIDAQAB");
        } catch (Exception e) {
            Log.d(TAG, "rsa encryptBase64 error " + e);
        }
        reqParams.putString("password", encryptPw);
        reqParams.putString("verificationCode", verifyCode);

        Dialogs.showLoading();

        HttpClientRequest.setPwWhenForgetPassword(reqParams, new IHttpRespListener() {
            @Override
            public void onFailed(String result) {
                Dialogs.dismissLoading();
                // If the failure body is not JSON, a generic failure message is posted.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = HttpResultUtil.getMessage(jsonObject);
                    mSetPwWhenForgetLiveData.postValue(GetResult.error(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mSetPwWhenForgetLiveData.postValue(GetResult.error(ResUtil.getString(R.string.bp_toast_modify_fail)));
                }

            }

            @Override
            public void onSuccess(String result) {
                Dialogs.dismissLoading();
                try {
                    JSONObject reqResult = new JSONObject(result);
                    // A success is posted only when the response's data field reads true.
                    boolean data = JSONX.optBoolean(reqResult, "data");
                    if (data) {
                        GetResult<String> getResult = GetResult.success(result);
                        mSetPwWhenForgetLiveData.postValue(getResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

        });
    }

    /**
     * The listener is read when the set-password response arrives, so it must be set before then
     * to be notified.
     */
    public void setOnSubmitResultListener(OnGetResultListener<Boolean> onSubmitResultListener) {
        mOnSubmitResultListener = onSubmitResultListener;
    }
}
