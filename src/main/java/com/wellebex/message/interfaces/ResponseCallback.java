/*
 * Receives a request's result code and its response message, if any.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsMessage;

public abstract interface ResponseCallback
{
  public abstract void onResult(IH5Session.Errors error, HsMessage message);
}
