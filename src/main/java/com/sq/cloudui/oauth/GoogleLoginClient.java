/*
 * Signs a user in with Google through Android Credential Manager, then exchanges the Google ID
 * token with the app backend. login builds a Google ID request and runs getCredentialAsync on a
 * shared single-thread executor. Errors are mapped to localized messages and reported through
 * onGoogleCredentialsResult. On success, handleSignIn branches on the credential subtype. Passkey
 * and password credentials are only reported to the listener. A Google ID token credential is
 * reported and then sent to the backend by requestBackendToLogin, whose outcome arrives through
 * onAppServerLoginResult.
 */
package com.sq.cloudui.oauth;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.BundleUtil;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ResUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginClient implements IOAuthLogin {

    // Google OAuth
    private static final String TAG = "GoogleOauthClient";
    /**
     * Passed as the server client ID, so the ID token that Google returns is issued for this
     * client as its audience.
     */
    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    /**
     * One thread shared by every instance; Credential Manager runs its callbacks on it, so
     * listeners are called off the main thread and must switch threads before touching views.
     */
    private static final ExecutorService CREDENTIAL_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * Every branch reports CODE_LOGIN_SUCCESS, so unrecognised credential types can be told apart
     * only by a non-null msg with null data. Only the Google ID token branch goes on to the
     * backend.
     */
    private void handleSignIn(GetCredentialResponse result, OnOAuthLoginListener listener) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            Log.d(TAG, "handleSignIn: " + responseJson);
            if (listener != null) {
                JSONObject jsonObject = null;
                try {
                    // If the passkey response is not valid JSON, jsonObject stays null and the
                    // listener still gets success with null data.
                    jsonObject = new JSONObject(responseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS, null, jsonObject, null);
            }

        } else if (credential instanceof PasswordCredential) {
            PasswordCredential passwordCredential = (PasswordCredential) credential;
            String username = passwordCredential.getId();
            String password = passwordCredential.getPassword();
            Bundle data = credential.getData();
            String type = credential.getType();
            Map<String, Object> map = new HashMap<>();
            map.put("id", username);
            map.put("password", password);
            map.put("type", type);
            if (listener != null) {
                listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS, null, new JSONObject(map), null);
            }
            Log.d(TAG, "handleSignIn: " + username + " " + type);
        } else if (credential instanceof CustomCredential) {
            // The type is compared as a literal string, and only this type is unpacked as a
            // GoogleIdTokenCredential.
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                    .equals(credential.getType())) {
                // Use googleIdTokenCredential and extract id to validate and
                // authenticate on your server.
                GoogleIdTokenCredential googleIdTokenCredential =
                        GoogleIdTokenCredential.Companion.createFrom(((CustomCredential) credential).getData());
                String idToken = googleIdTokenCredential.getIdToken();
                // Seven fields are collected, which matches the initial capacity. displayName,
                // phoneNumber and the name parts may be absent from the Google account.
                Map<String, Object> map = new HashMap<>(7);
                map.put("id", googleIdTokenCredential.getId());
                map.put("displayName", googleIdTokenCredential.getDisplayName());
                map.put("profilePictureUri", googleIdTokenCredential.getProfilePictureUri());
                map.put("idToken", idToken);
                map.put("phoneNumber", googleIdTokenCredential.getPhoneNumber());
                map.put("familyName", googleIdTokenCredential.getFamilyName());
                map.put("givenName", googleIdTokenCredential.getGivenName());
                // The listener hears about the credential before the backend request starts, so
                // one login produces two callbacks: this one and a later onAppServerLoginResult.
                if (listener != null) {
                    listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS, null, new JSONObject(map), null);
                }
                // Runs even when listener is null; the backend login and LoginManager update still
                // happen.
                requestBackendToLogin(new JSONObject(map), idToken, listener);
            } else {
                // Catch any unrecognized custom credential type here.
                Log.w(TAG, "google Unexpected type of credentia 111");
                if (listener != null) {
                    listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS, "google Unexpected type of credentia 111", null, null);
                }
            }

        } else {
            // Catch any unrecognized credential type here.
            if (listener != null) {
                listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS, "google Unexpected type of credentia 333", null, null);
            }
            Log.d(TAG, "google Unexpected type of credentia 222");
        }
    }

    private void requestBackendToLogin(JSONObject googleCredentialInfo, String idToken, OnOAuthLoginListener listener) {
        Bundle bundle = new Bundle();
        // Only the raw ID token is sent, under the key "token".
        bundle.putString("token", idToken);
        HttpClientRequest.requestGoogleLogin(bundle, new IHttpRespListener() {
            @Override
            public void onFailed(String error) {
                // The error may be a JSON body or plain text; when it is not JSON, jsonObject is
                // null and the message falls back to the raw error string if getMessage returns an
                // empty one.
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msg = HttpResultUtil.getMessage(jsonObject);
                    if (TextUtils.isEmpty(msg)) msg = error;
                    listener.onAppServerLoginResult(OnOAuthLoginListener.CODE_ERROR, msg, jsonObject, null);
                }
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String json) {
                // The body is parsed into HttpResult<UserBean> by using a parameterised type; the
                // cast is unchecked.
                HttpResult<UserBean> ret = (HttpResult<UserBean>) JsonUtil.toBean(json,
                        JsonUtil.getType(HttpResult.class, UserBean.class));
                // If the body cannot be parsed into an HttpResult, the listener is told with
                // CODE_ERROR.
                if (ret == null) {
                    if (listener != null) {
                        listener.onAppServerLoginResult(OnOAuthLoginListener.CODE_ERROR, "Invalid response data", null, null);
                    }
                    return;
                }
                JSONObject jsonObject = null;
                // The same body is parsed a second time as a plain JSONObject, so the listener
                // receives the full server response.
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    if (ret.isSuccess()) {
                        // Success requires both a successful result and a non-empty token.
                        // Example: isSuccess true but data null, or token "", is reported as
                        // CODE_ERROR "Invalid user data".
                        if (ret.getData() == null ||
                                TextUtils.isEmpty(ret.getData().getToken())) {
                            listener.onAppServerLoginResult(OnOAuthLoginListener.CODE_ERROR, "Invalid user data", jsonObject, null);
                        } else {
                            // The user is handed to LoginManager before the listener is notified,
                            // so listener code already sees the logged-in state.
                            LoginManager.getInstance().loginSuccess(ret.getData());
                            listener.onAppServerLoginResult(OnOAuthLoginListener.CODE_LOGIN_SUCCESS,
                                    null, jsonObject, null);
                        }
                    } else {
                        // On a server-reported failure, the message comes from the response body;
                        // it is null if the body could not be parsed.
                        listener.onAppServerLoginResult(OnOAuthLoginListener.CODE_ERROR,
                                HttpResultUtil.getMessage(jsonObject),
                                jsonObject, null);
                    }
                }
            }
        });
    }

    @Override
    public void login(Context context, JSONObject clientInfo, OnOAuthLoginListener listener) {
        // Filtering off lists every Google account on the device, not only accounts that have used
        // this app before; with auto-select off the user always confirms in the picker.
        GetGoogleIdOption googleIdOption =
                new GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(false)
                        .setServerClientId(GOOGLE_WEB_CLIENT_ID)
                        .setAutoSelectEnabled(false)
                        .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Reports CODE_AUTH_CANCEL through the credentials callback if this signal is cancelled.
        cancellationSignal.setOnCancelListener(() -> {
            Log.d(TAG, "cancel");
            if (listener != null) {
                listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_AUTH_CANCEL, null, null, null);
            }
        });

        // The context is used to show the account picker, so it is expected to be an Activity
        // context.
        CredentialManager credentialManager = CredentialManager.create(context);
        credentialManager.getCredentialAsync(
                context,
                request,
                cancellationSignal,
                CREDENTIAL_EXECUTOR,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        e.printStackTrace();
                        Log.d(TAG, "onError: " + e.getMessage());
                        String errorMsg = null;
                        // GetPublicKeyCredentialDomException is a subclass of
                        // GetPublicKeyCredentialException, so it must be tested first. Any other
                        // exception type leaves errorMsg null, and the listener still receives the
                        // exception itself.
                        if (e instanceof NoCredentialException) {
                            errorMsg = ResUtil.getString(R.string.bp_toast_no_google_credential);
                        } else if (e instanceof GetPublicKeyCredentialDomException) {
                            errorMsg = ResUtil.getString(R.string.bp_get_public_key_credential_dom_fail);
                        } else if (e instanceof GetPublicKeyCredentialException) {
                            errorMsg = ResUtil.getString(R.string.bp_toast_get_google_public_key_credential_fail);
                        } else if (e instanceof GetCredentialCancellationException) {
                            errorMsg = ResUtil.getString(R.string.bp_toast_get_credential_cancel);
                        } else if (e instanceof GetCredentialInterruptedException) {
                            errorMsg = ResUtil.getString(R.string.bp_toast_get_credential_interrupted);
                        }

                        if (listener != null) {
                            listener.onGoogleCredentialsResult(OnOAuthLoginListener.CODE_ERROR, errorMsg, null, e);
                        }
                    }

                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // Runs on CREDENTIAL_EXECUTOR's thread, as does every listener call that
                        // handleSignIn makes.
                        handleSignIn(result, listener);
                    }
                });
    }
}
