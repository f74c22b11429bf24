// Stand-in for Google Play services' client (a sign-in service): there is no service to connect
// to, so building and connecting it always work and change nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public void connect() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
