package com.wellebex.message;

/**
 * A session that cannot be had, e.g. asked for without an id.
 */
public class HsSessionException extends Exception {

    public HsSessionException(String message) {
        super(message);
    }
}
