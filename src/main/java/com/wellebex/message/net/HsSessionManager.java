/*
 * Keeps one H5Session per session id in a static map, creating and registering each session on its
 * first request.
 */
package com.wellebex.message.net;

import android.content.Context;

import com.wellebex.message.HsSessionException;

import java.util.HashMap;

public class HsSessionManager {
    private static HashMap<String, H5Session> sessions = new HashMap<String, H5Session>();

    /**
     * Rejects null or empty ids; later calls with the same id return the cached session and ignore
     * their context argument.
     */
    public static H5Session getSession(String sessionId, Context context) throws HsSessionException {
        if (sessionId == null || sessionId.isEmpty()) throw new HsSessionException("session id can't null.");
        H5Session session = null;
        if (sessions.containsKey(sessionId)) {
            session = sessions.get(sessionId);
        } else {
            session = new H5Session(context);
            session.setSessionId(sessionId);
            sessions.put(sessionId, session);
        }
        return session;
    }
}
