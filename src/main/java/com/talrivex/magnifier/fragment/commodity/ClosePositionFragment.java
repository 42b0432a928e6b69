/*
 * Order form for closing a position, reusing CommodityPayConfigFragment's form. newInstance2
 * copies the product, orientation and quote data out of an existing bundle and adds the trade
 * type. calcMaxQuantity picks the allowed quantity by orientation. onViewCreated relabels the
 * limit price and fee, and hides the stop-profit, stop-loss, margin and expected-payment sections.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;

public class ClosePositionFragment extends CommodityPayConfigFragment {

    public static ClosePositionFragment newInstance2(Bundle bundle, int tradeType) {

        ClosePositionFragment closePositionFragment = new ClosePositionFragment();

        Bundle args = new Bundle();
        args.putInt("KEY_TRADE_TYPE", tradeType);

        // Only these three entries are copied across; anything else in the incoming bundle is
        // dropped.
        args.putSerializable("product_product", bundle.getSerializable("product_product"));
        args.putInt("ORIENTATION", bundle.getInt("ORIENTATION"));
        args.putSerializable("QUOTA_DATA", bundle.getSerializable("QUOTA_DATA"));
        closePositionFragment.setArguments(args);

        return closePositionFragment;
    }

    @Override
    protected int calcMaxQuantity(CommodityInfo commodityInfo) {

        // Orientation 0 uses the maximum sell quantity and 1 the maximum buy quantity. Any other
        // value allows 0.
        if (orientation == 0) {

            return commodityInfo.getMaxSellQuality();

        } else if (orientation == 1) {

            return commodityInfo.getMaxBuyQuality();
        }

        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_limit_price)).setText(R.string.limit_price_sell);

        //隐藏 自动止赢容器
        view.findViewById(R.id.stop_profit_container).setVisibility(View.GONE);
        //隐藏 自动止亏容器
        view.findViewById(R.id.stop_loss_container).setVisibility(View.GONE);
        //隐藏 保证金一栏
        view.findViewById(R.id.earnest_funds_container).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_trade_fee_label)).setText(R.string.refer_fee);

        // The fee tip is made visible here, next to the fee label relabelled above.
        view.findViewById(R.id.tv_trade_fee_tip).setVisibility(View.VISIBLE);

        //隐藏 预计支付
        view.findViewById(R.id.pay_amount_container).setVisibility(View.GONE);
    }

}
