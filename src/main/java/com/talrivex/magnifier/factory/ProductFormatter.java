/*
 * Adapts FinancialUtil.formatAmount to NumberFormatter. The output depends only on the value
 * passed in, as with the amount text in the record adapters.
 */
package com.talrivex.magnifier.factory;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 金额格式化（保证金、手续费、支付金额）：千分位，2 位小数。
 */
public class ProductFormatter implements NumberFormatter {

    private final Product product;

    public ProductFormatter(Product product) {
        this.product = product;
    }

    @Override
    public String format(double value) {
        return FinancialUtil.formatAmount(value);
    }
}
