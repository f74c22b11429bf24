// Stand-in for Google Play services (a sign-in service): a result that is handed to its callback
// as soon as one is set, since the stand-in finishes every call at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
