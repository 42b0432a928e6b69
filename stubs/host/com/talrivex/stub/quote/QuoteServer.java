package com.talrivex.stub.quote;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsMessage;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsPacket;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.net.H5Session;
import com.wellebex.message.template.TemplateXmlLoader;
import com.wellebex.message.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the quote server that H5Session talks to over TCP (not part of the app; a host
 * for tests and the start command). It speaks the library's protocol with the library's own
 * classes: 15-byte proto header frames, template check/sync ('S', function 1) from the template
 * XML in resources/quote/h5_template.xml, and messages ('M') keyed by function number, each
 * answered by the {@link RequestHandler} registered for it: login (1001), logout (1002) and
 * heartbeat (1003) here; quote requests are added with {@link #handle(int, RequestHandler)}.
 * Sessions are held in memory: login issues a token, logout drops it, heartbeats count against it.
 */
public class QuoteServer {
    public static final int TEMPLATE_VERSION = 1;
    public static final int FUNCTION_TEMPLATE = 1;
    static final int FIELD_USER = 20001;
    static final int FIELD_USER_TOKEN = 20004;

    /** Fills the answer's body record from the request; the answer's header is already set. */
    public interface RequestHandler {
        void handle(HsMessage request, HsMessage answer);
    }

    private final ServerSocket serverSocket;
    private final HSMessageFoctory factory;
    private final byte[] template;
    private final int templateCrc;
    private final Map<Integer, RequestHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();
    private final Map<Socket, Boolean> clients = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    public QuoteServer(int port) throws IOException {
        template = deflate(readAll(QuoteServer.class.getResourceAsStream("/quote/h5_template.xml")));
        CRC32 crc = new CRC32();
        crc.update(template);
        templateCrc = (int) crc.getValue();
        File file = File.createTempFile("quote_template", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), template);
        factory = new HSMessageFoctory() {
            @Override
            public void loadBizMap() {
                bizMap = new TemplateXmlLoader(file.getPath()).getBizMap();
            }
        };
        handle(H5Session.TYPE_LOGIN, this::login);
        handle(H5Session.TYPE_LOGOUT, (request, answer) -> {
            String token = tokenOf(request);
            if (token != null) sessions.remove(token);
        });
        handle(H5Session.TYPE_HEARTBEAT, (request, answer) -> {
            String token = tokenOf(request);
            if (token != null && sessions.containsKey(token)) heartbeats.merge(token, 1, Integer::sum);
        });
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "QuoteServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : clients.keySet()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void handle(int functionNo, RequestHandler handler) {
        handlers.put(functionNo, handler);
    }

    /** The user a token was issued to, or null when it is not logged in. */
    public String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Heartbeats received under a logged-in token. */
    public int heartbeatsOf(String token) {
        return heartbeats.getOrDefault(token, 0);
    }

    /** Tokens of the sessions logged in now. */
    public Set<String> tokens() {
        return sessions.keySet();
    }

    private void login(HsMessage request, HsMessage answer) {
        String user = request.getBodyRecord().getString(FIELD_USER);
        if (user == null) {
            return; // no token: the client stays logged out
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        answer.getBodyRecord().put(FIELD_USER_TOKEN, token.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The session token a request carries after "<sequence>#" in its header, or null. */
    static String tokenOf(HsMessage request) {
        String token = request.getHeaderRecord().getToken();
        int mark = token == null ? -1 : token.indexOf('#');
        String value = mark < 0 ? token : token.substring(mark + 1);
        return value == null || value.isEmpty() ? null : value;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                clients.put(socket, Boolean.TRUE);
                Thread reader = new Thread(() -> serve(socket), "QuoteServer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[HsProtoHeader.LENGTH];
            while (running) {
                in.readFully(head);
                HsProtoHeader header = new HsProtoHeader(head);
                byte[] body = new byte[header.getMessageLength()];
                in.readFully(body);
                if (header.getType() == HsPacket.requestType) {
                    if (header.getFunctionNo() == FUNCTION_TEMPLATE) {
                        send(out, HsPacket.requestType, FUNCTION_TEMPLATE, templateSync(body));
                    }
                } else {
                    answer(out, new HsMessage(body, factory));
                }
            }
        } catch (IOException | HsMessageException e) {
            // connection closed or broken frame: drop the connection
        } finally {
            clients.remove(socket);
        }
    }

    /** [0] when the client's crc and version match, else [1][crc][version][length][template]. */
    private byte[] templateSync(byte[] check) {
        boolean current = check.length >= 8 && ByteUtils.bytesToInt(check, 0) == templateCrc
                && ByteUtils.bytesToInt(check, 4) == TEMPLATE_VERSION;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (current) {
            body.write(0);
        } else {
            body.write(1);
            body.writeBytes(ByteUtils.intToBytes(templateCrc));
            body.writeBytes(ByteUtils.intToBytes(TEMPLATE_VERSION));
            body.writeBytes(ByteUtils.intToBytes(template.length));
            body.writeBytes(template);
        }
        return body.toByteArray();
    }

    private void answer(OutputStream out, HsMessage request) throws IOException {
        RequestHandler handler = handlers.get(request.getSystemNo());
        if (handler == null) {
            System.out.println("QuoteServer: no handler for function " + request.getSystemNo());
            return;
        }
        HsMessage answer = factory.createMessage(request.getMessageType(), request.getSystemNo(), 0);
        // The client matches the answer to its request by the "<sequence>#" header token.
        answer.getHeaderRecord().setToken(request.getHeaderRecord().getToken());
        handler.handle(request, answer);
        send(out, HsPacket.responseType, request.getSystemNo(), answer.toBytes());
    }

    private static void send(OutputStream out, byte type, int functionNo, byte[] body) throws IOException {
        HsProtoHeader header = new HsProtoHeader();
        header.setType(type);
        header.setVersion((short) 1);
        header.setFunctionNo(functionNo);
        header.setBodyLength(body.length);
        synchronized (out) {
            out.write(header.toBytes());
            out.write(body);
            out.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] deflate(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
            zip.write(bytes);
        }
        return out.toByteArray();
    }
}
