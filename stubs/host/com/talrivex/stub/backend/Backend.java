package com.talrivex.stub.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (not part of the app): an HTTP server on 127.0.0.1 that
 * routes by path, reads parameters from the query string and from form or multipart bodies, and
 * answers JSON in the envelopes the app's models read, from one in-memory State that the requests
 * change. Each API area is a class registering its routes in {@link #registerApis()}.
 */
public class Backend {

    /**
     * Answers one call: returns the object to send as JSON (a {@link Reply} envelope, a Map, ...)
     * a String sent as plain text, or the bytes of an image or of an .apk file.
     */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state = new State();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        state.setAddress("127.0.0.1:" + server.getAddress().getPort());
        registerApis();
    }

    /**
     * One line per API area.
     */
    private void registerApis() {
        ConfigApi.register(this);
        UserApi.register(this);
        FinanceApi.register(this);
        AccountInfoApi.register(this);
        NewsApi.register(this);
        MarketApi.register(this);
        SysApi.register(this);
        MoneyApi.register(this);
        RechargeApi.register(this);
        AccountApi.register(this);
        ProfileApi.register(this);
        CouponApi.register(this);
        FeedbackApi.register(this);
        PromotionApi.register(this);
        StockApi.register(this);
        CotsApi.register(this);
        PromoterApi.register(this);
        ScoreApi.register(this);
        HolidayApi.register(this);
        SchoolApi.register(this);
        FuturesApi.register(this);
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static Backend start(int port) {
        try {
            Backend backend = new Backend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public State getState() {
        return state;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route registered for the path so far, or null. */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", "no route " + path);
                return;
            }
            Object reply = route.handle(Call.read(exchange, state));
            if (reply instanceof byte[]) {
                byte[] bytes = (byte[]) reply;
                exchange.getResponseHeaders().set("Content-Type",
                        path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else if (reply instanceof String) {
                send(exchange, 200, "text/plain; charset=UTF-8", (String) reply);
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(reply));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
