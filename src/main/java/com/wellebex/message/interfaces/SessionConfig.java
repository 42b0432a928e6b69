/*
 * Connection settings a session reads: host, port, timeout, queue capacity and cache directory,
 * plus a read-only heartbeat delay.
 */
package com.wellebex.message.interfaces;

public abstract interface SessionConfig
{
  public abstract void setPort(int port);

  public abstract int getPort();

  public abstract void setTimeout(int timeout);

  /**
   * H5Session treats this value as seconds.
   */
  public abstract int getTimeout();

  public abstract void setQueueSize(int size);

  public abstract int getQueueSize();

  public abstract void setCachePath(String path);

  public abstract String getCachePath();

  public abstract void setHost(String host);

  public abstract String getHost();

  public abstract int getHeartbeatDelay();
}
