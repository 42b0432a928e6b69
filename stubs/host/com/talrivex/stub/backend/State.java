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
        public String tele;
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
        public String personSign = "";
        /** 1 once the nickname has been changed (it can be changed once) */
        public int nickStatus;
        public String nickUpdateDate = "";
        public String realName;
        public String idCard;
        /** -1 no photos, 0 pending review, 1 approved, 2 failed */
        public int identityStatus = -1;
        public String identityRemark = "";
        public final Map<String, byte[]> photos = new LinkedHashMap<>();
        public String headPicture = "";
        /** "0" not staff; staff "1" or "2" may switch environments */
        public String staff = "0";
        public final List<Feedback> feedbacks = new ArrayList<>();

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
        /** the product id it may be used on; null for any */
        public String variety;

        Coupon(long id, BigDecimal amount) {
            this.id = id;
            this.amount = amount;
        }
    }

    public static class Feedback {
        public final String content;
        public final String subTime;
        public String message;
        public String answerTime;
        public boolean read = true;

        Feedback(String content, String subTime) {
            this.content = content;
            this.subTime = subTime;
        }
    }

    private String address;
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Coupon> couponCodes = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random();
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

    public synchronized List<User> users() {
        return new ArrayList<>(usersByTele.values());
    }

    public synchronized User userByTele(String tele) {
        return tele == null ? null : usersByTele.get(tele);
    }

    /**
     * Passwords are stored as typed; a client may send them as typed or as their MD5 hex digest in
     * either case (login sends lower case, the staff check upper case).
     */
    public synchronized boolean passwordMatches(User user, String sent) {
        return sent != null && (sent.equals(user.password) || sent.equalsIgnoreCase(md5(user.password)));
    }

    public synchronized void setPassword(User user, String password) {
        user.password = password;
    }

    /** Moves the user to another phone number; false when the number belongs to someone else. */
    public synchronized boolean bindTele(User user, String tele, String password) {
        User owner = usersByTele.get(tele);
        if (owner != null && owner != user) {
            return false;
        }
        usersByTele.remove(user.tele);
        user.tele = tele;
        user.password = password;
        usersByTele.put(tele, user);
        return true;
    }

    /**
     * A new 4-digit code for the purpose ("reg", "findPwd", "bind") and number; the SMS gateway's
     * stand-in prints it on the console instead of sending it.
     */
    public synchronized String issueSmsCode(String purpose, String tele) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(purpose + ":" + tele, code);
        System.out.println("[短信] 发送至 " + tele + "：验证码 " + code);
        return code;
    }

    public synchronized boolean smsCodeMatches(String purpose, String tele, String code) {
        return code != null && code.equals(smsCodes.get(purpose + ":" + tele));
    }

    public synchronized void consumeSmsCode(String purpose, String tele) {
        smsCodes.remove(purpose + ":" + tele);
    }

    /** The code was checked: the next step of the purpose may go ahead once. */
    public synchronized void markSmsVerified(String purpose, String tele) {
        smsCodes.put(purpose + ":verified:" + tele, "1");
    }

    /** True once after markSmsVerified. */
    public synchronized boolean takeSmsVerified(String purpose, String tele) {
        return smsCodes.remove(purpose + ":verified:" + tele) != null;
    }

    /** A coupon anyone may redeem once with the code (spaces and case ignored). */
    public synchronized Coupon addCouponCode(String code, BigDecimal amount) {
        Coupon coupon = new Coupon(nextId++, amount);
        couponCodes.put(code.replace(" ", "").toUpperCase(), coupon);
        return coupon;
    }

    /** The coupon behind the code, now the user's; null when the code is unknown or used. */
    public synchronized Coupon redeemCouponCode(User user, String code) {
        Coupon coupon = code == null ? null : couponCodes.remove(code.replace(" ", "").toUpperCase());
        if (coupon != null) {
            user.coupons.add(coupon);
        }
        return coupon;
    }

    public synchronized Feedback addFeedback(User user, String content, String time) {
        Feedback feedback = new Feedback(content, time);
        user.feedbacks.add(feedback);
        return feedback;
    }

    /** The service staff answers a feedback; the user has not read the answer yet. */
    public synchronized void answerFeedback(Feedback feedback, String message, String time) {
        feedback.message = message;
        feedback.answerTime = time;
        feedback.read = false;
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
