/*
 * Reports whether allocation is enabled (status "1") and gives its value as a whole number.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 理财配置是否开启
 */
public class FinancyAllocation {
    private String financyAllocation;
    private String status;//1=启用

    private static final String IS_ENABLE = "1";

    public String getFinancyAllocation() {
        // Parses as a double and truncates, so "3.9" gives "3".
        return String.valueOf((int) Double.parseDouble(financyAllocation));
    }

    public boolean isEnable() {
        return status.equals(IS_ENABLE);
    }
}
