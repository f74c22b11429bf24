// Stand-in for Google Play services (a sign-in service): a sign-in's outcome, with its account
// when it succeeded.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
