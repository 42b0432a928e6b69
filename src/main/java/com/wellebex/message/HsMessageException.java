package com.wellebex.message;

/**
 * A frame or message that does not follow the protocol, e.g. a malformed proto header.
 */
public class HsMessageException extends Exception {

    public HsMessageException(String message) {
        super(message);
    }

    public HsMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
