/*
 * Serializable description of a futures market entry, with its code, name, market id, type, dates
 * and an integer status that isSalable reads to decide whether the market is open.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

public class FuturesStatus implements Serializable {

    public static final  int STATUS_MARKET_OPEN = 0;//市场开盘
    public static final  int STATUS_MARKET_CLOSED = 9;//市场关闭

    private static final long serialVersionUID = 3332671433493513636L;
    private Integer id;
    private String code;
    private String name;
    private Integer marketId;
    private Integer status;
    private String modifyDate;
    private String createDate;
    private String type;

    public String getCode() {
        return code;
    }

    public Integer getMarketId() {
        return marketId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    /**
     * A null status yields false, and only 0 counts as open, so 9 or any other code gives false.
     */
    public boolean isSalable() {
        return  status != null ? status.equals(STATUS_MARKET_OPEN) : false;
    }

}
