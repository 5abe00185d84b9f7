/*
 * Contract for a provider-specific login that reports its results asynchronously through
 * OnOAuthLoginListener.
 */
package com.sq.cloudui.oauth;

import android.content.Context;

import org.json.JSONObject;

public interface IOAuthLogin {
    void login(Context context, JSONObject clientInfo, OnOAuthLoginListener listener);
}
