/*
 * Shows the details of one closed futures order. start passes the trade record and product as
 * serializable extras, and loadFromIntent reads them back during onCreate. loadFromIntent picks
 * the unit text, currency prefix and decimal scale from the record's fund type and the product,
 * then fills the direction badge and the profit lines. It then calls bindSummaryViews and
 * bindPriceInfo, which read those fields. So the content view must be set before loadFromIntent
 * runs, and the fields must be set before the two bind methods run.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.TextUtil;

/**
 * 订单详情
 *
 */
public class GoldOrderDetailActivity extends BaseActivity {

    /**
     * Extra key shared by start and loadFromIntent; the product travels under the literal
     * "product_product" key, which the other activities here also use.
     */
    private static final String TRADE_RECORD_KEY = "futures_trade_record";

    // 交易记录
    private FuturesTradeRecord tradeRecord;

    // 商品
    private Product product;

    // 保证金单位
    private String unitText;

    // 货币符号前缀
    private String currencyPrefix;

    // 保留小数
    private int decimalPlaces;

    /**
     * Fills variety, lot count, margin, fee and contract expiry. Margin and fee are formatted with
     * decimalPlaces, prefixed with currencyPrefix and passed to formatWithUnit with unitText and a
     * 0.8 factor. It reads product without its own null check, so loadFromIntent must have set it
     * first.
     */
    private void bindSummaryViews() {
        if (tradeRecord == null) {
            return;
        }
        TextView tvTradeVariety = (TextView) findViewById(R.id.tv_trade_variety);
        TextView tvTradeQuantity = (TextView) findViewById(R.id.tv_trade_quantity);
        TextView tvTradeMargin = (TextView) findViewById(R.id.tv_trade_margin);
        TextView tvTradeCost = (TextView) findViewById(R.id.tv_trade_cost);

        TextView tvContractExpiration = (TextView) findViewById(R.id.tv_contract_expiration);

        tvTradeVariety.setText(product.getInstrumentID());

        tvTradeQuantity.setText(tradeRecord.getCount().toString() + "手");
        tvTradeMargin.setText(FinancialUtil.formatWithUnit(
                currencyPrefix
                        + FinancialUtil.formatAmount(tradeRecord.getCashFund(), decimalPlaces), 0.8f, unitText));
        tvTradeCost.setText(FinancialUtil.formatWithUnit(
                currencyPrefix
                        + FinancialUtil.formatAmount(tradeRecord.getCounterFee(), decimalPlaces), 0.8f, unitText));
        tvContractExpiration.setText(tradeRecord.getSysSetSaleDate());
    }

    /**
     * 显示界面
     */
    public static void start(Context context, FuturesTradeRecord tradeRecord, Product product) {
        // Both objects go in as extras and are read back with getSerializableExtra, so they must
        // be Serializable.
        Intent intent = new Intent(context, GoldOrderDetailActivity.class);
        intent.putExtra(TRADE_RECORD_KEY, tradeRecord);
        intent.putExtra("product_product", product);
        context.startActivity(intent);
    }

    /**
     * 从intent中获取数据
     */
    private void loadFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Keys must match the ones written by start; a missing extra leaves the field null.
        tradeRecord = (FuturesTradeRecord) intent.getSerializableExtra(TRADE_RECORD_KEY);
        product = (Product) intent.getSerializableExtra("product_product");
        // Fund type 1 is shown in points with the product's currency sign as prefix on margin and
        // fee; any other fund type uses the product's currency unit and no prefix.
        if (tradeRecord.getFundType() == 1) {
            unitText = "积分";
            decimalPlaces = 2;
            currencyPrefix = product.getCurrencySign() + " ";
        } else {
            unitText = product.getCurrencyUnit();
            decimalPlaces = 2;
            currencyPrefix = "";
        }
        // Every amount formatted below and in bindSummaryViews uses the product's profit scale;
        // this replaces the value set in either branch above.
        decimalPlaces = product.getProfitScale();
        TextView tvTradeType = (TextView) findViewById(R.id.tv_buy_position_txt);
        // Trade type 0 is shown as a long position with the pink badge; every other value is shown
        // as short with the lime badge.
        if (tradeRecord.getTradeType() == 0) {
            tvTradeType.setText(R.string.buy_long_position);
            tvTradeType.setBackgroundResource(R.drawable.shape_gold_pink_rounded1);
        } else {
            tvTradeType.setText(R.string.buy_short_position);
            tvTradeType.setBackgroundResource(R.drawable.shape_gold_lime_rounded1);
        }
        TextView convertedProfit = (TextView) findViewById(R.id.converted_profit);
        TextView originalProfit = (TextView) findViewById(R.id.original_profit);
        double income = tradeRecord.getLossProfit();
        int riseColor = getResources().getColor(R.color.gold_long_pink);
        int fallColor = getResources().getColor(R.color.gold_short_lime);
        // A currency rate other than 1 means the product is quoted in another currency: the first
        // line shows profit times the record's rate, the second the original amount with the rate.
        // Example: income -12.5 and rate 7.0 give -87.5 on the first line, and the second line
        // shows the currency sign, then 12.5 and the rate, each formatted to scale.
        if (Double.valueOf(product.getCurrencyRate()) != 1) {
            String income_converted = FinancialUtil.formatAmount(income * tradeRecord.getRate(),
                    decimalPlaces);

            // Zero counts as a gain and gets "+" and the rise colour; no sign is added to negative
            // values here.
            if (income >= 0) {
                income_converted = "+" + income_converted;
                convertedProfit.setTextColor(riseColor);
                originalProfit.setTextColor(riseColor);
            } else {
                convertedProfit.setTextColor(fallColor);
                originalProfit.setTextColor(fallColor);
            }
            // The converted line uses the points label for points accounts and the yuan label
            // otherwise, not the product's unit.
            String unit = unitText.equals("积分") ? "积分" : "元";
            convertedProfit.setText(TextUtil.buildScaledSpan(income_converted, 0.35f, getResources()
                            .getColor(R.color.color_text_2),
                    unit));

            // The original amount uses the absolute value, so on this line the sign is carried
            // only by the text colour.
            String income_origin = FinancialUtil.formatAmount(Math.abs(income), decimalPlaces);
            String rate = FinancialUtil.formatPrice(tradeRecord.getRate(), 2);
            originalProfit.setVisibility(View.VISIBLE);
            String currency = product.getCurrencySign();
            rate = "汇率" + rate;
            originalProfit.setText(currency + " " + income_origin + "（" + rate + "）");
        } else {
            // Same-currency case: one line in unitText, and the second line is hidden.
            String income_origin = FinancialUtil.formatAmount(income, decimalPlaces);
            if (income >= 0) {
                income_origin = "+" + income_origin;
                convertedProfit.setTextColor(riseColor);
            } else {
                convertedProfit.setTextColor(fallColor);
            }
            convertedProfit.setText(TextUtil.buildScaledSpan(income_origin, 0.35f, getResources().getColor(R.color.color_text_2),
                    unitText));
            originalProfit.setVisibility(View.GONE);
        }
        bindSummaryViews();
        bindPriceInfo();
    }

    /**
     * 交易详情
     */
    private void bindPriceInfo() {
        // Returns without binding if either object is missing.
        if (tradeRecord == null || product == null) {
            return;
        }
        TextView tvPurchasePrice = (TextView) findViewById(R.id.tv_purchase_price);
        TextView tvSalePrice = (TextView) findViewById(R.id.tv_sale_price);
        TextView tvPurchaseDate = (TextView) findViewById(R.id.tv_purchase_date);
        TextView tvSaleDate = (TextView) findViewById(R.id.tv_sale_date);
        TextView tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        TextView tvSaleType = (TextView) findViewById(R.id.tv_sale_type);

        // Prices are always labelled with the product's currency unit, whatever the fund type.
        String currencyUnit = product.getCurrencyUnit();
        tvPurchasePrice.setText(FinancialUtil.formatWithUnit(FinancialUtil.formatPrice(tradeRecord.getBuyPrice(), product), 0.8f,
                currencyUnit));
        tvSalePrice.setText(FinancialUtil.formatWithUnit(FinancialUtil.formatPrice(tradeRecord.getSalePrice(), product), 0.8f, currencyUnit));
        tvPurchaseDate.setText(tradeRecord.getBuyDate());
        tvSaleDate.setText(tradeRecord.getSaleDate());
        tvOrderId.setText(tradeRecord.getDisplayId());
        // The sale type is only set when the record supplies a resource; otherwise the layout's
        // text stays.
        if (tradeRecord.getSaleOperationResId() != null) {
            tvSaleType.setText(tradeRecord.getSaleOperationResId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadFromIntent, which looks up its views.
        setContentView(R.layout.activity_gold_order_detail);

        loadFromIntent(getIntent());
    }
}
