/*
 * Holds session settings in plain fields; all but timeout and retryLimit start at zero or null, so
 * host, port, cache path and queue size must be set before connecting.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.SessionConfig;

class SessionConfigImpl implements SessionConfig {
    private int queueSize;
    private int port;
    private int timeout;
    private String cachePath;
    private String host;
    private int heartbeatDelay;
    final int retryLimit;

    SessionConfigImpl() {
        this.retryLimit = 6;
        // Six, read as seconds by H5Session, which multiplies it by 1000 for waits and packet
        // timeouts.
        this.timeout = 6;
    }

    @Override
    public int getHeartbeatDelay() {
        // No setter exists here, so this stays 0 and H5Session falls back to a 30-second heartbeat
        // delay.
        return this.heartbeatDelay;
    }

    @Override
    public void setTimeout(int t) {
        this.timeout = t;
    }

    @Override
    public void setCachePath(String path) {
        this.cachePath = path;
    }

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void setQueueSize(int size) {
        this.queueSize = size;
    }

    @Override
    public String getCachePath() {
        return this.cachePath;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getQueueSize() {
        return this.queueSize;
    }

    /**
     * Same effect as setTimeout; the login callback calls it, although it is not part of the
     * interface.
     */
    public void updateTimeout(int t) {
        this.timeout = t;
    }

    @Override
    public String getHost() {
        return this.host;
    }

    @Override
    public int getPort() {
        return this.port;
    }
}
