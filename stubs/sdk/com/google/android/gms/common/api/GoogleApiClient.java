// Stand-in for Google Play services' client (a sign-in service): it keeps the APIs it was built
// for and whether it is connected; there is no service to connect to, so connecting always works.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        connected = true;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
