/*
 * Groups the last time, last price and type as private strings for trend chart data.
 */
package com.talrivex.magnifier.model.chart;

/**
 * 走势图的数据模型
 */

public class TrendViewModel1{

    private String lastTime;
    private String lastPrice;
    private String type;
}
