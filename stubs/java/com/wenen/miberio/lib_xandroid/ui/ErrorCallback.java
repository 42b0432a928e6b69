package com.wenen.miberio.lib_xandroid.ui;

/**
 * Stand-in for the lib_xandroid error contract (an outside library no registry serves): a failed
 * request is reported without detail, with the server's code, or with a message.
 */
public interface ErrorCallback {

    void onError();

    void onError(int code);

    void onError(String msg);
}
