/*
 * Read-only response envelope carrying a code, a message, and the quote server's ip and port in a
 * nested object.
 */
package com.talrivex.magnifier.model.newmodel.futures;

/**
 * 期货行情服务器地址
 */
public class FuturesQuotaServer {
    private int code;
    private String msg;
    private ServerAddress data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the response has no data object, so check it before reading the ip or port.
     */
    public ServerAddress getData() {
        return data;
    }

    public static class ServerAddress {
        private String ip;
        private int port;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }
}
