/*
 * Runs Google sign-in for the login screen and exposes two LiveData streams: one says whether
 * sign-in is in progress, the other carries the final success or failure. loginByGoogle starts
 * GoogleLoginClient with the application context. It maps the client's two callbacks, the Google
 * credential step and the app-server login step, to toasts and posted booleans.
 */
package com.sq.cloudui.ui.login.vm;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.oauth.GoogleLoginClient;
import com.sq.cloudui.oauth.OnOAuthLoginListener;
import com.sq.cloudui.pub.ToastUtils;

import org.json.JSONObject;

public class LoginViewModel extends ViewModel {
    /**
     * Returned by every loginByGoogle call, so observers from earlier calls also receive later
     * results.
     */
    private MutableLiveData<Boolean> mGoogleLoginLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> mLoadingLivedata = new MutableLiveData<>();


    public LiveData<Boolean> getLoadingLivedata() {
        return mLoadingLivedata;
    }

    public LiveData<Boolean> loginByGoogle() {
        mLoadingLivedata.postValue(true);
        GoogleLoginClient googleLogin = new GoogleLoginClient();
        googleLogin.login(SQApplication.getAppContext(), null, new OnOAuthLoginListener() {
            @Override
            public void onGoogleCredentialsResult(int errorCode, String token, JSONObject googleUserJO, Throwable e) {
                // Loading is cleared as soon as the credential step reports, whatever its code,
                // and is not set again for the server step.
                mLoadingLivedata.postValue(false);
                // Code 300 means failure here; a non-empty token is shown as the toast text,
                // otherwise a generic login-failure string is shown.
                if (errorCode == 300) {
                    if (!TextUtils.isEmpty(token)) {
                        ToastUtils.show(token);
                    } else {
                        ToastUtils.show(R.string.bp_toast_login_failure);
                    }

                    mGoogleLoginLiveData.postValue(false);
                }
            }

            @Override
            public void onAppServerLoginResult(int errorCode, String token, JSONObject jo, Throwable e) {
                // Only codes 200 and 300 post a result; any other code leaves the LiveData
                // unchanged.
                if (errorCode == 200) {
                    ToastUtils.show(R.string.bp_toast_login_success);
                    mGoogleLoginLiveData.postValue(true);
                } else if (errorCode == 300) {
                    if (!TextUtils.isEmpty(token)) {
                        ToastUtils.show(token);
                    } else {
                        ToastUtils.show(R.string.bp_toast_login_failure);
                    }

                    mGoogleLoginLiveData.postValue(false);
                }
            }
        });

        return mGoogleLoginLiveData;
    }
}
