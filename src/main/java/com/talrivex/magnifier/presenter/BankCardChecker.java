/*
 * Asks the server about the logged-in user's bank card through SessionChecker, typed to decode a
 * Response of CheckBankCard; store then saves the card, its bank name and its number in
 * UserSession.
 */
package com.talrivex.magnifier.presenter;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;

/**
 * 查询用户绑定的银行卡（status 0 未绑定，1 已绑定），成功时存入 UserSession。
 */
public class BankCardChecker extends SessionChecker<CheckBankCard> {

    public BankCardChecker() {
        // The token is read once, when the checker is built, so a checker made before login keeps
        // the earlier token.
        super(UserSession.getInstance().getToken(), "/user/user/checkBankCard",
                new TypeToken<Response<CheckBankCard>>() {}.getType());
    }

    @Override
    protected void store(CheckBankCard card) {
        UserSession.getInstance().setBankCardCheck(card);
        UserSession.getInstance().setBankName(card.getBankName());
        UserSession.getInstance().setBankNum(card.getBankNum());
    }
}
