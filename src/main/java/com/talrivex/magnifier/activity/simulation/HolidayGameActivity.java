/*
 * Runs a holiday game screen that shows the user's profile, score, current profit and one
 * contract's live quote, and opens the holding screen from it. Each resume, a logged-in user's
 * finance data, holiday status and profit are requested. A holiday reply loads the contract list,
 * whose first entry becomes the current product; its quote and position-order counts are then
 * fetched. A handler reloads that quote on each message while the screen is resumed and a product
 * is set. Tapping the product during a holiday first asks for a quote server address, connects and
 * subscribes, then opens the holding screen with the score-order flag.
 */
package com.talrivex.magnifier.activity.simulation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.HolidayModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.transformation.CropTransformation;
import com.squareup.picasso.Picasso;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.CircleImageView;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Two pieces of state gate the screen: holidayModel stays null until the holiday request succeeds,
 * and product stays null until a contract list arrives. Taps, refresh ticks and quote loading do
 * nothing, or must not run, until these are set.
 */
public class HolidayGameActivity extends BaseActivity {

    private TextView nicknameView;//昵称
    private TextView signatureView;//签名
    private TextView totalScoreView;//总分
    private TextView frozenView;//冻结的分数
    private TextView productNameView;
    private TextView lastPriceView;//最新价
    private TextView quotationChangeView;//行情变动，变化金额 变化率
    private ImageView holdingScoreImage;//是否有持仓分单
    private TextView currentProfitView;//当前收益
    private CircleImageView headPortraitView;//头像
    /**
     * Passed as both timing arguments to startScheduleJob, so refresh messages are spaced 5000 ms
     * apart; each tick only reloads the quote.
     */
    private static final int refreshIntervalMs = 5000;

    /**
     * Taken from the first entry of the contract list; loadLastQuote, showQuotation and
     * updateHoldingScore dereference it, so they must only run once it is set.
     */
    private Product product;//当前合约
    /**
     * Null until loadHolidayStatus succeeds, and taps on the product do nothing while it is null.
     */
    private HolidayModel holidayModel;

    private Dialog tipDialog;//提示框，不是节假日时显示
    private Dialog ruleDialog;//游戏规則
    private Dialog loginDialog;
    /**
     * True from onPostResume until onPause; the refresh handler checks it so ticks arriving in the
     * background send no quote requests.
     */
    private boolean resumed;
    private RelativeLayout rootLayout;
    /**
     * Forwarded to the holding screen. Only updateHoldingScore changes it, and only when it finds
     * an entry for the current instrument; otherwise it keeps its previous value, false at start.
     */
    private boolean hasScoreOrders;
    /**
     * Carries the value from onNext to onCompleted within one finance load, because onCompleted
     * receives no data of its own.
     */
    private DFinancy.DataBean financyData;

    /**
     * A null context returns silently without starting anything.
     */
    public static void start(Context context) {
        if (context == null)
            return;
        context.startActivity(new Intent(context, HolidayGameActivity.class));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The product row and the outer container share the trading path, and the rule
            // dialog's close and confirm buttons share dismissal. The latter two are registered in
            // showRuleIfNeeded.
            switch (v.getId()) {
                case R.id.layout_product:
                case R.id.container:
                    //进入交易大厅
                    if (holidayModel != null) {
                        if (holidayModel.isHoliday()) {
                            // Product may still be null here if the contract list has not arrived,
                            // in which case enterTrading does nothing.
                            enterTrading(product);
                        } else {
                            showNotHolidayDialog();
                        }
                    }
                    break;
                case R.id.tv_check_rank:
                    ToastUtil.show(R.string.features_coming_soon);
                    break;
                case R.id.close_dialog_button:
                case R.id.confirm_dialog_button:
                    //游戏规则
                    if (ruleDialog != null) {
                        ruleDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the rule dialog at most once per calendar day per logged-in user. The time of the last
     * showing is stored in AppPrefs under the user secret and compared with DateUtil.isSameDay;
     * for example, a showing at 23:00 followed by a return at 08:00 the next day shows it again.
     * Logged-out users never see it. The dialog is built once and reused.
     */
    private void showRuleIfNeeded() {
        if (UserSession.getInstance().isLoggedIn()) {
            String userSecret = UserSession.getInstance().getUserSecret();
            long lastShow = AppPrefs.getInstance().getLong(userSecret);
            Date now = new Date();
            if (!DateUtil.isSameDay(lastShow, now.getTime())) {
                if (ruleDialog == null) {
                    ruleDialog = new Dialog(this, R.style.HolidayGameRuleDialog);
                    ruleDialog.setContentView(R.layout.dialog_rule);
                    ruleDialog.findViewById(R.id.close_dialog_button).setOnClickListener(clickListener);
                    ruleDialog.findViewById(R.id.confirm_dialog_button).setOnClickListener(clickListener);
                }
                if (!ruleDialog.isShowing() && !isFinishing()) {
                    ruleDialog.show();
                }
                // Written even when the dialog was already showing or the activity is finishing,
                // so that day still counts as shown.
                AppPrefs.getInstance().putLong(userSecret, now.getTime());
            }
        }
    }

    /**
     * Scans the counts for entries whose instrument code equals the current product's and sets the
     * flag and badge from them; if several entries match, the last one wins. An empty or null list
     * leaves both unchanged. Product must be set; it is only called after loadContracts picks one.
     */
    private void updateHoldingScore(ListResponse<PositionOrderCount> response) {
        List<PositionOrderCount> data = response.getData();
        if (ListUtil.isNotEmpty(data)) {
            for (PositionOrderCount count : data) {
                if (count.getInstrumentCode().equals(product.getInstrumentCode())) {
                    if (count.hasScoreOrders()) {
                        hasScoreOrders = true;
                        // The image is loaded only on the switch from gone to visible, so a badge
                        // that is already shown is not reloaded.
                        if (holdingScoreImage.getVisibility() == View.GONE) {
                            holdingScoreImage.setVisibility(View.VISIBLE);
                            Picasso.with(HolidayGameActivity.this).load(R.drawable.holding_score).transform(new CropTransformation((int) (DisplayUtil.dpToPx(5)), 0)).into(holdingScoreImage);
                        }
                    } else {
                        if (holdingScoreImage.getVisibility() == View.VISIBLE) {
                            holdingScoreImage.setVisibility(View.GONE);
                        }
                        hasScoreOrders = false;
                    }
                }
            }
        }
    }

    /**
     * 进入持仓页面
     */
    private void enterTrading(final Product selected) {
        // With a null product, no progress is shown and no request is sent, so the tap has no
        // effect.
        if (selected != null) {
            ProgressDialog.showProgress(HolidayGameActivity.this);
            new RequestBuilder<FuturesQuotaServer>().url(ApiConfig.buildUrl("/market/info/get-ticker-quote-address"))
                    .type(FuturesQuotaServer.class)
                    .listener(new Response.Listener<FuturesQuotaServer>() {
                        @Override
                        public void onResponse(FuturesQuotaServer server) {
                            ProgressDialog.dismissProgress();
                            // Connects to the quote server first, then subscribes the selected
                            // instrument on that connection; a reply without data skips both.
                            if (server.getData() != null) {
                                NettyClient.getInstance().connect(server.getData().getIp(), server.getData().getPort());
                                NettyClient.getInstance().subscribe(selected.getInstrumentCode());
                            }
                            // Both the success and error paths end here, so the user always
                            // reaches the holding screen. The quote connection is made only when
                            // an address came back.
                            enterHolding();
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            ProgressDialog.dismissProgress();
                            enterHolding();//获取行情地址失败时同样进入持仓页
                        }
                    })
                    .build()
                    .send(getRequestTag());
        }
    }

    private void enterHolding() {
        GoldHoldingActivity.start(HolidayGameActivity.this, product, hasScoreOrders);
    }

    /**
     * Derives the absolute change from the last price and the percentage text. The last character
     * (the percent sign) is stripped and the rest divided by 100, so "2.50%" becomes 0.025. Since
     * last = previous × (1 + p), change = last × p / (1 + p); for a last price of 102.5 this gives
     * 102.5 × 0.025 / 1.025 = 2.5, shown as "2.5 2.50%" after formatting.
     */
    private void showQuotation(ProductQuotation quotation) {
        lastPriceView.setText(FinancialUtil.formatPrice(quotation.getLastPrice(), product));
        String percentageStr = quotation.getPercentage();
        Double percentage = Double.valueOf(percentageStr.substring(0, percentageStr.length() - 1)) / 100;

        Double quantityChange = quotation.getLastPrice() * percentage / (1 + percentage);
        String priceChange = FinancialUtil.formatPrice(quantityChange, product);
        quotationChangeView.setText(priceChange + " " + percentageStr);

        Resources resources = getResources();
        // Market status 0 greys both texts whatever the direction. Otherwise a change of zero or
        // more is pink and a negative change is lime.
        if (product.getMarketStatus() == 0) {
            lastPriceView.setTextColor(resources.getColor(R.color.text_gray));
            quotationChangeView.setTextColor(resources.getColor(R.color.text_gray));
        } else if (quantityChange >= 0) {
            lastPriceView.setTextColor(resources.getColor(R.color.gold_long_pink));
            quotationChangeView.setTextColor(resources.getColor(R.color.gold_long_pink));
        } else {
            lastPriceView.setTextColor(resources.getColor(R.color.gold_short_lime));
            quotationChangeView.setTextColor(resources.getColor(R.color.gold_short_lime));
        }

    }

    /**
     * Must run after setContentView. It wires the product row, rank link and container to the
     * shared listener; the rule dialog's buttons are wired later, when that dialog is built.
     */
    private void initViews() {
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        totalScoreView = (TextView) findViewById(R.id.tv_total_score);
        frozenView = (TextView) findViewById(R.id.tv_frozen);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        lastPriceView = (TextView) findViewById(R.id.tv_last_price);
        quotationChangeView = (TextView) findViewById(R.id.tv_quotation_change);
        holdingScoreImage = (ImageView) findViewById(R.id.iv_holding_score);
        currentProfitView = (TextView) findViewById(R.id.tv_current_profit);
        headPortraitView = (CircleImageView) findViewById(R.id.iv_head_portrait);
        styleHeadPortrait(headPortraitView);
        findViewById(R.id.layout_product).setOnClickListener(clickListener);
        findViewById(R.id.tv_check_rank).setOnClickListener(clickListener);
        findViewById(R.id.container).setOnClickListener(clickListener);
    }

    //设置用户名 签名 头像
    private void refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            signatureView.setText(UserSession.getInstance().getPersonSign());
            nicknameView.setText(UserSession.getInstance().getNickName());
            if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPicturePath())) {
                if (UserSession.loadLocalHeadPicture() != null) {
                    headPortraitView.setImageBitmap(UserSession.loadLocalHeadPicture());
                } else {
                    Picasso.with(this).invalidate(UserSession.getInstance().getHeadPicturePath());
                    Picasso.with(this).load(UserSession.getInstance().getHeadPicturePath()).into(headPortraitView);
                }
            }
        } else {
            nicknameView.setText(R.string.not_login);
            signatureView.setText(R.string.edit_signature);
            currentProfitView.setText("0");
        }
    }

    //设置总分，冻结的分数
    private void refreshScore() {
        // Reads the finance data cached in UserSession, so it shows whatever loadFinancy last
        // stored. Without data, both the total and the frozen text show zero.
        DFinancy.DataBean dataBean = UserSession.getInstance().getFinanceData();
        if (dataBean != null) {
            totalScoreView.setText(FinancialUtil.formatScore(dataBean.getScore()));
            String frozenText = TextUtil.getFormattedString(this, R.string.frozen_score, FinancialUtil.formatScore(dataBean.getCurCashScore()));
            frozenView.setText(frozenText);
        } else {
            totalScoreView.setText("0");
            String frozenText = TextUtil.getFormattedString(this, R.string.frozen_score, "0");
            frozenView.setText(frozenText);
        }
    }

    //获取当前收益
    private void loadProfit() {
        // The reply is parsed as a generic Response wrapping a string. Only a successful reply
        // changes the text; otherwise the previous profit stays on screen.
        Type responseType = new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
        }.getType();
        new RequestBuilder<String>()
                .url(ApiConfig.buildUrl(ApiConfig.ApiURL.CURRENT_PROFIT))
                .addParam("token", UserSession.getInstance().getToken())
                .type(responseType)
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        if (response != null && response.isSuccess()) {
                            String profitText = response.getData();
                            profitText = FinancialUtil.formatScore(profitText);
                            currentProfitView.setText(profitText);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send(getRequestTag());
    }

    /**
     * 判断当前是否为节假日
     */
    private void loadHolidayStatus() {
        // A successful reply replaces holidayModel and redraws; a failed or unsuccessful reply
        // leaves the earlier model, if any, in place.
        Type responseType = new TypeToken<com.talrivex.magnifier.model.newmodel.Response<HolidayModel>>() {
        }.getType();
        new RequestBuilder<HolidayModel>()
                .url(ApiConfig.buildUrl("/market/market/isHoliday"))
                .type(responseType)
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<HolidayModel>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<HolidayModel> response) {
                        if (response != null && response.isSuccess()) {
                            holidayModel = response.getData();
                            updateHolidayView();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * On a holiday, loadContracts starts the chain that fills in the product, quote and order
     * counts. Otherwise placeholders are shown, and refresh ticks send nothing while product is
     * still null.
     */
    private void updateHolidayView() {
        if (holidayModel != null) {
            if (holidayModel.isHoliday()) {
                loadContracts();
            } else {
                //非节假日时显示活动尚未开始
                productNameView.setText(getString(R.string.not_started));
                lastPriceView.setText("--");
                quotationChangeView.setText("-- --%");
            }
        }
    }

    /**
     * 非节假日时弹出提示框
     */
    private void showNotHolidayDialog() {
        // Built once and reused. The positive button has no listener, so it only closes the
        // dialog.
        if (tipDialog == null) {
            String msg = "娱乐场只在节假日期间开放哦";
            MessageDialog.Builder builder = new MessageDialog.Builder(HolidayGameActivity.this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.positive, null);
            tipDialog = builder.create();
        }
        if (!tipDialog.isShowing() && !isFinishing()) {
            tipDialog.show();
        }
    }

    /**
     * 统计持仓分单
     */
    private void loadPositionOrders() {
        // Counts position orders per instrument for the token's user. An unsuccessful reply shows
        // the server message, and a null reply is ignored.
        new RequestBuilder<ListResponse<PositionOrderCount>>()
                .url(ApiConfig.buildUrl("/order/info/get-position-order-size"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                updateHoldingScore(response);
                            } else {
                                ToastUtil.show(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * 获取产品的最新行情
     */
    private void loadLastQuote() {
        // Requests the quote for the current product's instrument code, so product must be
        // non-null. It runs after the contract list loads and again on each refresh tick.
        new RequestBuilder<ProductQuotation>()
                .url(ApiConfig.buildUrl("/market/quote/get-last-quote-list"))
                .addParam("futuresType", product.getInstrumentCode())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ProductQuotation> response) {
                        if (response.isSuccess()) {
                            ProductQuotation data = response.getData();
                            if (data != null) {
                                showQuotation(data);
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send(getRequestTag());
    }

    /**
     * The progress dialog is dismissed on both success and error. Each call, which happens on
     * every holiday resume, replaces product and reloads its quote and order counts.
     */
    private void loadContracts() {
        ProgressDialog.showProgress(HolidayGameActivity.this);
        Type responseType = new TypeToken<ListResponse<Product>>() {
        }.getType();
        new RequestBuilder<ListResponse<Product>>()
                .url(ApiConfig.buildUrl("/market/info/get-contract-lists"))
                .addParam("lobby", 3)
                .addParam("token", UserSession.getInstance().getToken())
                .type(responseType)
                .listener(new Response.Listener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        ProgressDialog.dismissProgress();
                        if (response != null) {
                            if (response.isSuccess() && response.hasData()) {
                                // Only the first contract of the list is used; the others are
                                // ignored.
                                product = response.getData().get(0);
                                productNameView.setText(product.getCommodityName());
                                loadLastQuote();
                                loadPositionOrders();
                            } else {
                                ToastUtil.show("没有行情数据");
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. onNext keeps the data,
     * and onCompleted stores it in the session and redraws the score. RxJava never calls both
     * onError and onCompleted, so a failure only shows a toast and keeps the old session data.
     */
    private void loadFinancy() {
        addSubscription(HttpClient.Builder.create().getFinancy(UserSession.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DFinancy>() {
                    @Override
                    public void onCompleted() {
                        if (financyData != null) {
                            UserSession.getInstance().setFinanceData(financyData);
                            refreshScore();
                        } else {
                            ToastUtil.show("数据获取失败！");
                        }
                    }

                    @Override
                    public void onNext(DFinancy dfinancy) {
                        financyData = dfinancy.getData();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.show(throwable.toString());
                    }
                }));
    }

    public void styleHeadPortrait(CircleImageView circleImageView) {
        circleImageView.setBorderColor(getResources().getColor(R.color.purple));
        circleImageView.setBorderWidth(8);
    }

    /**
     * Each message reloads the quote only while the screen is resumed and a product is known, so
     * ticks before the contract list arrives, or while paused, send nothing.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (resumed && product != null) {
                loadLastQuote();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and views must exist before
        // refresh ticks can update them.
        setContentView(R.layout.activity_holiday_game);
        initViews();
        startScheduleJob(refreshHandler, refreshIntervalMs, refreshIntervalMs);
        showRuleIfNeeded();
    }

    @Override
    protected void onPause() {
        // Clearing resumed stops refresh ticks from sending requests. The three dialogs are
        // dismissed so none stays open once the activity leaves the foreground.
        super.onPause();
        resumed = false;
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (ruleDialog != null) {
            ruleDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Every resume reloads finance, holiday status and profit, so returning from the holding
        // or login screen refreshes all of them.
        if (UserSession.getInstance().isLoggedIn()) {
            loadFinancy();
            loadHolidayStatus();
            loadProfit();
        } else {
            // A new login prompt is built on each logged-out resume. Login opens the login screen,
            // and the user's return triggers this method again; Back finishes the activity.
            MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(this);
            loginDialog = dialogBuilder.setMessage(R.string.not_login_tip)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.start(HolidayGameActivity.this);
                        }
                    }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).create();
            loginDialog.show();
            // Shows zeros, or any cached finance data, since no finance request is sent while
            // logged out.
            refreshScore();
        }
        // Runs in both branches so the profile area matches the current login state.
        refreshUserInfo();

    }
}
