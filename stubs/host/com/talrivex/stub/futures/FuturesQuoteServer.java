/*
 * A daemon accept thread wraps each connection in a Client, kept in a copy-on-write list, and
 * gives it its own reader thread. The reader adds or removes a code per SUB or UNSUB line, matched
 * case-insensitively, and sends the current quote right after SUB. A single scheduled thread runs
 * tick, which moves the market and then writes every subscribed quote that is not null. A failed
 * write or end of input closes the client and drops it from the list. stop ends ticking, then
 * closes clients and the listening socket.
 */
package com.talrivex.stub.futures;

import com.google.gson.Gson;
import com.talrivex.stub.backend.FuturesMarket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the futures quote socket server (not part of the app) that the app's NettyClient
 * connects to, pushing the prices of the backend's FuturesMarket. Line protocol, UTF-8: the client sends "SUB CODE" / "UNSUB CODE" (a symbol such as
 * AU, or an instrument id); on every tick (it moves the market) the server writes one line per
 * subscribed contract: the quote as JSON in FuturesQuotaData's field names.
 */
public class FuturesQuoteServer {

    private static final Gson GSON = new Gson();

    private final FuturesMarket market;
    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker;
    private volatile boolean running = true;

    private final class Client {
        final Socket socket;
        final OutputStream out;
        final Set<String> codes = ConcurrentHashMap.newKeySet();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private FuturesQuoteServer(FuturesMarket market, int port, long tickMillis) throws IOException {
        this.market = market;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(this::acceptLoop, "futures-quote-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "futures-quote-tick");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
    }

    /** Starts on 127.0.0.1 (port 0: any free port), ticking the market every tickMillis. */
    public static FuturesQuoteServer start(FuturesMarket market, int port, long tickMillis) {
        try {
            return new FuturesQuoteServer(market, port, tickMillis);
        } catch (IOException e) {
            throw new IllegalStateException("futures quote stand-in could not start", e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public FuturesMarket getMarket() {
        return market;
    }

    public void stop() {
        running = false;
        ticker.shutdownNow();
        for (Client client : clients) {
            client.close();
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** Moves the prices once and pushes the new quotes to the subscribers. */
    public void tick() {
        market.tick();
        for (Client client : clients) {
            for (String code : client.codes) {
                Map<String, Object> quote = market.quote(code);
                if (quote != null) {
                    client.send(GSON.toJson(quote));
                }
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread reader = new Thread(() -> readLoop(client), "futures-quote-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void readLoop(Client client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && "SUB".equalsIgnoreCase(parts[0])) {
                    client.codes.add(parts[1]);
                    Map<String, Object> quote = market.quote(parts[1]);
                    if (quote != null) {
                        client.send(GSON.toJson(quote));
                    }
                } else if (parts.length == 2 && "UNSUB".equalsIgnoreCase(parts[0])) {
                    client.codes.remove(parts[1]);
                }
            }
        } catch (IOException ignored) {
        } finally {
            client.close();
        }
    }
}
