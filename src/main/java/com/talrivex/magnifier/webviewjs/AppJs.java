/*
 * Exposes methods to JavaScript running in a WebView, so pages can open native screens, finish the
 * host screen, send broadcasts, and read or write session data. All methods share the one Context
 * given to the constructor. Most of them first check that it is a WebActivity (a few check
 * Activity or WebViewActivity) and quietly return otherwise. Login state comes from UserSession
 * and LoginModel, and per-user cash-commodity data comes from CommodityUser keyed by the user
 * secret. Bridge calls arrive on a WebView thread rather than the main thread, so dialogs and
 * WebView changes are posted with runOnUiThread or a main-looper Handler.
 */
package com.talrivex.magnifier.webviewjs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.coin.FlashRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.QianEnRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.RechargeActivity;
import com.talrivex.magnifier.activity.account.coin.RongzhiRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.ShoumiPayRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.WFTPayActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeWayActivity;
import com.talrivex.magnifier.activity.account.finance.TransferActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyReasonActivity;
import com.talrivex.magnifier.activity.simulation.SimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.umeng.soexample.ShareUtil;
import com.miberio.magnifier.ui.activity.user.ProfileActivity;
import com.miberio.magnifier.utils.AppInfoUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.WithdrawHelper;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.net.URISyntaxException;

public class AppJs {
    private final static String TAG = "AppJs";

    /**
     * The context is normally the hosting activity. Several methods cast it to Activity or
     * WebActivity without checking, so those methods need such a host.
     */
    public AppJs(Context context) {
        this.context = context;
    }

    private Context context;

    @JavascriptInterface
    public void gotoHall() {
        // Opens the main screen at position 0 and closes the host. Nothing happens when the
        // context is not an Activity.
        if (context instanceof Activity) {
            MainActivity.start(context, 0);
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public String getToken() {
        // Returns an empty string when logged out, never null, so JavaScript and URL building
        // always receive a string.
        if (UserSession.getInstance().isLoggedIn()) {
            return UserSession.getInstance().getToken();
        }
        return "";
    }

    @JavascriptInterface
    public void gotoActivity(String title, String path) {
        // The query string is appended to whatever buildUrl returns; when logged out the URL ends
        // in "?version=7&token=" with an empty token.
        WebViewActivity.openWeb(context, title, ApiConfig.buildUrl(path) + "?version=7&token=" + getToken());
    }

    /**
     * 与wap交互，跳转到对应的页面
     */
    @JavascriptInterface
    public void gotoCouponListActivity() {
        // Does nothing when logged out, so the page gets no feedback.
        if (UserSession.getInstance().isLoggedIn())
            CouponListActivity.start(context);
    }

    @JavascriptInterface
    public void gotoRechargeWays() {
        RechargeWayActivity.start(context);
    }

    /**
     * 打开成为推广员页面
     */
    @JavascriptInterface
    public void applyForPartner() {
        // This guard is repeated in most methods below. A null or non-WebActivity context makes
        // the call a quiet no-op.
        if (context == null || !(context instanceof WebActivity))
            return;
        // The local variable shadows the field only to hold the cast host.
        final WebActivity context = (WebActivity) this.context;
        // The result comes back to the host WebActivity under request code 4352.
        context.startActivityForResult(new Intent(context, PromoterApplyReasonActivity.class),
                4352);
    }

    @JavascriptInterface
    public void finishActivity() {
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void reLogin() {
        SimpleLogger.log(TAG, "reLogin  ------->>>>>   ");
        // Any receiver registered for this action does the actual re-login; the host finishes
        // whether or not one is registered.
        Intent intent = new Intent("com.magnifier.talrivex.action.relogin");
        context.sendBroadcast(intent);
        ((WebActivity) context).finish();
    }

    /**
     * 跳转到主页
     */

    @JavascriptInterface
    public void gotoMainHall() {
        if (context == null || !(context instanceof WebActivity))
            return;
        // Passes "position" 0 as an extra, the same index gotoHall gives to MainActivity.start.
        context.startActivity(new Intent(context, MainActivity.class)
                .putExtra("position", 0));
        ((WebActivity) context).finish();
    }

    @JavascriptInterface
    public void openWFTPayActivity(String orderInfo) {
        Log.e(TAG, "openWFTPayActivity: openWFTPayActivity");
        if (context == null || !(context instanceof WebActivity))
            return;

        WFTPayActivity.start(((WebActivity) context), orderInfo);
    }

    @JavascriptInterface
    public void openTestActivity(String orderInfo) {
        Log.e(TAG, "openTestActivity: openTestActivity");
        Log.e(TAG, "openTestActivity: " + AppInfoUtil.getVersionCode(context));
        // orderInfo is parsed as a minimum version code. For example, with installed version 120,
        // "115" opens the pay screen and "130" shows the update alert. A non-numeric value throws
        // NumberFormatException.
        if (AppInfoUtil.getVersionCode(context) >= Integer.valueOf(orderInfo)) {
            if (context == null || !(context instanceof WebActivity))
                return;

            // Always passes the fixed "5", not orderInfo.
            WFTPayActivity.start(((WebActivity) context), "5");
        } else {
            showAlertDialog("请更新到最新版！");
        }
    }

    @JavascriptInterface
    public void openSDPayActivity(String orderInfo) {
        if (context == null || !(context instanceof WebActivity))
            return;

        FlashRechargeActivity.start(((WebActivity) context), orderInfo);
    }

    @JavascriptInterface
    public void openQianEnPayActivity(String orderInfo) {
        if (context == null || !(context instanceof WebActivity))
            return;

        QianEnRechargeActivity.start(((WebActivity) context), orderInfo);
    }

    @JavascriptInterface
    public void openRongZhiPayActivity(String orderInfo) {
        Log.e(TAG, "openRongZhiPayActivity: " + orderInfo);
        if (context == null || !(context instanceof WebActivity))
            return;
        RongzhiRechargeActivity.start(((WebActivity) context), orderInfo);
    }

    @JavascriptInterface
    public void openShouMiPayActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        ShoumiPayRechargeActivity.start(((WebActivity) context));
    }

    @JavascriptInterface
    public void openUserProfilePage() {
        if (context == null || !(context instanceof WebActivity))
            return;
        // Casts to Activity, which the WebActivity check above already guarantees.
        ProfileActivity.startShowingOther(((Activity) context), true);
    }

    /**
     * 关闭当前h5的webactivty
     */

    @JavascriptInterface
    public void closeWebActvity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        ((WebActivity) context).finish();
    }

    @JavascriptInterface
    public void openCustomerServiceActivity() {
        // Has no guard, so it depends on the context being an Activity.
        MySelfUtil.openCustomerService((Activity) context);
    }

    /**
     * H5打开推广分享页
     */
    @JavascriptInterface
    public void openPromoterActivity() {
        // Starts the sharing screen with isPromote 0, then finishes the host so back navigation
        // skips it.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, PromoteSharingActivity.class);
            intent.putExtra("isPromote", 0);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void openStockActivity() {
        // Stores the agreement under the user secret with key "hall_holding" before the guard, so
        // it is saved even when the host is not a WebViewActivity.
        AppPrefs.getInstance().setProtocolAgreed(UserSession.getInstance().getUserSecret(), "hall_holding");
        // Checks WebViewActivity rather than WebActivity, because the result code 90008 is only
        // delivered when this activity finishes.
        if (context == null || !(context instanceof WebViewActivity))
            return;

        ((WebViewActivity) context).setResult(90008);
        ((WebViewActivity) context).finish();
    }

    @JavascriptInterface
    public void openFuturesActivity(String futuresTab) {
        // Uses the tab name from JavaScript as the agreement key, then finishes with result code
        // 90009.
        AppPrefs.getInstance().setProtocolAgreed(UserSession.getInstance().getUserSecret(), futuresTab);

        if (context == null || !(context instanceof WebViewActivity))
            return;
        ((WebViewActivity) context).setResult(90009);
        ((WebViewActivity) context).finish();
    }

    @JavascriptInterface
    public void openTopUpActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;

        RechargeActivity.start(((WebActivity) context));
    }

    @JavascriptInterface
    public void openZFBActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        // The string resource id picks which transfer variant TransferActivity shows;
        // openTransferActivity passes a different one.
        TransferActivity.start(context, R.string.zfb_transfer);

    }

    @JavascriptInterface
    public void openTransferActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        TransferActivity.start(context, R.string.transfer_remit);
    }

    @JavascriptInterface
    public void openCouponListActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        context.startActivity(new Intent(context, CouponListActivity.class));

    }

    @JavascriptInterface
    public void openWithDrawActivity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        new WithdrawHelper(((Activity) context)).startWithdraw();
    }

    @JavascriptInterface
    public void openCashCommodity() {
        if (context == null || !(context instanceof WebActivity))
            return;
        // Looks up stored credentials by the logged-in user's secret. A missing or empty record
        // opens registration, otherwise the profile page.
        CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
        if (user == null || user.isEmpty())
            WebActivity.openCashCommodityRegister(context);
        else
            WebActivity.openCashCommodityProfile(context);

    }

    @JavascriptInterface
    public void openAppByUrl(String addr) {
        Logger.log("openApp = " + addr);
        if (context == null || !(context instanceof WebActivity))
            return;
        try {
            // Parses addresses such as intent: URIs into an Intent. The next three lines force the
            // BROWSABLE category and clear any explicit component and selector. As a result the
            // intent resolves only through filters that accept browsable links.
            Intent intent1 = Intent.parseUri(addr, Intent.URI_INTENT_SCHEME);
            intent1.addCategory(Intent.CATEGORY_BROWSABLE);
            intent1.setComponent(null);
            intent1.setSelector(null);
            // When no activity resolves, nothing is launched and no exception is raised.
            if (intent1.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent1);
            // When the address contains the checked substring and a WebActivity instance exists,
            // the WebView history is rewound to its first entry. This runs on the main looper
            // because WebView may only be touched on that thread.
            if (addr.contains("alipay") && WebActivity.getInstance() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        while (WebActivity.getInstance().getWebView().canGoBack()) {
                            WebActivity.getInstance().getWebView().goBack();
                        }
                    }
                });
            }
        } catch (URISyntaxException e) {
            // A malformed address is only logged; JavaScript receives no error.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void copy(String dest) {
        // Copies the text whenever a context exists, with no host-type check.
        if (context != null)
            Util.copyToClipboard(context, dest);
    }


    @JavascriptInterface
    public void openCashCommodityProtocol(String title, String address) {
        if (context == null || !(context instanceof WebActivity))
            return;
        WebActivity.openProtocol(context, title, address);
    }

    @JavascriptInterface
    public void openCashCommodityLogin() {
        if (context == null || !(context instanceof WebActivity))
            return;
        WebActivity.openCashCommodityLogin(context);
    }

    @JavascriptInterface
    public void postCashCommodityLogin(String tradeAccount,
                                       String cookiesToken, String captcha, String password) {
        // Creates a record on first login or updates the existing one in place. Either way setUser
        // stores it under the current user secret.
        final String userSecret = LoginModel.getUser().getTokenInfo().getUserSecret();
        CommodityUser user = CommodityUser.getUser(userSecret);
        if (user == null)
            user = new CommodityUser(tradeAccount, cookiesToken, captcha,
                    password);
        else {
            user.setTradeAccount(tradeAccount);
            user.setToken(cookiesToken, captcha);
            user.setPassword(password);
        }
        CommodityUser.setUser(userSecret, user);
    }

    @JavascriptInterface
    public void doCashCommodityLogout() {
        // Clears the stored credentials before the guard, so the logout happens even when the host
        // is not closed.
        CommodityUser.clear(LoginModel.getUser().getTokenInfo().getUserSecret());
        if (context == null || !(context instanceof WebActivity))
            return;
        ((WebActivity) context).finish();
    }

    @JavascriptInterface
    public void postCashCommodityPasswordModity(String traderId, String password) {
        final String userSecret = LoginModel.getUser().getTokenInfo().getUserSecret();
        CommodityUser user = CommodityUser.getUser(userSecret);
        // The password changes only when the trader id matches, but the record is written back in
        // both cases. Nothing is created when no record exists.
        if (user != null) {
            if (user.getTraderId().equals(traderId)) {
                user.setPassword(password);
            }
            CommodityUser.setUser(userSecret, user);
        }
    }

    @JavascriptInterface
    public void openNewWebActivity(String url, boolean isShowTitle) {
        if (context == null || !(context instanceof WebActivity))
            return;
        // Identical to openNewWebActivityNoHost except for passing true as the last argument.
        WebActivity.openNewWebActivity(context, url, isShowTitle, true);
    }

    @JavascriptInterface
    public void openNewWebActivityNoHost(String url, boolean isShowTitle) {
        if (context == null || !(context instanceof WebActivity))
            return;
        WebActivity.openNewWebActivity(context, url, isShowTitle, false);
    }

    @JavascriptInterface
    public void shareForH5(String name, String title, String url) {
        if (context instanceof WebActivity) {
            // Shares with the launcher icon as the image. The share window is anchored to the
            // host's WebView.
            final ShareUtil shareUtil = ShareUtil.getInstance((WebActivity) context)
                    .setWithMediaResId(R.mipmap.ic_launcher)
                    .setShare(name, title, url);
            MySelfUtil.showShareWindow(shareUtil, context, ((WebActivity) context).getWebView());
        }
    }

    @JavascriptInterface
    public void simulate() {
        // Delegates to enterSimulate, which does the login check and threading.
        enterSimulate();
    }

    @JavascriptInterface
    public void login() {
        Log.d(TAG, "login: ");
        // Clears the session before opening login, then casts to WebActivity to finish the host.
        UserSession.getInstance().clearSession();
        LoginActivity.start((Activity) context);
        ((WebActivity) context).finish();
    }

    @JavascriptInterface
    public void openTaskCenter() {
        if (context instanceof Activity) {
            WebActivity.openTaskCenter(context);
        }
    }

    @JavascriptInterface
    public void sendBtnsStatus(boolean left, boolean right, boolean add, boolean sub) {
        // Broadcasts the four button flags as boolean extras under this action for any registered
        // receiver.
        Intent intent = new Intent("com.talrivex.magnifier.ACTION_KHTML_BTNS_STATUS");
        intent.putExtra("left", left);
        intent.putExtra("right", right);
        intent.putExtra("add", add);
        intent.putExtra("sub", sub);
        context.sendBroadcast(intent);
    }

    /**
     * A logged-out user gets a dialog with a login button and a back button instead of the
     * simulation. The dialog is built inside runOnUiThread because this runs on the bridge thread.
     * A logged-in user finishes the host first and then starts the simulation through the same
     * context.
     */
    private void enterSimulate() {
        if (context == null) return;
        // 判断登录
        if (!UserSession.getInstance().isLoggedIn()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
            new MessageDialog.Builder(context)
                    .setMessage(R.string.not_login_tip)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.start((Activity) context);
                        }
                    })
                    .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create().show();
                }
            });
        } else {
            ((Activity) context).finish();
            SimulationPracticeActivity.start(context);
        }
    }

    @JavascriptInterface
    public void setTitleVisible(final boolean visible) {
        if (context == null || !(context instanceof WebActivity)) {
            return;
        }

        // Shadows the field with an Activity cast so runOnUiThread is available.
        final Activity context = (Activity) this.context;

        // Returns early when no WebActivity instance exists. Inside the Runnable the instance is
        // fetched again, not captured here.
        if (WebActivity.getInstance() == null) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebActivity.getInstance().setTitleVisible(visible);
            }
        });
    }

    @JavascriptInterface
    public void CertificationSuccess() {
        Log.e(TAG, "CertificationSuccess: success");
        // Opens MainActivity with "position" 3 and closes the host.
        if (context instanceof Activity) {
            Intent back = new Intent();
            back.putExtra("position", 3);
            back.setClass(context, MainActivity.class);
            context.startActivity(back);
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void cyberPay(String number, String name) {
        if (context == null || !(context instanceof WebActivity))
            return;
        // Only shows a toast.
        ToastUtil.show("异度支付");
    }

    /**
     * Shortcut that shows a cancelable dialog whose positive button just dismisses it.
     */
    protected void showAlertDialog(String msg) {
        showAlertDialog(msg, R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }, true);
    }

    protected void showAlertDialog(final String msg, final int positiveButtonText,
                                   final DialogInterface.OnClickListener onPositiveButtonClickListener, final boolean cancelable) {
        // A null or empty message shows nothing. Otherwise the dialog is built on the UI thread,
        // since callers such as openTestActivity run on the bridge thread.
        if (!TextUtils.isEmpty(msg)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog.Builder(context)
                            .setMessage(msg)
                            .setCancelable(cancelable)
                            .setPositiveButton(positiveButtonText, onPositiveButtonClickListener)
                            .create().show();
                }
            });
        }
    }

    @JavascriptInterface
    public void callService(String phoneNumber) {
        if (context == null || !(context instanceof WebActivity)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }
}
