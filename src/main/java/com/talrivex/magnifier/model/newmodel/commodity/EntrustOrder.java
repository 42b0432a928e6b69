/*
 * One pending or past order: type, status, state, side, item, order and fill prices, stop levels,
 * quantities and times. CommodityOrdersFragment groups these by creation day through getHeader,
 * and compareTo orders them by numeric type, highest first, with untyped orders last. Status and
 * type codes are strings compared with the constants below.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;

import com.talrivex.magnifier.fragment.commodity.CommodityOrdersFragment;
import com.miberio.magnifier.utils.DateUtil;

public class EntrustOrder implements CommodityOrdersFragment.HeaderItem, Comparable<EntrustOrder> {

    private String orderType;// 委托类型

    // 触发/C,
    public static final String STATE_TRIGGERED = "C";
    // 撤销/D,
    public static final String STATE_REVOKED = "D";// 已撤销

    // /B 止盈止损委托过期；
    public static final String STATE_EXPIRED = "B";

    // /A 可撤销；
    public static final String STATE_REVOCABLE = "A";

    // 委托成功；
    public static final String ENTRUST_SUCCESS = "6";

    // 成交成功；
    public static final String BARGAIN_SUCCESS = "7";

    public static final String REVOKED_SUCCESS = "-2";

    public static final String TYPE_MARKET_PRICE = "0";// 市价委托

    public static final String TYPE_LIMIT = "1";// 限价委托

    public static final String TYPE_STOP = "2";// 止损委托


    private String orderStatus;// 委托状态


    @Override
    public int compareTo(EntrustOrder another) {
        int result = 0;
        // Null and empty types count the same.
        boolean thisEmpty = TextUtils.isEmpty(this.orderType);
        boolean anotherEmpty = TextUtils.isEmpty(another.getOrderType());
        // An order without a type sorts after every typed one.
        if (thisEmpty || anotherEmpty) return Boolean.compare(thisEmpty, anotherEmpty);
        // Both types are parsed as int, so a non-numeric type throws NumberFormatException out of
        // the sort.
        result = Integer.parseInt(this.orderType);
        // The reversed subtraction puts higher types first; for example this "0" against another
        // "2" gives 2, so the stop order comes before the market order.
        return Integer.parseInt(another.getOrderType()) - result;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }


    public double getConPrice() {
        return conPrice;
    }

    public int getContNum() {
        return contNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getDownPrice() {
        return downPrice;
    }

    @Override
    public String getHeader() {
        // Reformats createTime, expected as yyyy-MM-dd HH:mm:ss, to yyyyMMdd through DateUtil, so
        // orders created on the same day share one header.
        return DateUtil.convertFormat(getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
    }

    public String getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public double getPrice() {
        return price;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getState() {
        // Returns "" for a missing state, so callers can compare it with the STATE_ constants
        // without a null check.
        return this.state == null ? "" : this.state;
    }

    public double getUpPrice() {
        return upPrice;
    }

    public String getfDate() {
        return this.fDate;
    }

    public String getWareId() {
        return wareId;
    }


    public boolean isBargainSuccess() {
        // Exact, case-sensitive match on "7"; a null status gives false.
        return this.orderStatus != null ? this.orderStatus.equals(BARGAIN_SUCCESS) : false;
    }

    public boolean isBuy() {
        // A null side gives false; "b" or "B" counts as a buy.
        return this.buyOrSal != null ? this.buyOrSal.equalsIgnoreCase("B") : false;
    }

    public boolean isEntrustSuccess() {
        return this.orderStatus != null ? this.orderStatus.equals(ENTRUST_SUCCESS) : false;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toString() {
        return "EntrustOrder{" + "serialNo='" + serialNo + '\'' +
                ", orderType='" + orderType + '\'' + ", orderStatus='" +
                orderStatus + '\'' + ", state='" + state + '\'' +
                ", buyOrSal='" + buyOrSal + '\'' + ", wareId='" + wareId + '\'' +
                ", price=" + price + ", conPrice=" + conPrice + ", downPrice=" +
                downPrice + ", upPrice=" + upPrice + ", num=" + num +
                ", contNum=" + contNum + ", createTime='" + createTime + '\'' +
                ", id='" + id + '\'' + ", fDate='" + fDate + '\'' + ", billNo='" +
                billNo +
                '\'' + '}';
    }

    private String serialNo;/* 系列号 */

    private String state;// 状态，可能为空

    // 买入/卖出
    private String buyOrSal;

    // 商品代码
    private String wareId;

    private double price;// 委托价格；预警价格；

    private double conPrice;// 成交价格

    private double downPrice;// 锁仓/止盈止损止损触发价；

    private double upPrice;// 锁仓/止盈止损止盈触发价；


    /**
     * num is what was ordered and contNum what has filled; for example num 10 with contNum 4
     * leaves 6 unfilled.
     */
    private int num;// 委托数量；

    private int contNum;// 已成交数量

    // 委托时间
    private String createTime;

    private String id;

    private String fDate;

    // 成交编号
    private String billNo;

}
