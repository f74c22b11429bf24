/*
 * Reports whether the device has a connected active network; when there is no active network at
 * all, the answer is false.
 */
package com.evradex.nikita.beef;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class checkConnection {
    public static boolean isInternetIsConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
