/*
 * Passes the token and callback straight to RongIM.connect; success or failure is reported only
 * through the callback.
 */
package com.miberio.magnifier.utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 直播间聊天(融云 IM)的连接入口。
 */
public final class LiveKit {

    private LiveKit() {
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIM.connect(token, callback);
    }
}
