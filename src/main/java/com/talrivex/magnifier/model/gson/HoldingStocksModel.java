/*
 * Read-only holder for a stock holdings list together with available funds and points; nothing
 * here assigns the fields, so each getter returns null until the fields are filled by reflection.
 */
package com.talrivex.magnifier.model.gson;

import com.talrivex.magnifier.entity.HoldingStock;

import java.util.List;

/**
 * 股票持仓列表和可用资金
 */
public class HoldingStocksModel {
    private Double usedAmt;             // 可用资金
    private Double score;               // 可用积分
    private List<HoldingStock> orderList;

    public Double getUsedAmt() {
        return usedAmt;
    }

    public Double getScore() {
        return score;
    }

    public List<HoldingStock> getOrderList() {
        return orderList;
    }
}
