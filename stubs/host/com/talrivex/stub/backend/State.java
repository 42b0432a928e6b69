package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory data: its own address (handed out as the host config), the
 * app's release, users with their tokens, money and coupons. Requests read and change it; every
 * method is synchronized on the State.
 */
public class State {

    public static class User {
        public final long id;
        public final String tele;
        public String password;
        public String nickName;
        public String token;
        public final String userSecret = UUID.randomUUID().toString().replace("-", "");
        public BigDecimal balance = BigDecimal.ZERO;
        public BigDecimal frozen = BigDecimal.ZERO;
        public BigDecimal withdrawn = BigDecimal.ZERO;
        public BigDecimal used = BigDecimal.ZERO;
        public BigDecimal stockBenefit = BigDecimal.ZERO;
        public int score;
        public final List<Coupon> coupons = new ArrayList<>();

        User(long id, String tele, String password) {
            this.id = id;
            this.tele = tele;
            this.password = password;
            this.nickName = "用户" + tele.substring(Math.max(0, tele.length() - 4));
        }
    }

    public static class Coupon {
        public final long id;
        public final BigDecimal amount;
        /** 0 可用，1 已使用，2 已过期 */
        public int status;

        Coupon(long id, BigDecimal amount) {
            this.id = id;
            this.amount = amount;
        }
    }

    private String address;
    private String latestVersion = "1.0.0";
    private String minVersion = "1.0.0";
    private String apkUrl = "";
    private String releaseNote = "";
    private final Map<String, User> usersByTele = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new LinkedHashMap<>();
    private long nextId = 1;

    synchronized void setAddress(String address) {
        this.address = address;
    }

    /** host:port the app should talk to. */
    public synchronized String getAddress() {
        return address;
    }

    /**
     * Publishes a release: versions below minVersion must update, below latestVersion may.
     */
    public synchronized void setRelease(String latestVersion, String minVersion, String apkUrl, String releaseNote) {
        this.latestVersion = latestVersion;
        this.minVersion = minVersion;
        this.apkUrl = apkUrl;
        this.releaseNote = releaseNote;
    }

    /** -1 must update, 1 may update, 0 up to date. */
    public synchronized int versionStatus(String version) {
        if (compareVersions(version, minVersion) < 0) {
            return -1;
        }
        return compareVersions(version, latestVersion) < 0 ? 1 : 0;
    }

    public synchronized String getApkUrl() {
        return apkUrl;
    }

    public synchronized String getReleaseNote() {
        return releaseNote;
    }

    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseOrZero(pa[i]) : 0;
            int y = i < pb.length ? parseOrZero(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Null when the phone number is taken. */
    public synchronized User register(String tele, String password) {
        if (usersByTele.containsKey(tele)) {
            return null;
        }
        User user = new User(nextId++, tele, password);
        usersByTele.put(tele, user);
        return user;
    }

    /**
     * A new token for the user; the previous one stops working (one login at a time). Null when the
     * phone number or password is wrong.
     */
    public synchronized String login(String tele, String password) {
        User user = usersByTele.get(tele);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
        return user.token;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** The user whose userSecret this is (some screens send it in the token's place), or null. */
    public synchronized User userBySecret(String secret) {
        for (User user : usersByTele.values()) {
            if (user.userSecret.equals(secret)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void deposit(User user, BigDecimal amount) {
        user.balance = user.balance.add(amount);
    }

    public synchronized void addScore(User user, int score) {
        user.score += score;
    }

    public synchronized Coupon giveCoupon(User user, BigDecimal amount) {
        Coupon coupon = new Coupon(nextId++, amount);
        user.coupons.add(coupon);
        return coupon;
    }

    public synchronized int usableCouponCount(User user) {
        int count = 0;
        for (Coupon coupon : user.coupons) {
            if (coupon.status == 0) {
                count++;
            }
        }
        return count;
    }

    /** The money figures the app shows, as the strings its finance reply carries. */
    public synchronized Map<String, String> finance(User user) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("storeAmt", user.balance.toPlainString());
        data.put("curDrawAmt", user.balance.subtract(user.frozen).toPlainString());
        data.put("curCashFund", user.frozen.toPlainString());
        data.put("freezeAmt", user.frozen.toPlainString());
        data.put("drawAmt", user.withdrawn.toPlainString());
        data.put("usedAmt", user.used.toPlainString());
        data.put("stockBenefit", user.stockBenefit.toPlainString());
        data.put("score", String.valueOf(user.score));
        data.put("curCashScore", String.valueOf(user.score));
        return data;
    }
}
