/*
 * Reacts to connectivity broadcasts by showing a toast when no network is available; regaining a
 * connection shows nothing.
 */
package com.miberio.magnifier.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络连接变化(CONNECTIVITY_ACTION)时，断网则提示。
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity is checked again through NetInfoUtil instead of reading the broadcast's
        // extras.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !NetInfoUtil.isNetworkAvailable()) {
            ToastUtil.show("网络连接不可用，请检查网络设置");
        }
    }
}
