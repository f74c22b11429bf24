/*
 * Starts the app. When the "auth" preference is true, it stores the intent's data URI in
 * MyApplication, shows a loading dialog that cannot be cancelled, and starts TaskMain2, all before
 * any layout is set. Otherwise it shows the login layout and builds a GoogleApiClient for Google
 * sign-in. A successful sign-in copies the account's name, surname, email and id into
 * MyApplication, marks it as a Google user, and opens GetNumber for the remaining details.
 * register opens CreateActivity.
 */
package com.evradex.nikita.beef;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The launcher. A signed-in user (pref "auth") gets the loading dialog while TaskMain2 loads the
 * menu and events and opens the main screen, with the intent's link kept for it; anyone else gets
 * the login screen: Google sign-in, then the phone number, or the registration form.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This tags the sign-in request so onActivityResult can pick out its result.
     */
    static final int RC_SIGN_IN = 9001;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplication();
        if (getSharedPreferences(MyApplication.MY_PREFS_NAME, MODE_PRIVATE).getBoolean("auth", false)) {
            // The link is stored before loading starts, so it is already in MyApplication for the
            // screen opened after loading.
            app.setUri(getIntent().getData());
            ProgressDialog dialog = app.getDialog(this);
            dialog.setMessage("Loading ...");
            dialog.setCancelable(false);
            dialog.show();
            new TaskMain2(app, this, DBHelper.getInstance(getApplicationContext()), this).execute();
            // Returning here skips the login layout and the GoogleApiClient, so googleApiClient
            // stays null in this branch.
            return;
        }
        setContentView(R.layout.activity_main);
        // enableAutoManage ties the client's connection to this activity's lifecycle. A failed
        // connection shows only a short toast.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Toast.makeText(getApplicationContext(), R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API).build();
    }

    public void signIn(View v) {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }

    public void register(View v) {
        startActivity(new Intent(this, CreateActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Both a cancelled and a failed sign-in get the same toast, and no user data is stored.
        if (!result.isSuccess()) {
            Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        MyApplication app = (MyApplication) getApplication();
        app.setName(account.getGivenName());
        app.setSurname(account.getFamilyName());
        app.setEmail(account.getEmail());
        app.setId(account.getId());
        // The Google flag and the account fields must be in MyApplication before GetNumber starts,
        // because it fills its form from them.
        app.setIsGoogle(true);
        startActivity(new Intent(this, GetNumber.class));
    }
}
