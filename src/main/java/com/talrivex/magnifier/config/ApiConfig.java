/*
 * Builds server URLs from two mutable static fields: getHost joins protocol and domain, buildUrl
 * appends a path, and getTradeRuleUrl adds a rule page path. Because protocol and domain are read
 * on each call, URLs built after they change point at the new server. The nested ApiURL holds
 * relative paths for buildUrl plus a few full URLs that are fixed when ApiURL is initialized.
 */
package com.talrivex.magnifier.config;

/**
 * 服务器地址配置。初始地址取系统属性 magnifier.api.host（默认 127.0.0.1:8080），协议 http；
 * 启动页拿到服务器下发的地址后改写 domain 与 protocol。
 */
public class ApiConfig {

    public static String protocol = "http";

    public static String domain = System.getProperty("magnifier.api.host", "127.0.0.1:8080");

    /**
     * 服务器根地址，如 http://127.0.0.1:8080
     */
    public static String getHost() {
        return protocol + "://" + domain;
    }

    /**
     * 服务器上某一路径的完整地址，如 /user/checkVersion -> http://127.0.0.1:8080/user/checkVersion
     */
    public static String buildUrl(String path) {
        // No separator is inserted, so path must start with a slash.
        return getHost() + path;
    }

    /**
     * 某一品种的交易规则页
     */
    public static String getTradeRuleUrl(String instrumentCode) {
        // Example: code AB gives the host followed by /rule/AB.html. The code is inserted without
        // any encoding.
        return buildUrl("/rule/" + instrumentCode + ".html");
    }

    /**
     * 接口路径
     */
    public static class ApiURL {
        /**
         * Relative paths that all start with a slash, meant to be passed through buildUrl so they
         * follow the current protocol and domain.
         */
        public static final String NEWS_LIST = "/user/newsArticle/newsListBySection";
        public static final String CHECK_USERNAME = "/user/user/checkUserName";
        public static final String CHECK_TELEPHONE = "/user/user/checkTele";
        public static final String ACTIVATE_SCORE_ACCOUNT = "/user/account/activateScoreAccount";
        public static final String BANK_LIST = "/user/bank/bankList";
        public static final String UPLOAD_IMAGES = "/user/user/uploadImages";
        public static final String WITHDRAW = "/financy/financy/withdraw";
        public static final String WITHDRAW_CANCEL = "/financy/financy/withdrawCancel";
        public static final String WITHDRAW_RECORDS = "/financy/financy/withdrawRecords";
        public static final String WITHDRAW_DETAIL = "/financy/financy/withdrawDetail";
        public static final String WITHDRAW_INTO_TIME = "/financy/financy/withdrawIntoTime";
        public static final String FUNDS_FLOW_LIST = "/financy/financy/fundsFlowList";
        public static final String CURRENT_PROFIT = "/financy/financy/currentProfit";
        public static final String FAV_STOCK_LIST = "/market/favStock/list";
        public static final String FAV_STOCK_ADD = "/market/favStock/add";
        public static final String FAV_STOCK_DELETE = "/market/favStock/delete";
        public static final String HOLDING_STOCKS = "/order/order/holdingStocks";
        public static final String SETTLEMENT_RECORDS = "/order/order/settlementRecords";
        public static final String ORDER_RECORDS = "/order/order/orderRecords";
        public static final String REPLY_RECORD_LIST = "/user/feedback/replyList";
        public static final String REPLY_RECORD_COUNT = "/user/feedback/replyCount";
        public static final String REPLY_RECORD_IS_READ = "/user/feedback/replyIsRead";
        public static final String PROMOTE_STATUS = "/promotion/get-promote-status";
        public static final String PROMOTER_DETAIL = "/promotion/get-promoter-detail";
        public static final String COUPON_RULE = "/rule/coupon.html";
        public static final String PROTOCOL = "/rule/protocol.html";
        public static final String PROTOCOL_PATH = "/rule/quickBuyProtocol.html";
        public static final String COOPERATION_PROTOCOL = "/rule/cooperationProtocol.html";
        public static final String CHARGES_STANDARD = "/rule/chargesStandard.html";
        public static final String FUTURE_COOPERATION_PROTOCOL = "/rule/futureCooperationProtocol.html";
        public static final String FUTURE_CHARGES_STANDARD = "/rule/futureChargesStandard.html";
        public static final String STOCK_ANGENT_PROTOCOL = "/rule/stockAgentProtocol.html";
        // 以下为完整地址
        public static final String HOT_STOCKS = getHost() + "/market/info/hotStocks.txt";
        /**
         * HOT_STOCKS and these full URLs are computed once, when ApiURL is initialized. Changing
         * protocol or domain afterwards does not update them, unlike paths passed to buildUrl.
         * Reading only the literal path constants does not initialize ApiURL, because they are
         * compile-time constants.
         */
        public static final String SHARE_LINK = getHost() + "/activity/share.html";
        public static final String TURNTABLE_SHARE_URL = getHost() + "/activity/turntableShare.html";
        public static final String BV_SUCCESS = getHost() + "/activity/bvSuccess.html";
    }
}
