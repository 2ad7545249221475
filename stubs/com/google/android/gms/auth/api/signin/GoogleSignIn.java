// Stand-in for Google sign-in (the service can't be had here). The sign-in result intent carries
// the account's e-mail under EXTRA_ACCOUNT; without it the sign-in has failed. The sign-in intent
// opens SignInActivity, which answers with an account; the last account signed in is kept.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String PREFS = "google_sign_in";

    private static GoogleSignInAccount lastAccount;

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            // A plain Exception; the real call fails with ApiException.
            return Task.forException(new Exception("Sign-in failed", new IllegalStateException("No account was chosen")));
        }
        lastAccount = new GoogleSignInAccount(email);
        return Task.forResult(lastAccount);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The account of the last successful sign-in, or null when none has been made. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        if (lastAccount == null) {
            String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_ACCOUNT, null);
            return email == null ? null : new GoogleSignInAccount(email);
        }
        return lastAccount;
    }
}
