// Stand-in for Google sign-in (the service can't be had here). The sign-in result intent carries
// the account's e-mail under EXTRA_ACCOUNT; without it the sign-in has failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return Task.forException(new Exception("Sign-in failed", new IllegalStateException("No account was chosen")));
        }
        return Task.forResult(new GoogleSignInAccount(email));
    }
}
