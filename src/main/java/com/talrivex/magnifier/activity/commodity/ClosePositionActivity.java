/*
 * Closes a commodity position either at the best quote or at a user-set limit price, using two
 * ViewPager pages kept in step with a two-part TabSwitcher. initData builds both
 * ClosePositionFragment pages from the launch bundle, and initViews wires the switcher, pager and
 * confirm button. Orders are built into CommodityPayData, checked by submitOrder and sent by
 * EntrustQuery, which reports to onStart2, onSuccess2 and onFailure2. A QuotaPoller feeds the
 * five-level dialog through onStart, onSuccess and onFailure, and polling pauses on dismissal or
 * destroy.
 */
package com.talrivex.magnifier.activity.commodity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.volley.VolleyRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentListAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.factory.FiveLevelQuotaFactory;
import com.talrivex.magnifier.fragment.commodity.ClosePositionFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.presenter.EntrustQuery;
import com.talrivex.magnifier.presenter.QuotaPoller;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.widget.TabSwitcher;
import com.miberio.magnifier.widget.dialog.ConfirmDialog;
import com.miberio.magnifier.widget.dialog.FiveLevelDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosePositionActivity extends CommodityQuotaActivity implements EntrustQuery.EntrustListener, QuotaPoller.QuotaListener {

    private Button confirmButton;

    private FiveLevelDialog unwindDialog;

    private ViewPager viewPager;
    private TabSwitcher tabSwitcher;

    private ClosePositionFragment leftFragment;
    private ClosePositionFragment rightFragment;
    private TextView tipsAboveText;
    private QuotaPoller refreshPresenter;

    /**
     * ORIENTATION is 0 when hasPosition is true and 1 otherwise; product and quote are stored as
     * serializables next to it.
     */
    private static Bundle buildArgs(Product product, FuturesQuotaData quotaData, int orientation, boolean hasPosition) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", product);
        bundle.putInt("ORIENTATION", hasPosition ? 0 : 1);
        bundle.putSerializable("QUOTA_DATA", quotaData);
        return bundle;
    }

    /**
     * The bundle travels as the BUNDLE extra, and initData later hands it to both pages.
     */
    public static void start(Context context, Product product, FuturesQuotaData quotaData, int orientation, boolean hasPosition) {

        Intent intent = new Intent(context, ClosePositionActivity.class);
        intent.putExtra("BUNDLE", buildArgs(product, quotaData, orientation, hasPosition));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadCommodityInfo dereferences product, so this call must stay after super.onCreate;
        // nothing is requested when no CommodityUser is stored.
        loadCommodityInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops repeating five-level polling so the poller does not keep fetching after the screen
        // is gone.
        if (refreshPresenter != null) {
            refreshPresenter.setRepeating(false);
        }
    }

    @Override
    public void initData() {

        super.initData();
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // The left (market) page gets 1 and the right (limit) page 0, the same values getSideCode
        // returns for the checked tab. formatPrice puts these instances into the pager, so they
        // must exist before initViews runs.
        leftFragment = ClosePositionFragment.newInstance2(bundle, 1);
        rightFragment = ClosePositionFragment.newInstance2(bundle, 0);
    }

    @Override
    public void initViews(View rootView) {

        // Sets up the switcher, then the pager, then the confirm button and tip text. The pager
        // listener reads tipsAboveText only when a page is later selected, so assigning it last is
        // enough.
        super.initViews(rootView);
        unsubscribeQuota();
        formatPrice();
        bindConfirmButton();
    }

    /**
     * Click handler for the five-level quote. A known non-salable status shows the market status
     * dialog instead, while an unknown status lets the request go ahead.
     */
    public void view5LeverQuota(View view) {
        if (product == null) {
            return;
        }
        if (futuresStatus != null) {
            if (!futuresStatus.isSalable()) {
                showMarketStatusDialog();
            } else {
                requestFiveLevelQuota();
            }
        } else {
            requestFiveLevelQuota();
        }
    }

    private void unsubscribeQuota() {

        // Choosing the left or right part moves the pager to page 0 or 1.
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        tabSwitcher.setTabTexts(R.string.market_price, R.string.limit_price);
        tabSwitcher.setTextColor(R.color.gold_black_text_selector);
        tabSwitcher.setTabBackgrounds(R.drawable.gold_tab_switcher_left_selector, R.drawable.gold_tab_switcher_right_selector);
        tabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {

            @Override
            public void onTabSwitch(TabSwitcher tabSwitcher, TabSwitcher.Part part) {

                if (part == TabSwitcher.Part.Left) {
                    viewPager.setCurrentItem(0);
                } else if (part == TabSwitcher.Part.Right) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    private void formatPrice() {

        // Pages are ordered left then right to match the switcher parts. Selecting a page checks
        // the matching part and shows the reference-price tip only on the market page.
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    tabSwitcher.setCheckedPart(TabSwitcher.Part.Left);
                    tipsAboveText.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    tabSwitcher.setCheckedPart(TabSwitcher.Part.Right);
                    tipsAboveText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindConfirmButton() {

        tipsAboveText = (TextView) findViewById(R.id.tv_tips_above);
        // Fills the refer_price_tip template with a fixed label.
        tipsAboveText.setText(getString(R.string.refer_price_tip, "卖出"));
        confirmButton = (Button) findViewById(R.id.confirm_bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the order from the stored commodity user, the inherited direction code
                // and the tab-dependent price and count; nothing is sent when no CommodityUser is
                // found.
                CommodityUser user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
                if (user != null) {
                    CommodityPayData payData = new CommodityPayData(user.getToken());
                    payData.setTraderId(user.getTraderId());
                    payData.setBuyOrSal(getDirectionCode());
                    payData.setWareId(product.getInstrumentID());
                    payData.setPrice(getOrderPrice2());
                    payData.setNum(getOrderCount());
                    submitOrder(payData);
                }
            }
        });
    }

    /**
     * Left gives 1, right gives 0, and -1 when the switcher is missing or no part is checked; the
     * value is passed to queryEntrust.
     */
    private int getSideCode() {

        if (tabSwitcher != null) {
            if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return 1;
            } else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * The market tab takes the best opposite quote from getOrderPrice, and the limit tab takes the
     * price set on the right page. -1.0 means no usable price, which submitOrder rejects only on
     * the limit tab.
     */
    private double getOrderPrice2() {

        if (tabSwitcher != null) {
            if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return getOrderPrice();
            } else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                if (rightFragment != null) {
                    return rightFragment.getCurrentPrice();
                }
            }
        }
        return -1.0;
    }

    /**
     * The count comes from the page that matches the checked tab; -1 when neither part is checked.
     */
    private int getOrderCount() {

        if (tabSwitcher != null) {
            if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return leftFragment.getCount();
            } else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return rightFragment.getCount();
            }
        }
        return -1;
    }

    private void submitOrder(CommodityPayData payData) {

        // Rejects a non-positive limit price first, then a non-positive trade count, each with a
        // message dialog. Only an order that passes both reaches EntrustQuery, whose callbacks are
        // the methods ending in 2 below.
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right && payData.getPrice() <= 0.0) {
            new MessageDialog.Builder(this).showMessage("请设置好限价再下单");
        } else if (payData.getTradeCount() <= 0.0) {
            new MessageDialog.Builder(this).showMessage("请设置好手数再下单");
        } else {
            new EntrustQuery(payData).queryEntrust(getSideCode(), this);
        }
    }

    private void requestFiveLevelQuota() {

        // An existing dialog that is hidden is reshown with polling resumed; if it is already
        // showing, nothing happens.
        if (unwindDialog != null) {
            if (!unwindDialog.isShowing()) {
                unwindDialog.show();
                if (refreshPresenter != null) {
                    refreshPresenter.setRepeating(true);
                }
            }
        } else {
            if (refreshPresenter == null) {
                // The poller is created once per activity and reused. Polling at 500 ms delivers
                // each reply to onStart, onSuccess and onFailure.
                refreshPresenter = new QuotaPoller(product.getInstrumentCode());
            }
            refreshPresenter.startPolling(500L).fetch(this);
        }
    }

    /**
     * Only the market page receives commodity info.
     */
    private void updateInfo(CommodityInfo commodityInfo) {
        if (leftFragment != null) {
            leftFragment.setCommodityInfo(commodityInfo);
        }
    }

    private void loadCommodityInfo() {
        CommodityUser user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
        if (user != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("token", user.getToken());
            params.put("traderId", user.getTraderId());
            params.put("wareId", product.getInstrumentID());
            RequestBuilder2.create(ApiConfig.buildUrl("/cots/cots/querySingleInfo"))
                    .method(1)
                    .params(params)
                    .type(new TypeToken<Response<Wrapper<CommodityInfo>>>() {

                    }.getType())
                    .callback(new RequestBuilder2.RequestCallback<Response<Wrapper<CommodityInfo>>>() {

                        @Override
                        public void onStart(Request request) {
                            SimpleLogger.log("queryCommodityInfo#onRequestStart", ((VolleyRequest) request).getRequestInfo());
                        }

                        @Override
                        public void onSuccess(Response<Wrapper<CommodityInfo>> response) {
                            List<CommodityInfo> infoList = response.getData().getData();
                            // Only the first item is used; an empty list gives null and leaves the
                            // page untouched.
                            CommodityInfo commodityInfo = infoList.isEmpty() ? null : infoList.get(0);
                            if (commodityInfo != null) {
                                SimpleLogger.log("queryCommodityInfo#onRequestSuccess", commodityInfo);
                                updateInfo(commodityInfo);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }

                        // A null response, a non-success flag or missing data counts as invalid.
                        // createError then picks ResponseError when there is a response and
                        // EmptyDataError when there is none.
                        @Override
                        public boolean isValid(Response<Wrapper<CommodityInfo>> response) {
                            return response != null && response.isSuccess() && response.getData() != null;
                        }

                        @Override
                        public VolleyError createError(Response<Wrapper<CommodityInfo>> response) {
                            return response != null ? new ResponseError(response) : new EmptyDataError(response);
                        }
                    }).send();
        }
    }

    @Override
    public void onStart(Request request) {

        // The progress dialog is shown only for the first fetch; later polls update the open
        // dialog without it.
        if (unwindDialog == null) {
            ProgressDialog.showProgress(this);
        }
    }

    @Override
    public void onSuccess(Response<FiveLevelQuota> response) {

        ProgressDialog.dismissProgress();
        // The first reply builds the dialog, makes dismissal pause polling, and makes its confirm
        // button submit an order. Later replies refresh the dialog only while it is showing.
        if (unwindDialog == null) {

            unwindDialog = new FiveLevelDialog(this, response.getData(), orientation, new FiveLevelQuotaFactory(product));
            unwindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (refreshPresenter != null) {
                        refreshPresenter.setRepeating(false);
                    }
                }
            });
            unwindDialog.setConfirmButton(R.string.gold_unwind, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CommodityUser user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
                    if (user != null) {
                        CommodityPayData payData = new CommodityPayData(user.getToken());
                        payData.setTraderId(user.getTraderId());
                        payData.setBuyOrSal(getDirectionCode());
                        payData.setWareId(product.getInstrumentID());
                        // Here the price is the one picked in the dialog, but submitOrder's
                        // limit-price check still follows the switcher's checked part.
                        payData.setPrice(unwindDialog.getSelectedPrice());
                        payData.setNum(getOrderCount());
                        submitOrder(payData);
                    }
                }
            });
            unwindDialog.show();

        } else if (unwindDialog.isShowing()) {
            unwindDialog.updateData(response.getData());
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        ProgressDialog.dismissProgress();
    }

    @Override
    public void onStart2(Request request) {
        ProgressDialog.showProgress(this);
        SimpleLogger.log("onPayStart", ((VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onSuccess2(Response<Wrapper<Entrust>> response) {
        ProgressDialog.dismissProgress();
        // Logs the first returned entrust. The confirm dialog shows the server message and lets
        // the user open the orders list, or on confirm close this screen with RESULT_OK.
        SimpleLogger.log("onPaySuccess", response.getData().getData().get(0));
        new ConfirmDialog(this).setOnViewOrdersListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommodityOrdersActivity.start(ClosePositionActivity.this, product, 1);
            }
        }).setOnConfirmListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                subscribeQuota();
            }
        }).showMessage(response.getMsg());
    }

    @Override
    public void onFailure2(VolleyError error) {

        ProgressDialog.dismissProgress();
        // A ResponseError carries a server message, shown as is; any other error shows the generic
        // submit-failed text.
        if (error instanceof ResponseError) {
            new MessageDialog.Builder(this).showMessage(error.getMessage());
        } else {
            new MessageDialog.Builder(this).showMessage(R.string.submit_failed);
        }
        SimpleLogger.log("onPayFailure", error.getMessage());
    }

    @Override
    protected void updateQuota(FuturesQuotaData data) {

        // Each quote update is passed on to both pages after the base class has handled it.
        super.updateQuota(data);
        if (leftFragment != null) {
            leftFragment.setQuotaData(data);
        }
        if (rightFragment != null) {
            rightFragment.setQuotaData(data);
        }
    }

    protected void subscribeQuota() {
        // Ends the screen with RESULT_OK; reached when the user confirms a successful order.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getDirectionCode() {

        // Orientation 0 maps to "S", 1 to "B", and any other value to null.
        return orientation == 0 ? "S" : orientation == 1 ? "B" : null;
    }

    @Override
    protected double getOrderPrice() {

        // Orientation 1 uses the best ask and orientation 0 the best bid. The result is -1.0 when
        // there is no quote or the needed level is null.
        if (quotaData != null) {
            if (orientation == 1) {
                if (quotaData.getAskPrice1() != null) {
                    return quotaData.getAskPrice1();
                }
            } else if (orientation == 0) {
                if (quotaData.getBidPrice1() != null) {
                    return quotaData.getBidPrice1();
                }
            }
        }
        return -1.0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_commodity_close_position;
    }

    @Override
    public void setTradeEnabled(boolean isEnabled) {

        // Disabling also swaps the label to the trade-closed text and the background to the
        // disabled shape; enabling restores both.
        confirmButton.setEnabled(isEnabled);
        if (!isEnabled) {
            confirmButton.setText(getString(R.string.trade_status_close));
            confirmButton.setBackgroundResource(R.drawable.button_default_disable_shape);
        } else {
            confirmButton.setText(getString(R.string.close_position));
            confirmButton.setBackgroundResource(R.drawable.round_red_bright_shape);
        }
    }
    @Override
    protected String getPriceLabel() {
        // Orientation 0 shows the close-long price label and 1 the close-short label; other values
        // fall back to the base label.
        return orientation == 0 ? getString(R.string.close_long_price) : orientation == 1 ? getString(R.string.close_short_price) : super.getPriceLabel();
    }
}
