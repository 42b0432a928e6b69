/*
 * Told of each connection result, with the session that produced it.
 */
package com.wellebex.message.interfaces;

public abstract interface SessionListener
{
  public abstract void onStatusChanged(IH5Session.Errors error, IH5Session session);
}
