/*
 * Asks ConnectivityManager, through the app context, whether an active network is connected.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrivex.magnifier.App;

public final class NetInfoUtil {

    private NetInfoUtil() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // If the service cannot be obtained, the device is treated as offline.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnected excludes a network that is still connecting.
        return info != null && info.isConnected();
    }
}
