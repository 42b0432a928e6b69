/*
 * Runs a client session over a TCP channel. A connect thread opens the channel, queues a template
 * check and waits on lock. The template reply is saved under the cache path, with its CRC and
 * version kept in SharedPreferences, and login follows; the login callback ends the wait so
 * heartbeats can start. Outgoing messages enter pendingRequests, with callbacks keyed by sequence
 * number; a send pass transmits unsent packets, and a poll thread hands overdue sent ones to a
 * timeout handler. Queue size, host, port and cache path must be set, and addSessionListener
 * called, before sending.
 */
package com.wellebex.message.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.wellebex.message.HsCommHeaderRecord;
import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsMessage;
import com.wellebex.message.HsPacket;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.ResponseCallback;
import com.wellebex.message.interfaces.SessionConfig;
import com.wellebex.message.interfaces.SessionListener;
import com.wellebex.message.template.TemplateXmlLoader;
import com.wellebex.message.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class H5Session extends HSMessageFoctory implements IH5Session {
    /**
     * System numbers for login, logout and heartbeat messages; handleResponse and handleTimeout
     * compare against TYPE_HEARTBEAT.
     */
    public static final int TYPE_LOGIN = 1001;
    public static final int TYPE_LOGOUT = 1002;
    public static final int TYPE_HEARTBEAT = 1003;
    /**
     * Prefixes for SharedPreferences keys, suffixed with the session id, that hold the saved
     * template's version and CRC.
     */
    private static final String TEMPLATE_VERSION_PREFIX = "template_version_";
    private static final String TEMPLATE_CRC_PREFIX = "template_crc_";
    /**
     * Function number of template sync packets, used both in sendTemplateCheck and in
     * handleSyncResponse.
     */
    private static final int PROTOCOL_TEMPLATE_TYPE = 1;
    private SessionConfigImpl config;
    private BaseTransport transport;
    private String sessionId;
    private BaseTransport.MessageListener listener;
    private Context context;
    private PendingQueue pendingQueue;
    private ArrayList<SessionListener> connectListeners;
    /**
     * Response callbacks keyed by sequence number as a decimal string; it is created by
     * addSessionListener and is null until the first call.
     */
    private HashMap<String, ResponseCallback> callbacks;
    /**
     * Login token, null until a successful login; every send copies its current value into the
     * header.
     */
    private byte[] token;
    private boolean loggedIn;
    /**
     * Monitor for the login handshake: connectTask waits on it, and the login callback notifies it
     * after setting loggedIn.
     */
    private Object lock = new Object();
    private IH5Session.SessionStatus status = IH5Session.SessionStatus.NEW;
    /**
     * Packets waiting to be sent or answered; every access synchronizes on this list, and
     * packet.tag counts sends made by the send pass.
     */
    private final LinkedList<HsPacket> pendingRequests = new LinkedList<HsPacket>();
    /**
     * Tracked requests keyed like callbacks; entries are removed on a response, on queue overflow
     * or by removePending.
     */
    private final HashMap<String, HsPacket> sentRequests = new HashMap<String, HsPacket>();

    /**
     * Start time of the last connect attempt, used to suppress repeat attempts within 20 seconds.
     */
    private long lastConnectTime;
    HandlerThread heartbeatThread;
    protected Handler heartbeatHandler;
    /**
     * Each message sends one heartbeat; the next one is scheduled when a heartbeat response
     * arrives or the heartbeat times out.
     */
    Handler.Callback heartbeatCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Heartbeats go through sendMessage with no callback, so only handleResponse and
            // handleTimeout see their replies, matched by the heartbeat system number.
            HsMessage msg = H5Session.this.createMessage(3, TYPE_HEARTBEAT, 0);
            H5Session.this.sendMessage(msg, null);
            return true;
        }
    };
    /**
     * These identify a heartbeat and count its immediate retries; retryHeartbeat stops after two.
     */
    long heartbeatId;
    int heartbeatRetries;

    final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Reset so that a login from an earlier attempt cannot satisfy this wait.
            H5Session.this.loggedIn = false;
            H5Session.this.openTransport();
            if (H5Session.this.transport.isConnected()) {
                // Starts the handshake: the template reply triggers sendLogin, whose callback sets
                // loggedIn and notifies lock.
                H5Session.this.sendTemplateCheck();
                synchronized (H5Session.this.lock) {
                    System.out.println("lock!");
                    try {
                        // Waits up to getTimeout() seconds, so the default 6 gives 6000 ms. A
                        // notify from a failed login also ends the wait, and the loggedIn check
                        // then reports failure.
                        H5Session.this.lock.wait(H5Session.this.config.getTimeout() * 1000);
                        if (!H5Session.this.loggedIn) {
                            // Back to NEW so the next addSessionListener call starts a fresh
                            // attempt instead of reporting INITIATING.
                            H5Session.this.status = IH5Session.SessionStatus.NEW;
                            H5Session.this.notifyConnectListeners(IH5Session.Errors.CONNECTED_FAIL);
                            return;
                        }
                        H5Session.this.notifyConnectListeners(IH5Session.Errors.SUCCESS);
                        H5Session.this.status = IH5Session.SessionStatus.INITIATED;

                        // Replacing the thread on every successful connect keeps a single
                        // heartbeat loop, and the immediate message sends the first heartbeat.
                        if (H5Session.this.heartbeatThread != null)
                            H5Session.this.heartbeatThread.quit();
                        H5Session.this.heartbeatThread = new HandlerThread("HeartHandlerThread");
                        H5Session.this.heartbeatThread.start();
                        H5Session.this.heartbeatHandler = new Handler(H5Session.this.heartbeatThread.getLooper(), H5Session.this.heartbeatCallback);
                        H5Session.this.heartbeatHandler.sendEmptyMessage(0);
                        if (H5Session.this.pendingQueue != null)
                            H5Session.this.pendingQueue.startWorker(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        H5Session.this.status = IH5Session.SessionStatus.NEW;
                        H5Session.this.notifyConnectListeners(IH5Session.Errors.CONNECTED_FAIL);
                    }
                }
            } else {
                // The connect failed; no listener is told, but NEW lets the next trigger retry at
                // once.
                H5Session.this.status = IH5Session.SessionStatus.NEW;
            }
        }
    };

    protected H5Session(Context context) {
        this.context = context;
        this.config = new SessionConfigImpl();
        initListener();
        this.pendingQueue = new PendingQueue();
        this.connectListeners = new ArrayList();
    }

    /**
     * Sets the body length from the given bytes and fixes the protocol version at 1; callers pass
     * the same bytes they send.
     */
    private HsProtoHeader buildHeader(byte type, int functionNo, byte[] body) {
        HsProtoHeader header = new HsProtoHeader();
        header.setType(type);
        header.setBodyLength(body.length);
        header.setVersion((short) 1);
        header.setFunctionNo(functionNo);
        return header;
    }

    private HsPacket wrapRequest(HsMessage msg) {
        HsPacket ret = new HsPacket(this);
        // The message's system number becomes the header's function number, and the body is
        // serialized here only to measure its length.
        HsProtoHeader header = buildHeader(HsPacket.responseType, msg.getSystemNo(), msg.toBytes());
        ret.setProtoHeader(header);
        ret.setMessage(msg);
        return ret;
    }

    /**
     * Used for packets whose body is already raw bytes, such as the template check.
     */
    private HsPacket wrapPacket(byte[] body, HsProtoHeader header) {
        HsPacket ret = new HsPacket(this);
        ret.setProtoHeader(header);
        ret.setRawBytes(body);
        return ret;
    }

    /**
     * Registers a request's callback and tag under its sequence number, then queues the packet. On
     * QUEUE_FULL it undoes both records and reports QUEUE_FULL with a null message to the
     * callback.
     */
    private void trackRequest(HsPacket packet, ResponseCallback callback, Object tag) {
        String key = String.valueOf(packet.getSequenceNo());
        putCallback(callback, key);
        packet.attachment = tag;
        this.sentRequests.put(key, packet);
        if (IH5Session.Errors.QUEUE_FULL == this.pendingQueue.enqueue(packet)) {
            this.sentRequests.remove(key);
            if (callback != null) {
                this.callbacks.remove(key);
                callback.onResult(IH5Session.Errors.QUEUE_FULL, null);
            }
        }
    }

    /**
     * Listeners are called on a snapshot taken under the list's lock, so a listener may add
     * listeners without disturbing the loop. Each listener's exception is printed and the rest
     * still run, and SUCCESS also starts a send pass with pending create times reset.
     */
    private void notifyConnectListeners(IH5Session.Errors e) {
        ArrayList<SessionListener> snapshot;
        synchronized (this.connectListeners) {
            snapshot = new ArrayList<SessionListener>(this.connectListeners);
        }
        for (SessionListener listener : snapshot) {
            try {
                listener.onStatusChanged(e, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (IH5Session.Errors.SUCCESS == e) {
            this.pendingQueue.startWorker(true);
        }
    }

    /**
     * Keeps the first callback registered for a key; a later one for the same sequence number is
     * ignored.
     */
    private void putCallback(ResponseCallback callback, String key) {
        if ((callback != null) && (!this.callbacks.containsKey(key))) {
            this.callbacks.put(key, callback);
        }
    }

    private void saveInt(String key, int value) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is stored before saveTemplate goes on.
        editor.commit();
    }

    // Body layout from offset: crc (4 bytes), version (4 bytes), length (4 bytes), template bytes
    private void saveTemplate(byte[] body, int offset) {
        // Needs at least the 12 header bytes after offset; shorter or missing bodies are dropped
        // without saving.
        if (body == null || offset < 0 || body.length - offset < 12) {
            Log.d("SDK", "template packet is too short!");
            return;
        }
        int remoteCRC = ByteUtils.bytesToInt(body, offset);
        offset += 4;
        int versionNo = ByteUtils.bytesToInt(body, offset);
        offset += 4;
        int length = ByteUtils.bytesToInt(body, offset);
        offset += 4;
        // Rejects a negative length or one that runs past the end; for example, 20 bytes after the
        // header with a length of 30 is refused.
        if (length < 0 || length > body.length - offset) {
            Log.d("SDK", String.format("template length is invalid! length: %d \t available: %d", length, body.length - offset));
            return;
        }

        byte[] templateBytes = new byte[length];
        System.arraycopy(body, offset, templateBytes, 0, length);
        String templateKey = "h5_protocol_template";
        // saveFile appends "_" and the session id, so this writes the same path that templateKey()
        // returns.
        saveFile(templateKey, templateBytes);
        // saveFile swallows errors, so the file length is the only sign the write worked; on a
        // mismatch the stored CRC and version stay unchanged.
        if (new File(templateKey()).length() != length) {
            Log.d("SDK", "template file was not written!");
            return;
        }
        saveInt(TEMPLATE_CRC_PREFIX + this.sessionId, remoteCRC);
        saveInt(TEMPLATE_VERSION_PREFIX + this.sessionId, versionNo);
        long localCRC = fileChecksum(templateKey());
        // The int CRC is widened as unsigned to match the CRC32 range, so a remote -1 becomes
        // 4294967295. A mismatch is only logged, and the map is still reloaded.
        if ((remoteCRC & 0xFFFFFFFFL) != localCRC) {
            Log.d("SDK", String.format("crc is invalid! server : %d \t local: %d", remoteCRC, localCRC));
        }
        loadBizMap();
    }

    private int loadInt(String key) {
        SharedPreferences pref = getPreferences();
        // Missing keys read as 0, so a first template check sends a zero CRC and version.
        return pref.getInt(key, 0);
    }

    private void scheduleHeartbeat(HsMessage msg) {
        // A delay of 0 or less falls back to 30 seconds, which is logged as 30000 ms.
        int second = this.config.getHeartbeatDelay();
        if (second <= 0) second = 30;
        Log.d("SDK", String.format("Heartbeat %d later!", second * 1000));
        // Dropping any queued heartbeat keeps at most one scheduled, since both a response and a
        // timeout can reschedule.
        this.heartbeatHandler.removeMessages(0);
        this.heartbeatHandler.sendEmptyMessageDelayed(0, second * 1000);
    }

    /**
     * Returns 0 when the file is missing or cannot be read.
     */
    private static long fileChecksum(String path) {
        long checksum = 0L;
        CheckedInputStream checkedStream = null;
        try {
            FileInputStream fileStream = new FileInputStream(path);
            CRC32 crc32 = new CRC32();
            checkedStream = new CheckedInputStream(fileStream, crc32);
            long fileSize = new File(path).length();
            byte[] buffer = new byte[128];
            // Reading to the end of the stream feeds every byte through the CRC32; the buffer's
            // contents are not used.
            while (checkedStream.read(buffer) >= 0) {
            }
            // The CRC32 value lies between 0 and 4294967295, so it is compared with the
            // unsigned-widened server value.
            checksum = checkedStream.getChecksum().getValue();
            System.out.println("checksum : " + checksum + " , fileSize: " + fileSize + "  , fileName: " + path);
            return checksum;
        } catch (FileNotFoundException e) {
            System.err.println("File " + path + " not found.");
            return 0l;
        } catch (IOException e) {
            e.printStackTrace();
            return 0l;
        } finally {
            if (null != checkedStream) try {
                checkedStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private IH5Session.Errors sendPacket(HsPacket packet) {
        // With no receiving transport, nothing is sent and addSessionListener(null) starts a
        // reconnect, unless one began within 20 seconds.
        if (!this.transport.isReceiving()) {
            addSessionListener(null);
            return IH5Session.Errors.CONNECTED_FAIL;
        }
        this.transport.send(packet.toBytes());
        // Stamping the send time restarts the packet's elapsed time, so dispatchTimeouts measures
        // the timeout from this send.
        packet.setCreateTime(System.currentTimeMillis());
        return IH5Session.Errors.SUCCESS;
    }

    private void handleTemplateSync(HsPacket msg) {
        byte[] body = msg.getRawBytes();
        // The first body byte picks the sync kind, and kind 1 carries a template from byte 1 on.
        // Every kind then proceeds to login.
        switch (body[0]) {
            case 1:
                saveTemplate(body, 1);
                break;
        }
        sendLogin();
    }

    private SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; one preferences file serves all sessions, which are kept
        // apart by the session id in each key.
        return this.context.getSharedPreferences("H5SDK_PREFERCENES", 0);
    }

    private void sendLogin() {
        // Login is a type 3 message with system number TYPE_LOGIN, sent through the normal queue
        // with the token as it currently stands.
        HsMessage msg = createMessage(3, TYPE_LOGIN, 0);
        HsCommRecord bodyRecord = msg.getBodyRecord();
        bodyRecord.put(20001, "usr");
        bodyRecord.put(20002, "pwd");
        bodyRecord.put(20051, "token".getBytes());
        bodyRecord.put(20003, "dyn_pwd");
        sendMessage(msg, new ResponseCallback() {
            @Override
            public void onResult(IH5Session.Errors error, HsMessage response) {
                if (IH5Session.Errors.SUCCESS == error) {
                    // The token comes from body field 20004, or from the header token field if
                    // that is absent.
                    token = response.getBodyRecord().getBytes(20004);
                    if (token == null) token = response.getHeaderRecord().getBytes(HsCommHeaderRecord.FIELD_TOKEN);
                    // A positive field 108 replaces the timeout with that value times 1000.
                    int timeout = response.getBodyRecord().getInt(108);
                    if (timeout > 0) {
                        config.updateTimeout(timeout * 1000);
                    }
                }
                synchronized (lock) {
                    // lock is notified on failure too, so connectTask stops waiting early and
                    // reports CONNECTED_FAIL.
                    if (IH5Session.Errors.SUCCESS == error) loggedIn = true;
                    System.out.println(" Login success");
                    lock.notify();
                }
            }
        });
    }

    private String templateKey() {
        // The cache path is joined without a separator, so it must end with one.
        return this.config.getCachePath() + "h5_protocol_template_" + this.sessionId;
    }

    @Override
    public void loadBizMap() {
        // Rebuilds the factory's bizMap from the saved template file; saveTemplate calls this
        // after each save.
        this.bizMap = new TemplateXmlLoader(templateKey()).getBizMap();
    }

    void retryHeartbeat(long id) {
        // Only the current heartbeat id is retried, at most twice, by sending a heartbeat at once.
        if ((this.heartbeatId == id) && (this.heartbeatRetries < 2)) {
            this.heartbeatRetries += 1;
            this.heartbeatHandler.sendEmptyMessage(0);
        }
    }

    void handleResponse(long sequence, byte[] body) {
        // Heartbeat replies reschedule the next heartbeat, and other replies go to their callback
        // with SUCCESS. The callback stays registered here; removePending removes it afterwards.
        HsMessage msg = new HsMessage(body, this);
        String key = "" + sequence;
        if (TYPE_HEARTBEAT == msg.getSystemNo()) {
            scheduleHeartbeat(msg);
        } else if (this.callbacks.containsKey(key)) {
            this.callbacks.get(key).onResult(IH5Session.Errors.SUCCESS, msg);
        }
        // Removing the answered packet stops dispatchTimeouts from reporting a timeout for it.
        synchronized (this.pendingRequests) {
            HsPacket target = null;
            for (HsPacket packet : this.pendingRequests) {
                if (packet.getSequenceNo() == sequence) {
                    target = packet;
                    break;
                }
            }
            if (target != null) this.pendingRequests.remove(target);
        }
    }

    @Override
    public void sendMessage(HsMessage msg, ResponseCallback callback) {
        // Attaches the current token, which is null before login, then wraps and tracks the
        // message.
        msg.getHeaderRecord().put(HsCommHeaderRecord.FIELD_TOKEN, this.token);
        HsPacket packet = wrapRequest(msg);
        trackRequest(packet, callback, null);
    }

    @Override
    public void sendMessageWithTag(HsMessage msg, ResponseCallback callback, Object tag) {
        msg.getHeaderRecord().put(HsCommHeaderRecord.FIELD_TOKEN, this.token);
        HsPacket packet = wrapRequest(msg);
        trackRequest(packet, callback, tag);
    }

    @Override
    public void sendMessageWithRetry(HsMessage msg, ResponseCallback callback, Object tag, int maxTimeouts, int maxRetries) {
        msg.getHeaderRecord().put(HsCommHeaderRecord.FIELD_TOKEN, this.token);
        HsPacket packet = wrapRequest(msg);
        trackRequest(packet, callback, tag);
    }

    /**
     * Called after every received packet, so a callback fires at most once per response.
     */
    protected void removePending(HsPacket packet) {
        if (packet != null) {
            String key = String.valueOf(packet.getSequenceNo());
            this.callbacks.remove(key);
            this.sentRequests.remove(key);
        }
    }

    @Override
    public void addSessionListener(SessionListener listener) {
        // Adds a non-null listener not already present, then starts a connect attempt on a new
        // thread. While INITIATING and within 20 s of the last attempt, it only tells all
        // listeners INITIATING; calls at 0 s and 5 s start one connect, and a call at 25 s starts
        // another.
        synchronized (this.connectListeners) {
            if ((listener != null) && (!this.connectListeners.contains(listener)))
                this.connectListeners.add(listener);
        }
        // Synchronized on the session so that two concurrent callers cannot both start a connect.
        synchronized (this) {
            long now = System.currentTimeMillis();
            if ((IH5Session.SessionStatus.INITIATING == this.status) && (now - this.lastConnectTime < 20000L)) {
                notifyConnectListeners(IH5Session.Errors.INITIATING);
                return;
            }
            this.lastConnectTime = now;
            this.status = IH5Session.SessionStatus.INITIATING;
        }
        // The callbacks map is created here, so a send with a callback, or an incoming response,
        // before the first call would find it null.
        if (this.callbacks == null) this.callbacks = new HashMap();
        new Thread(this.connectTask).start();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    protected void saveFile(String fileName, byte[] data) {
        // The path is cache path + name + "_" + session id; write errors are printed and
        // swallowed.
        File targetFile = new File(this.config.getCachePath() + fileName + "_" + this.sessionId );
        OutputStream os = null;
        try {
            os = new FileOutputStream(targetFile);
            os.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void handleTimeout(long sequence, byte[] data) {
        HsMessage msg = new HsMessage(data, this);
        String key = "" + sequence;
        // A timed-out heartbeat still schedules the next one.
        if (TYPE_HEARTBEAT == msg.getSystemNo()) scheduleHeartbeat(msg);
        // Reports TIMEOUT once and removes the callback, so a late response for this sequence is
        // not delivered.
        if (this.callbacks.containsKey(key)) {
            this.callbacks.get(key).onResult(IH5Session.Errors.TIMEOUT, msg);
            this.callbacks.remove(key);
        }
    }

    void handleHeartbeatResponse(HsPacket packet) {
        // Reached for timed-out request-type packets: sequence 2 goes to retryHeartbeat, sequence
        // 1 is logged as a login timeout, and others are dropped.
        long sequence = packet.getSequenceNo();
        if (sequence == 2L)
            retryHeartbeat(sequence);
        else if (sequence == 1L)
            Log.d("SDK", "Login timeout!");
    }

    @Override
    public Errors getLastError() {
        return null;
    }

    void handleSyncResponse(HsPacket packet) {
        // The header's function number selects the sync kind; only the template type is handled,
        // and others are only logged.
        int templateId = packet.getProtoHeader().getFunctionNo();
        switch (templateId) {
            case PROTOCOL_TEMPLATE_TYPE:
                handleTemplateSync(packet);
                break;
        }
        Log.d("SDK", "Login SYNC success!");
    }

    @Override
    public SessionConfig getConfig() {
        return this.config;
    }

    @Override
    public Errors getRequestError() {
        return null;
    }

    @Override
    public Errors getResponseError() {
        return null;
    }

    @Override
    public SessionStatus getStatus() {
        return this.status;
    }

    void sendTemplateCheck() {
        // The body is 8 bytes: the stored CRC, then the version, both 0 before any template was
        // saved.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            int localCrc = loadInt(TEMPLATE_CRC_PREFIX + this.sessionId);
            int versionNo = loadInt(TEMPLATE_VERSION_PREFIX + this.sessionId);
            body.write(ByteUtils.intToBytes(localCrc));
            body.write(ByteUtils.intToBytes(versionNo));
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = body.toByteArray();
        HsPacket req = wrapPacket(buffer, buildHeader(HsPacket.requestType, PROTOCOL_TEMPLATE_TYPE, buffer));
        // Queued directly, bypassing trackRequest, so the packet gets no callback or sentRequests
        // entry.
        this.pendingQueue.enqueue(req);
    }

    void openTransport() {
        // Each connect attempt makes a new channel; the previous one's socket is closed first.
        if (this.transport != null) this.transport.close();
        this.transport = new TcpMessageChannel(this);
        // The listener is set after connect returns, and the session's own router then handles
        // every received packet.
        this.transport.connect(new InetSocketAddress(this.config.getHost(), this.config.getPort()));
        this.transport.setListener(this.listener);
    }

    void initListener() {
        this.listener = new BaseTransport.MessageListener() {
            @Override
            public void onMessageSent(HsPacket packet) {
            }

            @Override
            public void onMessageReceived(HsPacket packet) {
                // Responses go to handleResponse and request-type packets to handleSyncResponse;
                // both then drop the packet's tracking entries.
                if (packet.isResponse())
                    H5Session.this.handleResponse(packet.getSequenceNo(), packet.getRawBytes());
                else if (packet.isRequest()) {
                    H5Session.this.handleSyncResponse(packet);
                }
                H5Session.this.removePending(packet);
            }
        };
    }

    /**
     * Owns the sending and timeout work for pendingRequests: a send pass thread, a poll thread
     * that runs once a second, and a handler thread that delivers timeouts.
     */
    private class PendingQueue {
        /**
         * True while a send pass runs; startWorker starts a new pass only when this is false.
         */
        private boolean sending;
        private Thread worker;
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                synchronized (H5Session.this.pendingRequests) {
                    // Works on a copy so the list is not iterated directly while sending; the
                    // timeout is the configured seconds times 1000.
                    HsPacket[] array = H5Session.this.pendingRequests.toArray(new HsPacket[0]);
                    int timeout = H5Session.this.config.getTimeout() * 1000;
                    for (int i = 0; i < array.length; i++) {
                        HsPacket packet = array[i];
                        // Sends only due packets whose tag is below 1, that is, not yet sent; the
                        // tag is then incremented, which hands the packet to dispatchTimeouts.
                        if ((packet.getElapsedMillis() >= timeout) && (1 > packet.tag)) {
                            H5Session.this.sendPacket(packet);
                            packet.tag += 1;
                        }
                    }
                    // Clearing the flag lets the next enqueue start another pass.
                    PendingQueue.this.sending = false;
                }
            }
        };
        final Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // Loops without end, calling dispatchTimeouts once a second.
                while (true) {
                    PendingQueue.this.dispatchTimeouts();
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        private Handler timeoutHandler;
        private HandlerThread timeoutThread;

        public PendingQueue() {
            this.timeoutThread = new HandlerThread("TimeoutHandlerThread");
            this.timeoutThread.start();
            // Timeout results run on this thread rather than the poll thread; request-type packets
            // take the heartbeat path, and the rest are reported as timeouts.
            this.timeoutHandler = new Handler(this.timeoutThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    HsPacket packet = (HsPacket) msg.obj;
                    long id = packet.getSequenceNo();
                    if (packet.isRequest()) H5Session.this.handleHeartbeatResponse(packet);
                    else H5Session.this.handleTimeout(id, packet.getRawBytes());
                    return true;
                }
            });
        }

        IH5Session.Errors enqueue(HsPacket packet) {
            if ((PendingQueue.this.worker != null) && (PendingQueue.this.worker.getId() == Thread.currentThread().getId())) {
                System.out.println("");
            }
            synchronized (H5Session.this.pendingRequests) {
                // Capacity is the configured queue size, so with the default 0 every enqueue
                // fails. For example, a size of 10 with 10 waiting refuses the eleventh packet and
                // also triggers a reconnect through addSessionListener(null).
                if ((H5Session.this.config.getQueueSize() <= H5Session.this.pendingRequests.size()) || (!H5Session.this.pendingRequests.offer(packet))) {
                    H5Session.this.addSessionListener(null);
                    return IH5Session.Errors.QUEUE_FULL;
                }
            }
            // Each accepted packet tries to start a send pass.
            startWorker(false);
            return IH5Session.Errors.SUCCESS;
        }

        void dispatchTimeouts() {
            synchronized (H5Session.this.pendingRequests) {
                if (H5Session.this.pendingRequests.isEmpty()) return;
                ArrayList list = new ArrayList();
                int timeout = H5Session.this.config.getTimeout() * 1000;
                for (HsPacket packet : H5Session.this.pendingRequests) {
                    // Only sent packets, with a tag of 1 or more, can expire; with a 6 s timeout,
                    // a packet sent at time t is dispatched by the poll at about t+6 to t+7 s.
                    if ((packet.getElapsedMillis() >= timeout) && (1 <= packet.tag)) {
                        Message msg = this.timeoutHandler.obtainMessage();
                        msg.obj = packet;
                        this.timeoutHandler.sendMessage(msg);
                        list.add(packet);
                    }
                }
                // Removed together after the loop, so the list is not changed while it is iterated
                // and each packet times out only once.
                H5Session.this.pendingRequests.removeAll(list);
            }
        }

        void startWorker(boolean startTrigger) {
            // Synchronized on the queue so that concurrent callers start at most one poll thread
            // and one pass.
            synchronized (this) {
                if (PendingQueue.this.worker == null) {
                    PendingQueue.this.worker = new Thread(PendingQueue.this.pollTask);
                    PendingQueue.this.worker.start();
                }
                if (!PendingQueue.this.sending) {
                    // With no receiving transport, this triggers a connect instead of sending; a
                    // pass starts later, once connected.
                    if ((H5Session.this.transport == null) || !H5Session.this.transport.isReceiving()) {
                        H5Session.this.addSessionListener(null);
                    } else {
                        PendingQueue.this.sending = true;
                        // startTrigger, passed by connectTask and by SUCCESS notifications, zeroes
                        // each pending packet's create time before the pass.
                        if (startTrigger) {
                            synchronized (H5Session.this.pendingRequests) {
                                for (Iterator iterator = H5Session.this.pendingRequests.iterator(); iterator.hasNext(); ) {
                                    HsPacket packet = (HsPacket) iterator.next();
                                    packet.setCreateTime(0L);
                                }
                            }
                        }
                        new Thread(PendingQueue.this.timeoutTask).start();
                    }
                }
            }
        }
    }

}
