/*
 * Order screen that sets take-profit and stop-loss prices on a position, built on
 * CommodityQuotaActivity. start() packs the product, quote, count and direction into the "BUNDLE"
 * extra that the base class parses and that SetStopPriceFragment also receives. After the base
 * onCreate has built the views, the fragment and the confirm button, two server queries fill the
 * fragment with the available quantity and the commodity info, and live quotes reach the fragment
 * through updateQuota. The confirm button gathers the fragment's values into a CommodityPayData,
 * submitOrder checks them, and EntrustQuery reports back through onStart2, onFailure2 and
 * onSuccess2, where success finishes with RESULT_OK.
 */
package com.talrivex.magnifier.activity.commodity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.commodity.SetStopPriceFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.AvailableAmount;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.presenter.EntrustQuery;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置止盈止损：下单页面
 */
public class SetStopPriceActivity extends CommodityQuotaActivity implements EntrustQuery.EntrustListener {
    //===========================PRIVATE START===========================

    private SetStopPriceFragment fragment;
    /**
     * Bound in initConfirmButton during initViews; setTradeEnabled changes it when the
     * market-status response arrives after onResume.
     */
    private Button confirmButton;

    private static Bundle buildArguments(Product product,
                                         FuturesQuotaData quotaData,
                                         int count,
                                         boolean isLongClose) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", product);
        // A true isLongClose maps to orientation 0 and false to 1, so closing a long uses the base
        // class's ask price and the long label; COUNT travels in the same bundle the fragment
        // receives.
        bundle.putInt("ORIENTATION", (isLongClose ? 0 : 1));
        bundle.putInt("COUNT", count);
        bundle.putSerializable("QUOTA_DATA", quotaData);
        return bundle;
    }

    private void applyTradeCount(int count) {
        if (fragment != null) {
            // Caps the fragment's selectable quantity with the count from the server; if the
            // fragment is missing, the count is dropped.
            fragment.setMaxQuantity(count);
        }
    }
    //===========================PRIVATE END===========================

    public static void start(Context context, Product product,
                             FuturesQuotaData quotaData,
                             int count,
                             boolean isLongClose) {
        Intent intent = new Intent(context, SetStopPriceActivity.class);
        intent.putExtra("BUNDLE", buildArguments(product,
                quotaData,
                count,
                isLongClose));
        context.startActivity(intent);
    }

    private void showCommodityInfo(CommodityInfo commodityInfo) {
        if (fragment != null) {
            // The server's commodity details go to the fragment; without a fragment, nothing is
            // shown.
            fragment.setCommodityInfo(commodityInfo);
        }
    }

    private void submitOrder(CommodityPayData payData) {
        // A zero or negative count stops with a prompt before any request is sent.
        if (payData.getTradeCount() <= 0) {
            new MessageDialog.Builder(this)
                    .showMessage("请设置好手数再下单");
            return;
        }

        // Take-profit and stop-loss must be set together or not at all: up 0 with down 3500 asks
        // for take-profit, up 3600 with down 0 asks for stop-loss, and both 0 passes on to the
        // order.
        if (!(payData.getUpPrice() > 0 && payData.getDownPrice() > 0)) {
            if (payData.getDownPrice() > 0) {
                new MessageDialog.Builder(this)
                        .showMessage("请设置止盈");
                return;
            }

            if (payData.getUpPrice() > 0) {
                new MessageDialog.Builder(this)
                        .showMessage("请设置止损");
                return;
            }
        }

        // Sends the checked data through EntrustQuery with this activity as the listener, so the
        // result comes back to onStart2, onFailure2 or onSuccess2.
        new EntrustQuery(payData).queryEntrust(getPayMode(), this);
    }

    // 移除页签选择
    private void hideTabSwitcher() {
        // This screen offers no tab choice, so the switcher in the shared layout is hidden.
        findViewById(R.id.tab_switcher).setVisibility(View.GONE);
    }

    private void initFragment() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // The fragment gets the same bundle the activity parsed, so both see the same product,
        // quote and direction.
        fragment = SetStopPriceFragment.newInstance(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void initConfirmButton() {
        confirmButton = (Button) findViewById(R.id.confirm_bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommodityUser user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
                // A click does nothing when no commodity user is found for the session secret.
                if (user != null) {
                    CommodityPayData payData = new CommodityPayData(user.getToken());
                    payData.setTraderId(user.getTraderId());
                    payData.setWareId(product.getInstrumentID());
                    // These getters return -1 when the fragment is missing.
                    payData.setNum(getTradeCount());
                    payData.setDownPrice(getDownPrice());
                    payData.setUpPrice(getUpPrice());
                    submitOrder(payData);
                }
            }
        });
    }

    private int getPayMode() {
        return 2;
    }

    //===========================PRIVATE START===========================

    private int getTradeCount() {
        // -1 stands for no fragment; submitOrder rejects any count that is not positive.
        return fragment != null ? fragment.getCount() : -1;
    }

    private double getDownPrice() {
        return fragment != null ? fragment.getStopLossPrice() : -1;
    }

    private double getUpPrice() {
        return fragment != null ? fragment.getStopProfitPrice() : -1;
    }

    private void queryCommodityInfo() {
        CommodityUser user = CommodityUser.getUser(
                UserSession.getInstance().getUserSecret());
        // Nothing is sent without a commodity user; token and traderId name the account, and
        // wareId names the instrument.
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
                            SimpleLogger.log("queryCommodityInfo#onRequestStart",
                                    ((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
                        }

                        @Override
                        public boolean isValid(Response<Wrapper<CommodityInfo>> response) {
                            // Only a successful response carrying data counts as success; the rest
                            // go through createError.
                            return response != null
                                    && response.isSuccess()
                                    && response.getData() != null;
                        }

                        @Override
                        public VolleyError createError(Response<Wrapper<CommodityInfo>> response) {
                            return response != null
                                    ? new ResponseError(response)
                                    : new EmptyDataError(response);
                        }

                        @Override
                        public void onSuccess(Response<Wrapper<CommodityInfo>> response) {
                            List<CommodityInfo> infoList = response.getData().getData();
                            // Only the first entry of the returned list is used; an empty list
                            // leaves the fragment unchanged.
                            CommodityInfo commodityInfo = infoList.isEmpty() ? null : infoList.get(0);
                            if (commodityInfo != null) {
                                SimpleLogger.log("queryCommodityInfo#onRequestSuccess", commodityInfo);
                                showCommodityInfo(commodityInfo);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    })
                    .send();
        }
    }

    /**
     * Asks the server how many lots are available and passes the count to applyTradeCount, using
     * the same account parameters and validity rule as queryCommodityInfo.
     */
    private void queryTradeCount() {
        CommodityUser user = CommodityUser.getUser(
                UserSession.getInstance().getUserSecret());
        if (user != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("token", user.getToken());
            params.put("traderId", user.getTraderId());
            params.put("wareId", product.getInstrumentID());

            RequestBuilder2.create(ApiConfig.buildUrl("/cots/cots/getEntrustAvailble"))
                    .method(1)
                    .params(params)
                    .type(new TypeToken<Response<AvailableAmount>>() {
                    }.getType())
                    .callback(new RequestBuilder2.RequestCallback<Response<AvailableAmount>>() {
                        @Override
                        public void onStart(Request request) {
                            SimpleLogger.log("queryTradeCount#onRequestStart",
                                    ((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
                        }

                        @Override
                        public boolean isValid(Response<AvailableAmount> response) {
                            return response != null
                                    && response.isSuccess()
                                    && response.getData() != null;
                        }

                        @Override
                        public VolleyError createError(Response<AvailableAmount> response) {
                            return response != null
                                    ? new ResponseError(response)
                                    : new EmptyDataError(response);
                        }

                        @Override
                        public void onSuccess(Response<AvailableAmount> response) {
                            SimpleLogger.log("SetStopPriceActivity#queryTradeCount#onRequestSuccess",
                                    response.getData().getCount());
                            applyTradeCount(response.getData().getCount());
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    })
                    .send();
        }
    }
    //===========================PRIVATE END===========================

    //===========================OVERRIDE START===========================
    @Override
    public int getLayoutId() {
        return R.layout.activity_commodity_set_stop_price;
    }

    // 发送订单监听

    @Override
    public void onStart2(Request request) {
        // Progress starts with the order request and is dismissed in both onFailure2 and
        // onSuccess2.
        ProgressDialog.showProgress(this);
        SimpleLogger.log("onPayStart", ((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onFailure2(VolleyError error) {
        ProgressDialog.dismissProgress();
        // A ResponseError carries the server's message, which is shown as is; any other error
        // shows the generic submit-failed text.
        if (error instanceof ResponseError) {
            new MessageDialog.Builder(this).showMessage(error.getMessage());
        } else {
            new MessageDialog.Builder(this).showMessage(R.string.submit_failed);
        }
        SimpleLogger.log("onPayFailure", error.getMessage());
    }

    @Override
    public void onSuccess2(Response<Wrapper<Entrust>> response) {
        ProgressDialog.dismissProgress();
        SimpleLogger.log("onPaySuccess", response.getData().getData().get(0));
        // The screen closes only after the user confirms the server's message in the dialog.
        new MessageDialog.Builder(this)
                .showMessage(response.getMsg(), getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                });
    }

    @Override
    protected void updateQuota(FuturesQuotaData quotaData) {
        // The base call refreshes the price text from the stored quote; the fragment then gets the
        // same quote.
        super.updateQuota(quotaData);
        if (fragment != null) {
            fragment.setQuotaData(quotaData);
        }
    }

    @Override
    public void setTradeEnabled(boolean enabled) {
        // When disabled, the button shows the trade-closed text on the disabled shape; when
        // enabled, it shows the positive text on the red shape.
        confirmButton.setEnabled(enabled);
        if (!enabled) {
            confirmButton.setText(getString(R.string.trade_status_close));
            confirmButton.setBackgroundResource(R.drawable.button_default_disable_shape);
        } else {
            confirmButton.setText(getString(R.string.positive));
            confirmButton.setBackgroundResource(R.drawable.round_red_bright_shape);
        }
    }

    @Override
    protected String getPriceLabel() {
        // Close-position labels replace the base class's buy labels; any other orientation falls
        // back to the base, which returns null.
        if (orientation == 0)
            return getString(R.string.close_long_price);
        else if (orientation == 1)
            return getString(R.string.close_short_price);
        return super.getPriceLabel();
    }

    //===========================OVERRIDE END===========================

    protected void finishWithResult() {
        // RESULT_OK tells the caller that the order was accepted.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initViews(View container) {
        // Runs after the base has filled the title, label and price; the fragment and the button
        // need the layout's views.
        super.initViews(container);
        hideTabSwitcher();
        initFragment();
        initConfirmButton();
    }

    //===========================Activity method===========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already parsed the intent, built the views and subscribed to
        // quotes, so product and the fragment field are set when these requests go out.
        queryTradeCount();
        queryCommodityInfo();
    }
}
