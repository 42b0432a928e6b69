/*
 * Shows the details of one buy order, whose id arrives as the int extra "order_id". onCreate reads
 * the id and binds the text views and a loading dialog. Because orderDetail is still null, it then
 * asks OrderStatusController for the order's status with the id and session token, and shows the
 * dialog. The answer comes back through processHttpResponse: a 200 for "/order/order/orderStatus"
 * takes the first model from the bundle's "model_array" list, and bindOrderDetail copies its
 * fields into the views.
 */
package com.talrivex.magnifier.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.OrderStatusController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.BuyOrderDetailModel;

import java.util.ArrayList;

/**
 * 交易详情界面
 */
public class BuyOrderDetailActivity extends BaseActivity {
    private TextView titleView;             // 标题栏
    private TextView profitTextView;        // 盈亏百分比
    private TextView allocationTextView;
    private TextView multipleTextView;
    private TextView stockNameTextView;     // 股票名称

    private TextView cashFundTextView;
    private TextView counterFeeLabelView;
    private TextView counterFeeTextView;    // 配资控点费
    private TextView totalInterestTextView;
    private TextView saleDateTextView;

    private TextView buyPriceTextView;      // 买货平均价格
    private TextView displayIdTextView;

    /**
     * 0 doubles as "no id given", since it is the default when the extra is missing.
     */
    private int orderId = 0;
    /**
     * Filled from the first element of the status response.
     */
    private BuyOrderDetailModel orderDetail = null;
    private OrderStatusController orderRequest = null;
    /**
     * Built once in initViews and reused: hidden when a response arrives, dismissed on pause and
     * destroy.
     */
    private Dialog loadingDialog = null;

    /**
     * Left empty, so orderDetail stays null and onCreate takes the request path.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_buy_order_detail);

        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getIntExtra("order_id", 0);
        }

        // finish only schedules the close; the statements below still run for this call.
        if (orderId == 0) {
            finish();
        }

        initViews();
        initData();

        if (orderDetail == null) {
            requestOrderDetail();
        } else {
            bindOrderDetail();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        profitTextView = (TextView) findViewById(R.id.tv_profit_text);
        allocationTextView = (TextView) findViewById(R.id.finacy_alllocation_tv);
        multipleTextView = (TextView) findViewById(R.id.mutiple_tv);
        stockNameTextView = (TextView) findViewById(R.id.tv_stock_name);

        cashFundTextView = (TextView) findViewById(R.id.cash_fund_tv);
        counterFeeLabelView = (TextView) findViewById(R.id.counter_fee_tv);
        counterFeeTextView = (TextView) findViewById(R.id.tv_counter_fee);
        totalInterestTextView = (TextView) findViewById(R.id.total_interest_tv);
        saleDateTextView = (TextView) findViewById(R.id.sysset_sale_date_tv);

        buyPriceTextView = (TextView) findViewById(R.id.buy_price_tv);
        displayIdTextView = (TextView) findViewById(R.id.display_id_tv);

        titleView.setText(R.string.order_detail);

        // The search icon may be absent from this layout, hence the null check; INVISIBLE hides it
        // but keeps its space.
        ImageView optionalImage = (ImageView) findViewById(R.id.iv_search);
        if (optionalImage != null) {
            optionalImage.setVisibility(View.INVISIBLE);
        }

        loadingDialog = new Dialog(this, R.style.ProgressDialog);
        loadingDialog.setContentView(R.layout.activity_loading);
        // Taps outside do not close the spinner while the request runs.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void requestOrderDetail() {
        orderRequest = new OrderStatusController(this);

        Bundle bundle = new Bundle();
        // Both values travel as strings, and the token comes from the current session.
        bundle.putString("orderId", orderId + "");
        bundle.putString("token", UserSession.getInstance().getToken());
        orderRequest.queryOrderStatus(bundle);

        loadingDialog.show();
    }

    /**
     * 界面刷新
     */
    private void bindOrderDetail() {
        String orderIdText = String.valueOf(orderDetail.getOrderId());  // 订单ID
        String stockNameText = orderDetail.getStockCom();               // 股票名称
        String moneyText = String.valueOf(orderDetail.getAmt());
        String quantityText = String.valueOf(orderDetail.getQuantity());// 买货数量
        String counterFeeText = String.valueOf(orderDetail.getLossAmt());
        String counterFeeIncludeText = String.valueOf(orderDetail.getCounterFee()); // 控点费金额
        String saleDateText = String.valueOf(orderDetail.getCreateDate());
        String displayIdText = String.valueOf(orderDetail.getSaleType());
        String buyPriceText = String.valueOf(orderDetail.getBuyPrice());            // 买货平均价格
        String percentText = String.valueOf(orderDetail.getLossProfit());           // 盈亏比例

        Resources resources = getResources();
        // A leading minus marks a loss and turns the text green. Example: "-2.5" is green, while
        // "2.5" keeps the layout's color, since the color is set only on this branch.
        if (percentText.charAt(0) == '-') {
            profitTextView.setTextColor(resources.getColor(R.color.green_bright));
        }

        profitTextView.setText(percentText);
        allocationTextView.setText(R.string.text_order_type_1);
        multipleTextView.setText(moneyText);
        stockNameTextView.setText(stockNameText);

        cashFundTextView.setText(quantityText + resources.getString(R.string.stock_per));
        counterFeeLabelView.setText(counterFeeText + resources.getString(R.string.rmb_yuan));
        // The include-fee amount is substituted into the resource's format pattern.
        counterFeeTextView.setText(String.format(resources.getString(R.string.include_counter_fee), counterFeeIncludeText));
        totalInterestTextView.setText(orderIdText);
        saleDateTextView.setText(saleDateText);

        buyPriceTextView.setText(buyPriceText + resources.getString(R.string.rmb_yuan));
        displayIdTextView.setText(displayIdText + resources.getString(R.string.rmb_yuan));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A response that arrives later may still call hide on this dismissed dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void processHttpResponse(Message msg, String url) {
        super.processHttpResponse(msg, url);

        // hide runs before the null check, so any call ends the spinner, and it keeps the dialog
        // for reuse.
        loadingDialog.hide();
        if (msg == null) {
            return;
        }

        // Error codes were already shown by the base class; only a 200 for the status path is
        // processed here.
        if (url.equals("/order/order/orderStatus") && msg.what == 200) {
            Bundle bundle = msg.getData();
            if (bundle == null || bundle.size() < 1) {
                return;
            }

            ArrayList<BuyOrderDetailModel> orderList = bundle.getParcelableArrayList("model_array");
            // An empty list leaves orderDetail as it was, so the views show the previous data, or
            // stay unfilled if there was none.
            if (orderList != null && orderList.size() > 0) {
                orderDetail = orderList.get(0);
            }

            if (orderDetail != null) {
                bindOrderDetail();
            }
        }
    }
}
