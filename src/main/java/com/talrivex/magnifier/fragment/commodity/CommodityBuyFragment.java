/*
 * Variant of GoldBuyFragment used inside CommodityHoldingActivity. buyFutures opens
 * CommodityPayActivity with the inherited product, quote data and long/short flag.
 * onActivityCreated hides the market information view.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityPayActivity;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.model.newmodel.Product;

public class CommodityBuyFragment extends GoldBuyFragment implements View.OnClickListener {


    private CommodityHoldingActivity holdingActivity;


    /**
     * 传递产品信息,初始化
     */
    public static CommodityBuyFragment newInstance3(Product product) {
        CommodityBuyFragment fragment = new CommodityBuyFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("product_product", product);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }


    @Override
    protected void buyFutures() {
        // holdingActivity is set only in onAttach when the host is a CommodityHoldingActivity;
        // otherwise it is null here.
        CommodityPayActivity.start(holdingActivity, mProduct, mFuturesQuotaData, mIsLongPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        getView().findViewById(R.id.tv_market_information).setVisibility(View.INVISIBLE);   //隐藏行情信息
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CommodityHoldingActivity) {
            this.holdingActivity = (CommodityHoldingActivity) activity;
        }

    }

}
