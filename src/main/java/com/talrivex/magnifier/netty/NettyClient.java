/*
 * Maintains one line-based TCP connection to a quote server through a singleton, a single-thread
 * Netty event loop, and a set of subscribed codes that outlives reconnects. Once connect succeeds,
 * it resends SUB for every code in the set. subscribe and unsubscribe update the set and write
 * immediately only while the channel is active. Incoming lines that start with "{" are posted to
 * the main thread and handed to every registered NettyHandler unless paused, while connect
 * failures and pipeline exceptions are posted as onError messages.
 */
package com.talrivex.magnifier.netty;

import android.os.Handler;
import android.os.Looper;

import cn.bvin.lib.debug.SimpleLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 期货实时行情的长连接（地址由 /market/info/get-ticker-quote-address 下发）。
 * 协议按行：客户端发 "SUB 代码"（订阅）、"UNSUB 代码"；服务器每个 tick 推一行 FuturesQuotaData 的 JSON。
 * 收到的行情在主线程分发给已注册的 NettyHandler；pause() 期间不分发。
 */
public class NettyClient {

    private static final String TAG = "NettyClient";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Maximum frame length for the line decoder, 65536 bytes. A longer line makes the decoder
     * raise an exception, which exceptionCaught turns into an error message and a closed channel.
     */
    private static final int MAX_LINE = 64 * 1024;

    private static NettyClient sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main thread can iterate the handlers while they are added or removed
     * from other threads, or removed during dispatch.
     */
    private final List<NettyHandler> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * Insertion-ordered, so resubscription after connect sends codes in the order they were first
     * added; it is only touched under the instance lock.
     */
    private final Set<String> mSubscribed = new LinkedHashSet<>();
    private EventLoopGroup mGroup;
    private Channel mChannel;
    private String mHost;
    private int mPort;
    /**
     * Volatile because the caller's thread sets it while the event-loop thread and the main thread
     * read it.
     */
    private volatile boolean mPaused;

    public static synchronized NettyClient getInstance() {
        if (sInstance == null) {
            sInstance = new NettyClient();
        }
        return sInstance;
    }

    /**
     * 连接行情服务器；已连着同一地址时不重连，换了地址先断开旧的。
     */
    public synchronized void connect(String host, int port) {
        // A reconnect is skipped only for the same host and port with a channel that is active or
        // still open. host must not be null, because equals is called on it.
        if (mChannel != null && host.equals(mHost) && port == mPort
                && (mChannel.isActive() || mChannel.isOpen())) {
            return;
        }
        closeChannel();
        mHost = host;
        mPort = port;
        // The event loop group is created once and reused across reconnects; closeChannel does not
        // shut it down.
        if (mGroup == null) {
            mGroup = new NioEventLoopGroup(1);
        }
        Bootstrap bootstrap = new Bootstrap()
                .group(mGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE))
                                .addLast(new StringDecoder(UTF8))
                                .addLast(new StringEncoder(UTF8))
                                .addLast(new QuoteInboundHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(host, port);
        // mChannel is assigned before the connect completes, so a subscribe in between finds it
        // inactive and only records the code; the listener below then sends the whole set.
        mChannel = future.channel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                if (f.isSuccess()) {
                    SimpleLogger.log(TAG, "connected " + mHost + ":" + mPort);
                    List<String> codes;
                    // The set is copied under the lock and written outside it, because it is a
                    // plain LinkedHashSet that synchronized methods on other threads change.
                    synchronized (NettyClient.this) {
                        codes = new ArrayList<>(mSubscribed);
                    }
                    for (String code : codes) {
                        f.channel().writeAndFlush("SUB " + code + "\n");
                    }
                } else {
                    boolean current;
                    synchronized (NettyClient.this) {
                        // A failure is reported only if this channel is still the current one, so
                        // an attempt superseded by a later connect stays silent.
                        current = mChannel == f.channel();
                    }
                    if (current) {
                        dispatchError("行情服务器连接失败");
                    }
                }
            }
        });
    }

    /**
     * 订阅合约（品种代码）的行情；未连接时记下，连上后补发。
     */
    public synchronized void subscribe(String code) {
        // A duplicate code returns here because add returns false, so no second SUB is sent.
        if (code == null || !mSubscribed.add(code)) {
            return;
        }
        if (mChannel != null && mChannel.isActive()) {
            mChannel.writeAndFlush("SUB " + code + "\n");
        }
    }

    public synchronized void unsubscribe(String code) {
        // UNSUB is sent only for a code that was subscribed and only while connected. Otherwise
        // the removal just keeps the code out of the next resubscription.
        if (mSubscribed.remove(code) && mChannel != null && mChannel.isActive()) {
            mChannel.writeAndFlush("UNSUB " + code + "\n");
        }
    }

    public void addHandler(NettyHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(NettyHandler handler) {
        mHandlers.remove(handler);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isConnected() {
        // Reads the field once into a local so that the null check and isActive test the same
        // channel without taking the lock.
        Channel channel = mChannel;
        return channel != null && channel.isActive();
    }

    /**
     * Also clears the set, so a later connect starts with no subscriptions, unlike the reconnect
     * inside connect, which keeps them.
     */
    public synchronized void disconnect() {
        closeChannel();
        mSubscribed.clear();
    }

    /**
     * Called with the instance lock held. Closing is asynchronous, and the closed channel's
     * channelInactive then finds that mChannel no longer refers to it.
     */
    private void closeChannel() {
        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
    }

    private void dispatchData(final String line) {
        // Checked twice: here to avoid posting while paused, and again on the main thread so that
        // lines queued before pause() are dropped as well.
        if (mPaused) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPaused) {
                    return;
                }
                for (NettyHandler handler : mHandlers) {
                    handler.onReceiveSingleData(line);
                }
            }
        });
    }

    private void dispatchError(final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NettyHandler handler : mHandlers) {
                    handler.onError(message);
                }
            }
        });
    }

    private class QuoteInboundHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            // Trimming drops surrounding whitespace, and lines that do not start with "{" are
            // ignored.
            String data = line.trim();
            if (data.startsWith("{")) {
                dispatchData(data);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            synchronized (NettyClient.this) {
                // The field is cleared only while it still refers to this channel, so an old
                // channel going inactive after a reconnect leaves the new one in place.
                if (mChannel == ctx.channel()) {
                    mChannel = null;
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            SimpleLogger.log(TAG, "exceptionCaught " + cause);
            // The error is posted even while paused. Closing then triggers channelInactive, which
            // clears mChannel, and nothing here reconnects.
            dispatchError("行情连接异常");
            ctx.close();
        }
    }
}
