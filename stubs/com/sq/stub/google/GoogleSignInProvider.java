/*
 * STAND-IN for the Google sign-in service behind androidx.credentials (on a device, Google Play
 * services answers GetGoogleIdOption). Declared in the manifest as the app's credential provider,
 * it offers the device's Google accounts (AccountManager type "com.google"): the first one gets a
 * GoogleIdTokenCredential with an ID token from GoogleIdTokens; with none the answer is
 * NoCredentialException, as on a device without an account. Nothing else is supported.
 */
package com.sq.stub.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class GoogleSignInProvider implements CredentialProvider {
    private final Context mContext;

    public GoogleSignInProvider(Context context) {
        mContext = context;
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetGoogleIdOption) option = (GetGoogleIdOption) o;
        }
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        if (option == null || accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google account on this device")));
            return;
        }
        Account account = accounts[0];
        String token = GoogleIdTokens.issue(option.getServerClientId(), account.name, account.name, account.name);
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(account.name).setIdToken(token).setDisplayName(account.name).build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
