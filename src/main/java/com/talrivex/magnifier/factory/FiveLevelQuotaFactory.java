/*
 * Adapts FinancialUtil.formatPrice to the NumberFormatter interface for one product;
 * TradeRecordAdapter2 makes the same call for trade prices.
 */
package com.talrivex.magnifier.factory;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 价格格式化：按品种价格跳动单位的小数位数。
 */
public class FiveLevelQuotaFactory implements NumberFormatter {

    private final Product product;

    public FiveLevelQuotaFactory(Product product) {
        this.product = product;
    }

    @Override
    public String format(double value) {
        return FinancialUtil.formatPrice(value, product);
    }
}
