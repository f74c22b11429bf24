// Stand-in for Google Play services' sign-in (a sign-in service). There is no account picker here:
// the sign-in Intent names no screen, and whoever answers it puts the account into the returned
// Intent as the extras id, email, givenName and familyName. Signing out always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
