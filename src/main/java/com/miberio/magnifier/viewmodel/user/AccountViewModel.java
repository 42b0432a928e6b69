/*
 * Holds the account page's bindable fields and sends its requests through BaseViewModel, so each
 * result reaches the AccountView as onResponse or onError. Only the coupon request writes its
 * result into this model. The account info and score account results go to the view unchanged, and
 * the score and cash flags change only through the setters. onAccountInfoEmpty puts every field
 * back to its logged-out state.
 */
package com.miberio.magnifier.viewmodel.user;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.PropertyChangeRegistry;

import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DOpenScoreAcc;
import com.miberio.magnifier.dto.DUsefulCouponCount;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.ui.fragment.user.AccountView;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.viewmodel.BaseViewModel;
import com.talrivex.magnifier.controller.UserSession;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * "账号" 页面的数据：昵称、积分、可用现金券张数（页面绑定这三项），以及现金账户的显示状态
 */
public class AccountViewModel extends BaseViewModel implements Observable {

    public final ObservableField<String> nickName = new ObservableField<>();
    /**
     * Both counts show 0 until a result arrives; showNoCashLayout starts true, so a fresh page
     * shows the no-cash-account layout.
     */
    public final ObservableField<String> accountScoreTv = new ObservableField<>("0");
    public final ObservableField<String> accountCouponTv = new ObservableField<>("0");
    public final ObservableBoolean hasCashAccount = new ObservableBoolean();
    public final ObservableBoolean showCashLayout = new ObservableBoolean();
    public final ObservableBoolean showNoCashLayout = new ObservableBoolean(true);

    /**
     * The registry is created lazily by addOnPropertyChangedCallback, and transient keeps it out
     * of any serialization.
     */
    private transient PropertyChangeRegistry callbacks;

    public AccountViewModel(AccountView view) {
        super(view);
    }

    /**
     * 积分账户和现金账户
     */
    public Subscription requestAccountInfo() {
        // The greeting and nickname come from the local session and are set at once, before the
        // network result arrives.
        nickName.set(MySelfUtil.getGreeting() + UserSession.getInstance().getNickName());
        return loadAccountInfo();
    }

    /**
     * 会话里的积分账户还没开通（状态 0）时开通它；还没有账户列表或已开通时不请求
     */
    public Subscription requestScoreAccount() {
        if (!isScoreAccountClosed(UserSession.getInstance().getAccountList())) {
            // An already unsubscribed Subscription keeps the return value non-null, so callers can
            // hold and unsubscribe it the same way whether or not a request went out.
            return Subscriptions.unsubscribed();
        }
        return request(HttpClient.Builder.create().activateScoreAccount(UserSession.getInstance().getToken()),
                new CodeSubscriber<DOpenScoreAcc>() {
                    @Override
                    protected int codeOf(DOpenScoreAcc openScoreAcc) {
                        return openScoreAcc.getCode();
                    }
                });
    }

    /**
     * 可用现金券张数
     */
    public Subscription requestCouponCount() {
        return request(HttpClient.Builder.create().getUsefulCouponCount(UserSession.getInstance().getToken()),
                new CodeSubscriber<DUsefulCouponCount>() {
                    @Override
                    protected int codeOf(DUsefulCouponCount couponCount) {
                        return couponCount.getCode();
                    }

                    @Override
                    protected void onSuccess(DUsefulCouponCount couponCount) {
                        // This runs before the view is told, so the bound count is already
                        // updated; for example, a count of 3 shows as "3".
                        accountCouponTv.set(String.valueOf(couponCount.getData().getCount()));
                    }
                });
    }

    private static boolean isScoreAccountClosed(List<DAccountInfo.DataBean> accounts) {
        if (accounts == null) {
            return false;
        }
        // The first account with code score decides: status 0 means not opened and leads to
        // activation, while any other status, no such account or a null list means no request.
        for (DAccountInfo.DataBean account : accounts) {
            if ("score".equals(account.getCode())) {
                return account.getStatus() == 0;
            }
        }
        return false;
    }

    /**
     * 未登录：积分、现金券清零，只显示"未开通现金账户"
     */
    public void onAccountInfoEmpty() {
        nickName.set(null);
        accountScoreTv.set("0");
        accountCouponTv.set("0");
        setHasCashAccount(false);
        setShowCashLayout(false);
        setShowNoCashLayout(true);
    }

    public void setHasCashAccount(boolean hasCashAccount) {
        this.hasCashAccount.set(hasCashAccount);
    }

    public void setShowCashLayout(boolean showCashLayout) {
        this.showCashLayout.set(showCashLayout);
    }

    public void setShowNoCashLayout(boolean showNoCashLayout) {
        this.showNoCashLayout.set(showNoCashLayout);
    }

    /**
     * 状态 0 为未开通
     */
    public void setScoreAccount(int status, String amount) {
        // Status 0 shows the not-opened label instead of the amount; any other status shows the
        // amount as given.
        accountScoreTv.set(status == 0 ? "未开通" : amount);
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            // The registry is created under the lock so that two threads adding at once cannot
            // build two registries; add and remove then run outside the lock.
            if (callbacks == null) {
                callbacks = new PropertyChangeRegistry();
            }
        }
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
        }
        callbacks.remove(callback);
    }
}
