// Stand-in for Google's account chooser (sign-in can't be had here): answers the sign-in intent at
// once with this machine's stand-in account and keeps it as the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static final String ACCOUNT = "player@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().putString(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
        finish();
    }
}
