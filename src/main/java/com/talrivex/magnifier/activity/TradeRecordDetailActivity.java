/*
 * Shows one trade record handed over by start: the record and a fund type travel as intent extras,
 * parserIntent reads them in onCreate, and initViews writes each field into its TextView. Fund
 * type 0 formats amounts as money with 元, type 1 as points with 积分; any other type writes empty
 * text into the amount views and leaves the profit text unset. setTextOrSkip leaves a view
 * untouched only when given null, which can happen for the name, date and id fields.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.miberio.magnifier.utils.FinancialUtil;

public class TradeRecordDetailActivity extends BaseActivity {

    /**
     * Read from the "order_detail" parcelable extra; when it is absent initViews only sets the
     * layout.
     */
    private TradeRecord tradeRecord;

    /**
     * -1 when the extra is missing, which matches neither format branch.
     */
    private int fundType;

    public static final String FUND_TYPE_KEY = "FUND_TYPE";

    /**
     * Example: with fundType 1 the amount goes through formatScore and gets 积分; with fundType -1
     * the result is empty text and the view is blanked rather than skipped.
     */
    private String formatAmount(double amount) {
        String format = "";
        if (fundType == 0) {
            format = FinancialUtil.formatAmount(amount) + "元";
        } else if (fundType == 1) {
            format = FinancialUtil.formatScore(amount) + "积分";
        }
        return format;
    }

    private void setAmountTextById(int ResId, Double value) {
        TextView textView = (TextView) findViewById(ResId);
        setTextOrSkip(textView, formatAmount(value));
    }

    private void setTextById(int ResId, Object text) {
        TextView textView = (TextView) findViewById(ResId);
        setTextOrSkip(textView, text);
    }

    public static void start(Context context, int fundType, TradeRecord tradeRecord) {
        Intent intent = new Intent(context, TradeRecordDetailActivity.class);
        intent.putExtra("order_detail", tradeRecord);
        intent.putExtra(FUND_TYPE_KEY, fundType);
        context.startActivity(intent);
    }

    private void setTextOrSkip(TextView textView, final Object text) {
        if (text != null) {
            textView.setText(text.toString());
        }
    }

    /**
     * Prices always use the money format and 元, whatever fundType is.
     */
    private void setPriceTextById(int ResId, final Double value) {
        TextView textView = (TextView) findViewById(ResId);
        setTextOrSkip(textView, FinancialUtil.formatAmount(value) + "元");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(int layoutId) {
        setContentView(layoutId);
        if (tradeRecord != null) {
            if (tradeRecord.getLossProfit() != null) {
                TextView tvProfitText = (TextView) findViewById(R.id.tv_profit_text);
                String profitText = "";
                // A positive profit gets a leading + and the red colour; zero and losses are shown
                // as formatted, in green.
                if (fundType == 0) {
                    profitText = FinancialUtil.formatAmount(tradeRecord.getLossProfit());
                } else if (fundType == 1) {
                    profitText = FinancialUtil.formatScore(tradeRecord.getLossProfit());
                }
                if (!TextUtils.isEmpty(profitText)) {
                    tvProfitText.setText(tradeRecord.getLossProfit() > 0 ? "+" + profitText : profitText);
                    tvProfitText.setTextColor(tradeRecord.getLossProfit() > 0 ? getResources().getColor(R.color.red_bright) : getResources().getColor(R.color.green_bright));
                }
                if (fundType == 0) {
                    ((TextView) findViewById(R.id.tv_profit_unit)).setText("元");
                } else if (fundType == 1) {
                    ((TextView) findViewById(R.id.tv_profit_unit)).setText("积分");
                }
            }
            setTextById(R.id.stock_name_tv, tradeRecord.getStockName());
            // intValue truncates the multiple, so 5.0 shows as "1:5" and 2.5 as "1:2".
            setTextById(R.id.mutiple_tv, "1:" + tradeRecord.getMultiple().intValue());
            setAmountTextById(R.id.finacy_alllocation_tv, tradeRecord.getFinancyAllocation());
            setAmountTextById(R.id.cash_fund_tv, tradeRecord.getCashFund());
            setAmountTextById(R.id.counter_fee_tv, tradeRecord.getCounterFee());
            setAmountTextById(R.id.total_interest_tv, tradeRecord.getTotalInterest());
            setAmountTextById(R.id.warm_amt_tv, tradeRecord.getWarnAmt());
            setAmountTextById(R.id.max_loss_tv, tradeRecord.getMaxLoss());
            setTextById(R.id.sysset_sale_date_tv, tradeRecord.getSysSetSaleDate());
            setPriceTextById(R.id.buy_price_tv, tradeRecord.getBuyPrice());
            setTextById(R.id.fact_buy_count_tv, tradeRecord.getFactBuyCount() + "股");
            setTextById(R.id.buy_date_tv, tradeRecord.getBuyDate());
            setPriceTextById(R.id.sale_price_tv, tradeRecord.getSalePrice());
            setTextById(R.id.fact_sale_count_tv, tradeRecord.getFactSaleCount() + "股");
            setTextById(R.id.sale_date_tv, tradeRecord.getSaleDate());
            setTextById(R.id.display_id_tv, tradeRecord.getDisplayId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        // The layout id is fixed here, not supplied by callers.
        initViews(R.layout.activity_stock_buy_order_detail);
    }

    @Override
    public void parserIntent(Intent intent) {
        fundType = intent.getIntExtra(FUND_TYPE_KEY, -1);
        tradeRecord = intent.getParcelableExtra("order_detail");
    }

}
