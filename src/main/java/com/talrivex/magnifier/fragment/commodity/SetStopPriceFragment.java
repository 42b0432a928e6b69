/*
 * Configures the parent pay-config screen for setting stop prices: the factory copies product,
 * orientation, count and quota data into fresh arguments, onCreate reads the count back, and
 * onViewCreated shows that count while hiding the limit price, earnest funds, fee and pay amount
 * rows.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talrivex.magnifier.R;

public class SetStopPriceFragment extends CommodityPayConfigFragment {
    private int count;

    /**
     * Only these four keys are copied from the caller's bundle and the trade type is fixed to 1;
     * any other entries in the given bundle are dropped.
     */
    public static SetStopPriceFragment newInstance(Bundle bundle) {
        Bundle productBundle = new Bundle();
        productBundle.putInt("KEY_TRADE_TYPE", 1);
        productBundle.putSerializable("product_product", bundle.getSerializable("product_product"));
        productBundle.putInt("ORIENTATION", bundle.getInt("ORIENTATION"));
        productBundle.putInt("COUNT", bundle.getInt("COUNT"));
        productBundle.putSerializable("QUOTA_DATA", bundle.getSerializable("QUOTA_DATA"));
        SetStopPriceFragment fragment = new SetStopPriceFragment();
        fragment.setArguments(productBundle);
        return fragment;
    }

    @Override
    protected String formatAllowCount(int count) {
        // For a count of 5 this yields the fixed prefix, then 5, then the fixed suffix, joined
        // with no spacing.
        return "可设置" + count + "手";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is held in a field so onViewCreated can pass it to updateAllowCount.
        count = getArguments().getInt("COUNT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.limit_price_container).setVisibility(View.GONE);
        updateAllowCount(count);
        view.findViewById(R.id.earnest_funds_container).setVisibility(View.GONE);
        view.findViewById(R.id.trade_fee_container).setVisibility(View.GONE);
        view.findViewById(R.id.pay_amount_container).setVisibility(View.GONE);
    }
}
