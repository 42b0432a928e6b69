/*
 * Declares the session contract: sending messages with a callback and optional tag, starting a
 * connection through addSessionListener, building messages, and reading config and status.
 * SessionStatus lists connection states, and Errors is the result code passed to callbacks and
 * listeners.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsMessage;

public interface IH5Session {
    public static enum SessionStatus {NEW, INITIATING, INITIATED, DESTROY}

    public static enum Errors {SUCCESS, TIMEOUT, INITIATING, CONNECTED_FAIL, NETWORK_UNAVAILABLE, SERIALIZE_FAIL, MSG_PARSE_FAIL, MSG_TOO_LONG, QUEUE_FULL, FILE_PERMISSION_DENIED, NET_PERMISSION_DENIED}

    public void sendMessage(HsMessage message, ResponseCallback callback);

    public void sendMessageWithTag(HsMessage message, ResponseCallback callback, Object tag);

    public void sendMessageWithRetry(HsMessage message, ResponseCallback callback, Object tag, int maxTimeouts, int maxRetries);

    /**
     * In H5Session this also starts a connect attempt, and a null listener only triggers that
     * attempt.
     */
    public void addSessionListener(SessionListener listener);

    public HsMessage createMessage(int type, int systemNo, int flags);

    public Errors getLastError();

    public SessionConfig getConfig();

    public Errors getRequestError();

    public Errors getResponseError();

    public SessionStatus getStatus();
}
