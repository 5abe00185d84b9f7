/*
 * STAND-IN for the device's credential service with its Google sign-in provider (on a device,
 * Google Play services answers a GetGoogleIdOption through android.credentials.CredentialManager).
 * A Robolectric shadow, registered in robolectric.properties: it offers the device's Google
 * accounts (AccountManager type "com.google"); the first one gets a Google ID token credential with
 * a token from GoogleIdTokens, and with none the answer is "no credential", as on a device without
 * an account. Other credential types are not offered.
 */
package com.sq.stub.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(value = android.credentials.CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                 Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(o.getType())) {
                option = GetGoogleIdOption.createFrom(o.getCredentialRetrievalData());
            }
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (option == null || accounts.length == 0) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    GetCredentialException.TYPE_NO_CREDENTIAL, "no Google account on this device")));
            return;
        }
        String email = accounts[0].name;
        GoogleIdTokenCredential google = new GoogleIdTokenCredential.Builder().setId(email).setDisplayName(email)
                .setIdToken(GoogleIdTokens.issue(option.getServerClientId(), email, email, email)).build();
        Credential credential = new Credential(google.getType(), google.getData());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }
}
