// Stand-in for Google Play services (a sign-in service): receives a call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
