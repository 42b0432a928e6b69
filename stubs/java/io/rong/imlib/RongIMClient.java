package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM client library (io.rong.imlib), which no Maven registry serves.
 * Only what the app calls: the connect callback and its error codes. The IM service itself is not
 * rebuilt; {@link io.rong.imkit.RongIM} holds the connection state.
 */
public class RongIMClient {

    public abstract static class ConnectCallback {

        /** Connected; the argument is the IM user id. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        /** The token is empty or was not issued for this app. */
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        RC_CONN_ID_REJECT(31002),
        RC_CONN_USER_OR_PASSWD_ERROR(31004),
        RC_NET_UNAVAILABLE(30002);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
