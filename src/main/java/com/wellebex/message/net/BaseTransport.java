/*
 * Base for a packet transport: subclasses open, send through, report on and close the connection,
 * while this class holds a message factory, timing settings and the listener told of received and
 * sent packets.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsPacket;

import java.net.InetSocketAddress;

public abstract class BaseTransport {

    public interface MessageListener {
        void onMessageReceived(HsPacket packet);

        void onMessageSent(HsPacket packet);
    }

    /**
     * Defaults to 100 000; setReadTimeout stores its argument as given.
     */
    protected int readTimeout = 100 * 1000;

    protected int heartbeatInterval = 15;

    protected HSMessageFoctory messageFactory;

    protected MessageListener listener;

    public BaseTransport(HSMessageFoctory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public void setHeartbeatInterval(int interval) {
        heartbeatInterval = interval;
    }

    /**
     * Protected, so H5Session in this package installs its packet router here after connecting.
     */
    protected void setListener(MessageListener l) {
        this.listener = l;
    }

    public abstract void connect(InetSocketAddress address);

    public abstract void send(byte[] data);

    public abstract boolean isConnected();

    public void setReadTimeout(int second) {
        this.readTimeout = second;
    }

    public abstract boolean close();

    public abstract boolean isClosed();

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public abstract boolean isReceiving();
}
