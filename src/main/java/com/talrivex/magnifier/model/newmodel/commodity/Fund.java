/*
 * Account funds snapshot from upper-case keys such as ENABLEMONEY and SAFERATE, held as strings.
 * Only a few getters convert them: net value and available money to double, with -1 for missing or
 * bad values, total value to a formatted string, and the risk rate to a whole percentage.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.FinancialUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Fund {

    private String FDATE;//*** 日期

    private String INMONEY;//*** 入金

    private String OUTMONEY;

    private String FINANMARKETVAL;//   融商品市值

    private String PICKGOODVALUE;// 提货金额

    private String FINANCING;//  融总金额

    private String FIRMID;//***  交易账号

    private String ENABLEOUTMONEY;// 可出金

    private String BAILMONEY;//***  保证金总额


    public double getAssetNetValue() {
        // -1 marks a missing or non-numeric value; the parse error is dropped without logging,
        // unlike in getAvailableMoney.
        double value = -1;
        if (assetNetValue != null) {
            try {
                value = Double.valueOf(assetNetValue);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    public String getAssetTotalValue() {
        // An empty value gives null; a non-numeric one makes new BigDecimal throw
        // NumberFormatException.
        return !TextUtils.isEmpty(assetTotalValue) ? FinancialUtil.formatAmount(new BigDecimal(assetTotalValue)) : null;
    }

    public double getAvailableMoney() {
        if (availableMoney != null) {
            try {
                return Double.valueOf(availableMoney);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public Integer getSafeRate() {// 风险率 * 100，向下取整
        // For example "0.8567" times 100 is 85.67, truncated to 85; an empty value gives null, and
        // a non-numeric one throws from Double.valueOf.
        return !TextUtils.isEmpty(safeRate) ? BigDecimalUtil.multiply(Double.valueOf(safeRate), 100d).setScale(0, RoundingMode.DOWN).intValue() : null;
    }

    @SerializedName("BALANCEMONEY")
    private String balanceMoney;// 钱余额

    @SerializedName("FREEZEMONEY")
    private String freezeMoney;// 冻结资金

    @SerializedName("ENABLEMONEY")
    private String availableMoney;// 可用资金

    @SerializedName("ASSETTOTALVALUE")
    private String assetTotalValue; // 资产总值=资产净值+保证金总额

    @SerializedName("ASSETNETVALUE")
    private String assetNetValue;// 资产净值=可用资金+持仓资产盈亏+占用保证金

    @SerializedName("SAFERATE")
    private String safeRate;// 风险率


}
