/*
 * Builds one RxJava Observable per server endpoint. When subscribed, each one POSTs a form of
 * key-value pairs to the URL that ApiConfig builds from the path, then parses the reply into the
 * given response class with a single shared Gson. Nothing is sent until someone subscribes, and
 * every new subscriber sends its own request. The request runs synchronously on whichever thread
 * performs the subscription.
 */
package com.miberio.magnifier.network;

import com.google.gson.Gson;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DCheckVersion;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.dto.DHostTxt;
import com.miberio.magnifier.dto.DOpenScoreAcc;
import com.miberio.magnifier.dto.DUsefulCouponCount;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.RongIMToken;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 接口客户端：每个接口返回一个 Observable，订阅时把表单参数 POST 到服务器并用 Gson 解析返回。
 * 在哪个线程请求、在哪个线程收结果由调用方的 subscribeOn / observeOn 决定。
 */
public class HttpClient {

    /**
     * One Gson instance serves all calls; Gson is thread-safe, so concurrent subscriptions can
     * share it.
     */
    private static final Gson GSON = new Gson();

    public static class Builder {
        /**
         * Each call returns a new client; clients share no state apart from the static Gson.
         */
        public static HttpClient create() {
            return new HttpClient();
        }
    }

    /**
     * 用户资金
     */
    public Observable<DFinancy> getFinancy(String token) {
        return post("/financy/financy/getFinancy", DFinancy.class, "token", token);
    }

    /**
     * 融云聊天室 token
     */
    public Observable<RongIMToken> getRongIMToken(String token) {
        return post("/user/rongcloud/getToken", RongIMToken.class, "token", token);
    }

    /**
     * 版本检查，type 为终端类型（1 = Android）
     */
    public Observable<DCheckVersion> checkVersion(String version, String appId, int type) {
        // The terminal type is sent as its decimal string, so 1 becomes "1".
        return post("/user/checkVersion", DCheckVersion.class, "version", version, "appId", appId,
                "terminalType", String.valueOf(type));
    }

    /**
     * 服务器下发的接口地址（domain、protocal）
     */
    public Observable<DHostTxt> getHostConfig() {
        // Called with no pairs, so the POST carries an empty form.
        return post("/config/host.txt", DHostTxt.class);
    }

    /**
     * 用户的资金账户列表（现金账户、积分账户）
     */
    public Observable<DAccountInfo> getAccountsInfo(String token) {
        return post("/user/account/getAccountsInfo", DAccountInfo.class, "token", token);
    }

    private <T> Observable<T> post(final String path, final Class<T> type, final String... keyValues) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                List<NameValuePair> params = new ArrayList<>();
                // Pairs are read two at a time, so an odd trailing key has no value and is
                // skipped; for example, ("a", "1", "b") sends only a=1.
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
                }
                // A failure in the request or in parsing is thrown from call and reaches the
                // subscriber's onError.
                return GSON.fromJson(HttpRequestRunnable.post(ApiConfig.buildUrl(path), params), type);
            }
        });
    }

    /**
     * 身份证照片审核状态
     */
    public Observable<com.miberio.magnifier.dto.DIdentityPhotoCheck> checkIdentityPhoto(String token) {
        return post("/user/user/checkIdentityImages", com.miberio.magnifier.dto.DIdentityPhotoCheck.class, "token", token);
    }

    /**
     * 实名认证状态
     */
    public Observable<com.miberio.magnifier.dto.DCheckUserName> checkUserName(String token) {
        // A few endpoints take their path from ApiConfig.ApiURL constants instead of literals;
        // both kinds go through ApiConfig.buildUrl.
        return post(ApiConfig.ApiURL.CHECK_USERNAME, com.miberio.magnifier.dto.DCheckUserName.class, "token", token);
    }

    /**
     * 银行卡绑定状态
     */
    public Observable<com.miberio.magnifier.dto.DCheckBankCard> checkBankCard(String token) {
        return post("/user/user/checkBankCard", com.miberio.magnifier.dto.DCheckBankCard.class, "token", token);
    }

    /**
     * 手机号绑定状态
     */
    public Observable<com.miberio.magnifier.dto.DCheckTele> checkTele(String token) {
        return post(ApiConfig.ApiURL.CHECK_TELEPHONE, com.miberio.magnifier.dto.DCheckTele.class, "token", token);
    }

    /**
     * 可用的现金券张数
     */
    public Observable<DUsefulCouponCount> getUsefulCouponCount(String token) {
        return post("/user/coupon/usefulCouponCount", DUsefulCouponCount.class, "token", token);
    }

    /**
     * 开通积分账户，返回开户赠送的积分
     */
    public Observable<DOpenScoreAcc> activateScoreAccount(String token) {
        return post(ApiConfig.ApiURL.ACTIVATE_SCORE_ACCOUNT, DOpenScoreAcc.class, "token", token);
    }
}
