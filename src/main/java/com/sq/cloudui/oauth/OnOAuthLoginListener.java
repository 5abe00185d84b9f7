/*
 * Callbacks for the two stages of an OAuth login, getting the provider credential and then the app
 * server login, which share one set of result codes.
 */
package com.sq.cloudui.oauth;

import org.json.JSONObject;

public interface OnOAuthLoginListener {
    int CODE_LOGIN_SUCCESS = 200;
    int CODE_ERROR = 300;
    int CODE_AUTH_CANCEL = 1001;
    void onGoogleCredentialsResult(int code, String msg, JSONObject data, Throwable e);
    void onAppServerLoginResult(int code, String msg, JSONObject data, Throwable e);
}
