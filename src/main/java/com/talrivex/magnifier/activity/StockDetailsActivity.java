/*
 * Shows a detail sheet for one stock, whose name and code arrive as the "stock_name" and
 * "stock_code" intent extras. onCreate looks up the code in StockRealtimeCache and fills the
 * fields only when a snapshot is found; otherwise the layout's default text stays. The P/E, EPS,
 * net assets per share, circulating shares, total shares and the tv_than field have no source here
 * and always show "--". The back icon closes the screen.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.math.RoundingMode;

import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;

public class StockDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when there is no code or the cache has no entry; populateDetails is only called
     * once this is non-null.
     */
    protected StockRealtime realtime;
    private String stockName;
    private String stockCode;

    private void populateDetails() {
        TextView stockNameTextView = (TextView) findViewById(R.id.tv_stock_name);
        TextView stockCodeTextView = (TextView) findViewById(R.id.tv_stock_code);

        // Name and code are written only when both are non-empty; otherwise both keep their layout
        // text.
        if (!TextUtils.isEmpty(stockName) && !TextUtils.isEmpty(stockCode)) {
            stockNameTextView.setText(stockName);
            stockCodeTextView.setText(stockCode);
        }

        TextView tvOpenPrice = (TextView) findViewById(R.id.tv_open_price);
        // 开盘价
        tvOpenPrice.setText(FinancialUtil.formatPrice(realtime.getOpenPrice()));

        TextView tvPreClosePrice = (TextView) findViewById(R.id.tv_pre_close_price);
        // 前收盘价
        tvPreClosePrice.setText(FinancialUtil.formatPrice(realtime.getPreClosePrice()));

        TextView tvHighestPrice = (TextView) findViewById(R.id.tv_highest_price);
        // 最高价
        tvHighestPrice.setText(FinancialUtil.formatPrice(realtime.getHighPrice()));

        TextView tvLowestPrice = (TextView) findViewById(R.id.tv_lowest_price);
        // 最低价
        tvLowestPrice.setText(FinancialUtil.formatPrice(realtime.getLowPrice()));

        TextView tvPriceEarningsRatio = (TextView) findViewById(R.id.tv_price_earnings_ratio);
        // 市盈率
        tvPriceEarningsRatio.setText("--");

        TextView tvEarningsPerShare = (TextView) findViewById(R.id.tv_earnings_per_share);
        // 每股收益
        tvEarningsPerShare.setText("--");

        TextView tvThan = (TextView) findViewById(R.id.tv_than);
        tvThan.setText("--");

        TextView tvTurnoverRate = (TextView) findViewById(R.id.tv_turnover_rate);
        // 换手率
        tvTurnoverRate.setText((BigDecimalUtil.multiply(realtime.getTurnoverRatio(), 100.00).setScale(2, RoundingMode.HALF_UP)).toString());

        TextView tvNetAssetPer = (TextView) findViewById(R.id.tv_net_asset_value_per);
        // 每股净资产
        tvNetAssetPer.setText("--");

        TextView tvTotalVolume = (TextView) findViewById(R.id.tv_total_volume);
        // 成交量
        tvTotalVolume.setText(FinancialUtil.formatVolume(realtime.getTotalVolume()));

        TextView tvWeeklyHigh = (TextView) findViewById(R.id.tv_week_highest);
        // 52周最高
        if (realtime.get52WeekHighPrice() != 0.0) {
            tvWeeklyHigh.setText(FinancialUtil.formatPrice(realtime.get52WeekHighPrice()));
        } else {
            tvWeeklyHigh.setText("--");
        }

        TextView tvWeeksMinimum = (TextView) findViewById(R.id.tv_weeks_minimum);
        // 52周最低
        if (realtime.get52WeekLowPrice() != 0.0) {
            tvWeeksMinimum.setText(FinancialUtil.formatPrice(realtime.get52WeekLowPrice()));
        } else {
            tvWeeksMinimum.setText("--");
        }

        TextView tvcirculationCapital = (TextView) findViewById(R.id.tv_circulation_capital);
        // 流通股本
        tvcirculationCapital.setText("--");

        TextView tvTotalEquity = (TextView) findViewById(R.id.tv_total_equity);
        // 总股本
        tvTotalEquity.setText("--");

    }

    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_details);

        // A missing code extra skips the cache lookup, so realtime stays null and only the back
        // listener is set up.
        Intent intent = getIntent();
        stockName = intent.getStringExtra("stock_name");
        stockCode = intent.getStringExtra("stock_code");

        // 从缓存中取数据
        if (stockCode != null) {
            realtime = StockRealtimeCache.getInstance().getStock(stockCode);
        }

        if (realtime != null) {
            populateDetails();
        }
        bindListeners();
    }
}
