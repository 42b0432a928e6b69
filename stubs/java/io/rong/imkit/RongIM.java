package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for RongCloud's IM kit (io.rong.imkit.RongIM), which no Maven registry serves. The IM
 * service is not rebuilt here: connecting accepts any non-empty token and takes it as the user id
 * (an empty one is reported as incorrect), answering on the main thread as the real SDK does.
 * Opening a chat room needs a connection; there is no chat screen, so the request is only logged.
 */
public class RongIM {

    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String connectedUserId;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        INSTANCE.main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    INSTANCE.connectedUserId = null;
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                INSTANCE.connectedUserId = token;
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** The user shown in chats: there is no chat screen here. */
    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    public void startChatRoomChat(Context context, String chatRoomId, boolean createIfNotExist) {
        if (connectedUserId == null) {
            Log.w(TAG, "not connected, chat room " + chatRoomId + " not opened");
            return;
        }
        Log.i(TAG, connectedUserId + " enters chat room " + chatRoomId);
    }
}
