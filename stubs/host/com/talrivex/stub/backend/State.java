package com.talrivex.stub.backend;

import com.talrivex.stub.quote.QuoteMarket;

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
        /** 现金（cainiu）账户已开通 */
        public boolean cashAccountOpened;
        /** 积分账户已激活 */
        public boolean scoreAccountOpened;
        public final List<Coupon> coupons = new ArrayList<>();
        public BankCard bankCard;
        /** the accounts of the user's last declared bank and Alipay transfers */
        public String transferBankNumber, transferZfb;
        public final List<FundsFlow> fundsFlows = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        public String personSign = "";
        /** 1 once the nickname has been changed (it can be changed once) */
        public int nickStatus;
        public String nickUpdateDate = "";
        public String realName;
        public String idCard;
        /** -1 no photos, 0 pending review, 1 approved, 2 failed */
        public int identityStatus = -1;
        public String identityRemark = "";
        /** when the ID photos came (System.currentTimeMillis) */
        public long identityUploadedAt;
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

    /** The promoter book: invitations, commissions, share-reward tiers, partner applications. */
    public final Promotion promotion = new Promotion(this);
    private final Map<Long, List<Map<String, Object>>> scoreFlows = new LinkedHashMap<>();
    private final java.util.Set<String> holidays = new java.util.HashSet<>();
    private final Map<Integer, List<Map<String, Object>>> articles = new LinkedHashMap<>();

    {
        publishArticle(60, "期货入门：什么是保证金交易", "保证金交易让小资金参与大合约，盈亏同样放大。");
        publishArticle(60, "看懂K线：阳线、阴线与影线", "一根K线记录开盘、收盘、最高与最低四个价格。");
        publishArticle(60, "止损的艺术", "先想好最多亏多少，再决定买多少。");
    }

    /**
     * Changes the user's score by amount (positive in, negative out) and records a score flow row
     * with the remark.
     */
    public synchronized void changeScore(User user, int amount, String remark) {
        user.score += amount;
        Map<String, Object> flow = new LinkedHashMap<>();
        flow.put("createDate", Promotion.now());
        flow.put("remark", remark);
        flow.put("inOutAmt", amount);
        scoreFlows.computeIfAbsent(user.id, id -> new ArrayList<>()).add(0, flow);
    }

    /** The user's score flow rows, newest first. */
    public synchronized List<Map<String, Object>> scoreFlows(User user) {
        return new ArrayList<>(scoreFlows.getOrDefault(user.id, new ArrayList<>()));
    }

    /** Marks a date (yyyy-MM-dd) a market holiday. */
    public synchronized void addHoliday(String date) {
        holidays.add(date);
    }

    /** Saturdays, Sundays and the dates marked holidays. */
    public synchronized boolean isHoliday(java.time.LocalDate date) {
        java.time.DayOfWeek day = date.getDayOfWeek();
        return day == java.time.DayOfWeek.SATURDAY || day == java.time.DayOfWeek.SUNDAY
                || holidays.contains(date.toString());
    }

    /** Publishes an article in a section (60: the investment school); the newest comes first. */
    public synchronized Map<String, Object> publishArticle(int section, String title, String summary) {
        List<Map<String, Object>> list = articles.computeIfAbsent(section, s -> new ArrayList<>());
        Map<String, Object> article = new LinkedHashMap<>();
        article.put("id", section * 1000 + list.size() + 1);
        article.put("title", title);
        article.put("summary", summary);
        article.put("bannerUrl", "");
        list.add(0, article);
        return article;
    }

    public synchronized List<Map<String, Object>> articles(int section) {
        return new ArrayList<>(articles.getOrDefault(section, new ArrayList<>()));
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
    /** The futures market: contracts, moving quotes, open position counts. */
    public final Market market = new Market();
    private final Map<Integer, List<Map<String, String>>> news = new LinkedHashMap<>();
    private final List<Map<String, String>> systemMessages = new ArrayList<>();
    private final Map<Long, List<Map<String, String>>> tradeMessages = new LinkedHashMap<>();
    private final Map<String, String> viewDisplay = new LinkedHashMap<>();
    private long clockOffset;

    {
        publishNews(1, "平台公告：国庆节期间交易时间安排");
        publishNews(1, "新手指南：三分钟学会期货交易");
        publishNews(1, "风险提示：请合理控制仓位");
        publishNews(2, "新用户注册送现金券");
        publishNews(2, "模拟练习上线，零风险体验交易");
        publishNews(3, "邀请好友，双方各得奖励");
        postSystemMessage("系统升级通知", "本周六凌晨 2:00 至 4:00 系统升级，期间暂停交易。");
        postSystemMessage("欢迎使用", "欢迎来到放大镜，祝您投资愉快。");
        viewDisplay.put("alipay", "1");
        viewDisplay.put("clear", "1");
        viewDisplay.put("kline", "1");
        viewDisplay.put("cots", "0");
    }
    private QuoteMarket stockMarket;
    private final CotsBook cots = new CotsBook();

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

    /** Publishes a news item in a section (1 notices, 2 banners, 3 popup ads); the newest comes first. */
    public synchronized String publishNews(int type, String title) {
        String id = String.valueOf(nextId++);
        Map<String, String> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("title", title);
        item.put("middleBanner", "");
        news.computeIfAbsent(type, t -> new ArrayList<>()).add(0, item);
        return id;
    }

    public synchronized List<Map<String, String>> newsList(int type, int pageSize) {
        List<Map<String, String>> list = news.getOrDefault(type, new ArrayList<>());
        List<Map<String, String>> page = new ArrayList<>();
        for (Map<String, String> item : list.subList(0, Math.min(pageSize, list.size()))) {
            Map<String, String> copy = new LinkedHashMap<>(item);
            copy.put("fullUrl", "http://" + address + "/news/" + item.get("id") + ".html");
            if (type == 2) {
                copy.put("middleBanner", "http://" + address + "/news/banner.png");
            }
            page.add(copy);
        }
        return page;
    }

    public synchronized String postSystemMessage(String title, String content) {
        String id = String.valueOf(nextId++);
        String date = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        Map<String, String> message = new LinkedHashMap<>();
        message.put("id", id);
        message.put("title", title);
        message.put("order", String.valueOf(systemMessages.size() + 1));
        message.put("createDate", date);
        message.put("updateDate", date);
        message.put("content", content);
        systemMessages.add(0, message);
        return id;
    }

    public synchronized List<Map<String, String>> systemMessages() {
        return new ArrayList<>(systemMessages);
    }

    public synchronized Map<String, String> systemMessage(String id) {
        for (Map<String, String> message : systemMessages) {
            if (message.get("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** A trade reminder for the user (an order filled, a stop triggered, ...); the newest comes first. */
    public synchronized void postTradeMessage(User user, String content) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("content", content);
        message.put("createDate", java.time.LocalDateTime.now().format(
                java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        tradeMessages.computeIfAbsent(user.id, id -> new ArrayList<>()).add(0, message);
    }

    public synchronized List<Map<String, String>> tradeMessages(User user) {
        return new ArrayList<>(tradeMessages.getOrDefault(user.id, new ArrayList<>()));
    }

    /** The server's clock; moves with {@link #setClockOffset}. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void setClockOffset(long offsetMillis) {
        clockOffset = offsetMillis;
    }

    /** Switches the server turns views on and off with ("1" shown): alipay, clear, kline, cots. */
    public synchronized void setViewDisplay(String name, String value) {
        viewDisplay.put(name, value);
    }

    public synchronized Map<String, String> viewDisplay() {
        return new LinkedHashMap<>(viewDisplay);
    }

    /** The three server areas; each is served by this server. */
    public synchronized List<Map<String, Object>> environments() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] names = {"1区", "2区", "3区"};
        for (int type = 1; type <= names.length; type++) {
            Map<String, Object> environment = new LinkedHashMap<>();
            environment.put("type", type);
            environment.put("name", names[type - 1]);
            environment.put("domain", address);
            list.add(environment);
        }
        return list;
    }

    public synchronized String environmentDomain(int type) {
        return type >= 1 && type <= 3 ? address : null;
    }

    // ---- money: bank card, funds flow, withdrawals, recharge orders ----

    public static class BankCard {
        public final long id;
        public String bankName;
        public String bankNum;

        BankCard(long id, String bankName, String bankNum) {
            this.id = id;
            this.bankName = bankName;
            this.bankNum = bankNum;
        }
    }

    public static class FundsFlow {
        public final String createDate;
        public final String remark;
        public final BigDecimal inOutAmt;

        FundsFlow(String createDate, String remark, BigDecimal inOutAmt) {
            this.createDate = createDate;
            this.remark = remark;
            this.inOutAmt = inOutAmt;
        }
    }

    public static class Withdrawal {
        public static final int PENDING = 0, DONE = 1, FAILED = 2, CANCELLED = 3;
        public final String id;
        public final BigDecimal amount;
        public final BigDecimal fee;
        public final String bankInfo;
        public final java.time.LocalDateTime created;
        public java.time.LocalDateTime done;
        public int status = PENDING;

        Withdrawal(String id, BigDecimal amount, BigDecimal fee, String bankInfo, java.time.LocalDateTime created) {
            this.id = id;
            this.amount = amount;
            this.fee = fee;
            this.bankInfo = bankInfo;
            this.created = created;
        }
    }

    public static class RechargeOrder {
        public final String id;
        public final User user;
        public final BigDecimal amount;
        public final String channel;
        public boolean paid;

        RechargeOrder(String id, User user, BigDecimal amount, String channel) {
            this.id = id;
            this.user = user;
            this.amount = amount;
            this.channel = channel;
        }
    }

    /** Withdrawals a user may make per day (cancelled ones do not count). */
    public static final int DAILY_WITHDRAW_LIMIT = 2;
    /** Fee per withdrawal. */
    public static final BigDecimal WITHDRAW_FEE = new BigDecimal("2.00");
    private static final java.time.format.DateTimeFormatter TIME =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Map<String, RechargeOrder> rechargeOrders = new LinkedHashMap<>();
    private java.time.Clock clock = java.time.Clock.systemDefaultZone();

    /** Tests move the day with their own clock. */
    public synchronized void setClock(java.time.Clock clock) {
        this.clock = clock;
    }

    public synchronized java.time.LocalDateTime dateTime() {
        return java.time.LocalDateTime.now(clock);
    }

    public static String format(java.time.LocalDateTime time) {
        return time == null ? "" : TIME.format(time);
    }

    public synchronized void addFlow(User user, String remark, BigDecimal amount) {
        user.fundsFlows.add(0, new FundsFlow(format(dateTime()), remark, amount));
    }

    /** What the user can withdraw now: balance less what pending withdrawals hold. */
    public synchronized BigDecimal withdrawable(User user) {
        return user.balance.subtract(user.frozen);
    }

    public synchronized BankCard bindBankCard(User user, String bankName, String bankNum) {
        user.bankCard = new BankCard(nextId++, bankName, bankNum);
        return user.bankCard;
    }

    public synchronized int todayWithdrawCount(User user) {
        java.time.LocalDate today = dateTime().toLocalDate();
        int count = 0;
        for (Withdrawal w : user.withdrawals) {
            if (w.status != Withdrawal.CANCELLED && w.created.toLocalDate().equals(today)) {
                count++;
            }
        }
        return count;
    }

    /** Freezes the amount until the withdrawal is paid out or cancelled. */
    public synchronized Withdrawal withdraw(User user, BigDecimal amount) {
        BankCard card = user.bankCard;
        String tail = card.bankNum.substring(Math.max(0, card.bankNum.length() - 4));
        Withdrawal w = new Withdrawal("W" + (nextId++), amount, WITHDRAW_FEE, card.bankName + " 尾号" + tail, dateTime());
        user.withdrawals.add(0, w);
        user.frozen = user.frozen.add(amount);
        addFlow(user, "提现冻结", amount.negate());
        return w;
    }

    public synchronized Withdrawal withdrawal(User user, String id) {
        for (Withdrawal w : user.withdrawals) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** False unless the withdrawal is still pending. */
    public synchronized boolean cancelWithdrawal(User user, Withdrawal w) {
        if (w.status != Withdrawal.PENDING) {
            return false;
        }
        w.status = Withdrawal.CANCELLED;
        w.done = dateTime();
        user.frozen = user.frozen.subtract(w.amount);
        addFlow(user, "提现撤回", w.amount);
        return true;
    }

    /** The back office pays a withdrawal out (tests call this). */
    public synchronized void completeWithdrawal(User user, Withdrawal w) {
        if (w.status == Withdrawal.PENDING) {
            w.status = Withdrawal.DONE;
            w.done = dateTime();
            user.frozen = user.frozen.subtract(w.amount);
            user.balance = user.balance.subtract(w.amount);
            user.withdrawn = user.withdrawn.add(w.amount);
        }
    }

    public synchronized RechargeOrder createRechargeOrder(User user, BigDecimal amount, String channel) {
        RechargeOrder order = new RechargeOrder("R" + (nextId++), user, amount, channel);
        rechargeOrders.put(order.id, order);
        return order;
    }

    public synchronized RechargeOrder rechargeOrder(String id) {
        return id == null ? null : rechargeOrders.get(id);
    }

    /** Only a test's own call pays an order: the payment gateways' stand-ins never do. */
    public synchronized void markPaid(RechargeOrder order) {
        if (!order.paid) {
            order.paid = true;
            deposit(order.user, order.amount);
            addFlow(order.user, "充值", order.amount);
        }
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

    /** The code last sent for the purpose and number (what the user reads in the SMS), or null. */
    public synchronized String smsCode(String purpose, String tele) {
        return smsCodes.get(purpose + ":" + tele);
    }

    public synchronized boolean smsCodeMatches(String purpose, String tele, String code) {
        return code != null && code.equals(smsCode(purpose, tele));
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

    /** The code the stand-in knows from the start (README): a 20-yuan coupon for 沪金, redeemable once. */
    public static final String WELCOME_COUPON_CODE = "XINREN2026";

    {
        Coupon welcome = new Coupon(0, new BigDecimal("20"));
        welcome.variety = "1"; // 沪金, the Market contract id 1
        couponCodes.put(WELCOME_COUPON_CODE, welcome);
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

    /**
     * The quote table the backend prices stocks from: the quote server's when both run in one JVM
     * (set by whoever starts them), else its own table, which stands still.
     */
    public synchronized void setStockMarket(QuoteMarket market) {
        this.stockMarket = market;
    }

    public synchronized QuoteMarket getStockMarket() {
        if (stockMarket == null) {
            stockMarket = new QuoteMarket();
        }
        return stockMarket;
    }

    public synchronized long nextId() {
        return nextId++;
    }

    /** The spot-commodity trade server's accounts, orders and prices. */
    public CotsBook cots() {
        return cots;
    }

    /** How long the reviewer takes with uploaded ID photos. */
    public static final long IDENTITY_REVIEW_MILLIS = 5000;

    /**
     * The reviewer's decision on photos pending for IDENTITY_REVIEW_MILLIS: approved when all three
     * are pictures, otherwise failed with a remark.
     */
    public synchronized int reviewIdentity(User user) {
        if (user.identityStatus == 0 && System.currentTimeMillis() - user.identityUploadedAt >= IDENTITY_REVIEW_MILLIS) {
            boolean pictures = true;
            for (String name : new String[]{"image1", "image2", "image3"}) {
                try {
                    pictures &= javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(user.photos.get(name))) != null;
                } catch (java.io.IOException e) {
                    pictures = false;
                }
            }
            user.identityStatus = pictures ? 1 : 2;
            user.identityRemark = pictures ? "" : "照片不清晰，请重新上传";
        }
        return user.identityStatus;
    }
}
