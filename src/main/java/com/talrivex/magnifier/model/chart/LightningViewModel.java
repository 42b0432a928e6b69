/*
 * Holds one last-price value for the lightning chart, built either from a futures quote converted
 * to Float or straight from a Float.
 */
package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.miberio.magnifier.utils.FinancialUtil;

/**
 * 闪电图的数据模型
 */

public class LightningViewModel{
    private Float lastPrice;
    public LightningViewModel(FuturesQuotaData futuresQuotaData){
        lastPrice = FinancialUtil.toFloat(futuresQuotaData.getLastPrice().doubleValue());
    }

    /**
     * Stores the value as given, null included.
     */
    public LightningViewModel(Float f){
        lastPrice = f;
    }

    public Float getLastPrice() {
        return lastPrice;
    }
}
