package com.talrivex.stub.quote;

import com.talrivex.magnifier.h5.H5DataCenter;
import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsMessage;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsPacket;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.net.H5Session;
import com.wellebex.message.template.TemplateXmlLoader;
import com.wellebex.message.fields.HsCommSequenceItem;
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
import java.util.List;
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
 * heartbeat (1003) here, and the quote functions H5DataCenter sends (2001 real-time, 2002 trend,
 * 2003 K-line, 2004 block ranking, 2005 code lookup, 2006 subscribe, 2007 block stocks), answered
 * from {@link QuoteMarket}'s table, which ticks one trading minute a second; more functions are
 * added with {@link #handle(int, RequestHandler)}. Sessions are held in memory: login issues a
 * token, logout drops it, heartbeats count against it.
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
    private final QuoteMarket market = new QuoteMarket();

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
        addQuoteFunctions();
        market.start(1000);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "QuoteServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The table the quote functions answer from. */
    public QuoteMarket market() {
        return market;
    }

    public void stop() {
        running = false;
        market.stop();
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

    private void addQuoteFunctions() {
        handle(H5DataCenter.FUNCTION_REALTIME, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            HsCommSequenceItem codes = in.getSequence(H5DataCenter.FIELD_CODE_LIST);
            synchronized (market) {
                if (codes == null) {
                    putQuote(answer.getBodyRecord(), market.get(in.getString(H5DataCenter.FIELD_CODE)));
                    return;
                }
                HsCommSequenceItem list = answer.getBodyRecord().putSequence(H5DataCenter.FIELD_REALTIME_LIST);
                for (int i = 0; i < codes.size(); i++) {
                    QuoteMarket.Security s = market.get(codes.getRecord(i).getString(H5DataCenter.FIELD_CODE));
                    if (s != null) putQuote(list.addRecord(), s);
                }
            }
        });
        handle(H5DataCenter.FUNCTION_SUBSCRIBE, (request, answer) -> {
            String code = request.getBodyRecord().getString(H5DataCenter.FIELD_CODE);
            synchronized (market) {
                QuoteMarket.Security s = market.get(code);
                if (s != null) market.subscribe(tokenOf(request), code);
                putQuote(answer.getBodyRecord(), s);
            }
        });
        handle(H5DataCenter.FUNCTION_TREND, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            synchronized (market) {
                QuoteMarket.Security s = market.get(in.getString(H5DataCenter.FIELD_CODE));
                if (s == null) return;
                putQuote(answer.getBodyRecord(), s);
                HsCommSequenceItem points = answer.getBodyRecord().putSequence(H5DataCenter.FIELD_TREND_LIST);
                for (QuoteMarket.Minute m : page(s.minutes, in.getInt(H5DataCenter.FIELD_START), in.getInt(H5DataCenter.FIELD_COUNT))) {
                    HsCommRecord r = points.addRecord();
                    r.put(H5DataCenter.FIELD_TIME, m.time);
                    r.put(H5DataCenter.FIELD_PRICE, price(m.price));
                    r.put(H5DataCenter.FIELD_AVG_PRICE, price(m.avgPrice));
                    r.put(H5DataCenter.FIELD_VOLUME, (int) m.lots);
                }
            }
        });
        handle(H5DataCenter.FUNCTION_KLINE, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            int from = in.getInt(H5DataCenter.FIELD_START_DATE);
            int to = in.getInt(H5DataCenter.FIELD_END_DATE);
            int max = in.getInt(H5DataCenter.FIELD_COUNT);
            synchronized (market) {
                QuoteMarket.Security s = market.get(in.getString(H5DataCenter.FIELD_CODE));
                if (s == null || s.history.isEmpty()) return;
                answer.getBodyRecord().put(H5DataCenter.FIELD_CODE, s.code);
                List<QuoteMarket.Candle> days = new java.util.ArrayList<>(s.history);
                if (!s.minutes.isEmpty()) {
                    days.add(new QuoteMarket.Candle(market.today(), s.open, s.high, s.low, s.price, s.lots));
                }
                days.removeIf(c -> (from > 0 && c.date < from) || (to > 0 && c.date > to));
                HsCommSequenceItem list = answer.getBodyRecord().putSequence(H5DataCenter.FIELD_KLINE_LIST);
                for (QuoteMarket.Candle c : days.subList(max > 0 ? Math.max(0, days.size() - max) : 0, days.size())) {
                    HsCommRecord r = list.addRecord();
                    r.put(H5DataCenter.FIELD_DATE, c.date);
                    r.put(H5DataCenter.FIELD_OPEN, price(c.open));
                    r.put(H5DataCenter.FIELD_HIGH, price(c.high));
                    r.put(H5DataCenter.FIELD_LOW, price(c.low));
                    r.put(H5DataCenter.FIELD_CLOSE, price(c.close));
                    r.put(H5DataCenter.FIELD_VOLUME, (int) c.lots);
                }
            }
        });
        handle(H5DataCenter.FUNCTION_BLOCK_RANKING, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            synchronized (market) {
                List<QuoteMarket.Security> blocks = page(market.blockRanking(), in.getInt(H5DataCenter.FIELD_START),
                        in.getInt(H5DataCenter.FIELD_COUNT));
                putQuotes(answer.getBodyRecord(), blocks);
                HsCommSequenceItem list = answer.getBodyRecord().getSequence(H5DataCenter.FIELD_REALTIME_LIST);
                for (int i = 0; i < blocks.size(); i++) {
                    putBlockMembers(list.getRecord(i), market.blockStocks(blocks.get(i).code, true));
                }
            }
        });
        handle(H5DataCenter.FUNCTION_BLOCK_STOCKS, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            synchronized (market) {
                List<QuoteMarket.Security> stocks = market.blockStocks(in.getString(H5DataCenter.FIELD_CODE),
                        in.getInt(H5DataCenter.FIELD_DESCENDING) == 1);
                putQuotes(answer.getBodyRecord(), page(stocks, in.getInt(H5DataCenter.FIELD_START),
                        in.getInt(H5DataCenter.FIELD_COUNT)));
            }
        });
        handle(H5DataCenter.FUNCTION_CODE_LOOKUP, (request, answer) -> {
            HsCommRecord in = request.getBodyRecord();
            synchronized (market) {
                List<QuoteMarket.Security> found = page(market.lookup(in.getString(H5DataCenter.FIELD_QUERY)),
                        in.getInt(H5DataCenter.FIELD_START), in.getInt(H5DataCenter.FIELD_COUNT));
                HsCommSequenceItem list = answer.getBodyRecord().putSequence(H5DataCenter.FIELD_STOCK_LIST);
                for (QuoteMarket.Security s : found) {
                    HsCommRecord r = list.addRecord();
                    r.put(H5DataCenter.FIELD_CODE, s.code);
                    r.put(H5DataCenter.FIELD_CODE_TYPE, s.codeType);
                    r.put(H5DataCenter.FIELD_NAME, s.name.getBytes(StandardCharsets.UTF_8));
                    r.put(H5DataCenter.FIELD_LETTER, s.letter);
                    r.put(H5DataCenter.FIELD_PRE_CLOSE, price(s.preClose));
                }
            }
        });
    }

    /** From start, count items (all from start when count is 0). */
    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.min(Math.max(0, start), list.size());
        int to = count > 0 ? Math.min(list.size(), from + count) : list.size();
        return list.subList(from, to);
    }

    private static void putQuotes(HsCommRecord body, List<QuoteMarket.Security> securities) {
        HsCommSequenceItem list = body.putSequence(H5DataCenter.FIELD_REALTIME_LIST);
        for (QuoteMarket.Security s : securities) putQuote(list.addRecord(), s);
    }

    /** A block's rising and falling member counts, its size and its leading (highest-rising) stock. */
    private static void putBlockMembers(HsCommRecord r, List<QuoteMarket.Security> members) {
        int rise = 0, fall = 0;
        for (QuoteMarket.Security s : members) {
            if (s.changeRatio() > 0) rise++;
            else if (s.changeRatio() < 0) fall++;
        }
        r.put(H5DataCenter.FIELD_RISE_COUNT, rise);
        r.put(H5DataCenter.FIELD_FALL_COUNT, fall);
        r.put(H5DataCenter.FIELD_TOTAL_STOCKS, members.size());
        if (!members.isEmpty()) {
            r.put(H5DataCenter.FIELD_LEAD_CODE, members.get(0).code);
            r.put(H5DataCenter.FIELD_LEAD_NAME, members.get(0).name.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A quote's fields; nothing for an unknown code. Chinese names go as UTF-8 bytes. */
    private static void putQuote(HsCommRecord r, QuoteMarket.Security s) {
        if (s == null) return;
        r.put(H5DataCenter.FIELD_CODE, s.code);
        r.put(H5DataCenter.FIELD_CODE_TYPE, s.codeType);
        r.put(H5DataCenter.FIELD_NAME, s.name.getBytes(StandardCharsets.UTF_8));
        r.put(H5DataCenter.FIELD_PRICE, price(s.price));
        r.put(H5DataCenter.FIELD_PRE_CLOSE, price(s.preClose));
        r.put(H5DataCenter.FIELD_OPEN, price(s.open));
        r.put(H5DataCenter.FIELD_HIGH, price(s.high));
        r.put(H5DataCenter.FIELD_LOW, price(s.low));
        r.put(H5DataCenter.FIELD_VOLUME, (int) s.lots);
        r.put(H5DataCenter.FIELD_TURNOVER, (int) Math.round(s.turnover() * H5DataCenter.TURNOVER_UNIT));
        r.put(H5DataCenter.FIELD_TRADE_STATUS, s.status);
        r.put(H5DataCenter.FIELD_HIGH_52W, price(s.high52()));
        r.put(H5DataCenter.FIELD_LOW_52W, price(s.low52()));
    }

    private static int price(double price) {
        return (int) Math.round(price * H5DataCenter.PRICE_UNIT);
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
