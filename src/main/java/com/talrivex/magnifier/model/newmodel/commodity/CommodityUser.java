/*
 * Keeps the trade-server login (account, trade token, HTTP token, password and token time) as Gson
 * JSON in AppPrefs, keyed by the user secret from UserSession. getUser and setUser read and write
 * that entry, and clear blanks the stored login while keeping the entry. update runs the trade
 * login again with the stored account and password once the token is old enough, then saves the
 * new tokens with a fresh timestamp. isEmpty checks that a complete login is stored.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.util.Date;

public class CommodityUser {
    private String tradeAccount;// 交易账号
    private String token;// 交易令牌
    private String httpToken;// 交易令牌
    private String password;// 交易密码
    /**
     * Milliseconds since the epoch, set only by setToken; a user built by the constructor and
     * never given tokens through setToken keeps 0, so update treats its token as very old.
     */
    private long updateTime;

    public CommodityUser(String tradeAccount, String token, String httpToken, String password) {
        this.tradeAccount = tradeAccount;
        this.token = token;
        this.httpToken = httpToken;
        this.password = password;
    }

    public static void clear(String secret) {
        // Loads, blanks and writes back rather than removing the key, so later getUser calls
        // return a user whose isEmpty is true.
        CommodityUser user = getUser(secret);
        if (user == null) {
            return;
        }
        user.clear();
        setUser(secret, user);
    }

    public static CommodityUser getUser(String secret) {
        CommodityUser mUser = null;
        String str = AppPrefs.getInstance().getString(secret);
        // A missing or empty entry yields null, so callers must handle a null user.
        if (!TextUtils.isEmpty(str)) {
            mUser = new Gson().fromJson(str,CommodityUser.class);
        }
        return mUser;

    }

    public static void setUser(String secret, CommodityUser mUser) {
        String str = new Gson().toJson(mUser);
        AppPrefs.getInstance().putString(secret, str);
    }

    // Re-logs in to the trade server when the stored token is at least the given number of minutes old
    public static void update(int minutes){
        // Both values are read once here and captured by the listener, so the response is saved
        // under the secret that was current when the request started.
        final String secret = UserSession.getInstance().getUserSecret();
        final String cainiuToken = UserSession.getInstance().getToken();

       final CommodityUser commodityUser = getUser(secret);
        if(commodityUser!=null&&!commodityUser.isEmpty()){
            // Age in whole minutes, truncated: a token stored 29 min 59 s ago gives 29, which
            // skips the call when minutes is 30.
            long time = (new Date().getTime()-commodityUser.getUpdateTime())/1000/60;
            if(time<minutes){
                return;
            }
        }else{
            // No stored user, or an incomplete one, leaves nothing to log in with, so no request
            // is made.
            return;
        }

        new RequestBuilder<Object>() //
                .url(ApiConfig.buildUrl("/cots/cots/tradeLogin")) //
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>>>() {
                }.getType()) //
                .addParam("cainiuToken", cainiuToken) //
                .addParam("traderId", commodityUser.getTraderId()) //
                .addParam("tradePass", commodityUser.getPassword()) //
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>> response) {
                        if (response.isSuccess()) {
                            // Only a success response replaces the tokens; setToken also stamps
                            // updateTime, and the user is then saved again under the same secret.
                            commodityUser.setToken(response.getData().getToken(), response.getData().getHttpToken());
                            CommodityUser.setUser(secret, commodityUser);
                        }

                    }
                }) //
                .errorListener(new SimpleErrorListener(false))//
                .build() //
                .send();
    }

    public static void updateRightNow(){
        // With 0 the age check cannot return early for a non-negative age, so any complete stored
        // login is refreshed.
        update(0);
    }


    public void clear() {
        this.token = null;
        this.httpToken = null;
        this.tradeAccount = null;
        this.password = null;

    }

    public String getHttpToken() {
        return httpToken;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getTraderId() {
        return tradeAccount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isEmpty() {
        // True if any of the four values is null or empty; update relies on this to skip
        // incomplete logins.
        return TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.tradeAccount)
                || TextUtils.isEmpty(this.httpToken) || TextUtils.isEmpty(this.password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token, String httpToken) {
        this.token = token;
        this.httpToken = httpToken;
        updateTime = new Date().getTime();
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }




}
