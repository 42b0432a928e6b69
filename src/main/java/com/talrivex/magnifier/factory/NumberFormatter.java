/*
 * Implemented by FiveLevelQuotaFactory for prices and by ProductFormatter for amounts.
 */
package com.talrivex.magnifier.factory;

/**
 * 把数值格式化成显示的文字。
 */
public interface NumberFormatter {

    String format(double value);
}
