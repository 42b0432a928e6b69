/*
 * Serializable model of a tradable contract. It stores server fields mostly as text and adds
 * constants for cache keys, currencies, lobbies, exchanges, time tags, custom tags and commodity
 * ids. Several getters read the same field: getId and getContractId, getMarketStatus and
 * getTradingStatus, getCommodity and getSymbol. Both contract-number setters keep the value in
 * lastTradeDateOrContractMonth. Derived values come from parsing the text fields: the currency
 * sign and unit from the currency code, the price scale from the digits of priceIncrement, and the
 * profit scale from priceIncrement times multiple times currencyRate.
 */
package com.talrivex.magnifier.model.newmodel;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>合约商品 model
 * <p> 大厅：1-现金，2-积分，3-节假日 */
public class Product implements Serializable {
    public static final float DEFAULT_MINIMUM_RANGE_FACTOR =
            0.005f;

    public static final float DEFAULT_PRICE_RANGE = 60;
    public static final int DEFAULT_PRICE_SCALE = 2;

    public static final String CACHE_KEY_CASH = "product_cache_cash_product";// 现金大厅商品
    public static final String CACHE_KEY_SCORE = "product_cache_score_product";// 积分大厅商品
    public static final String KEY_PRODUCT = "product_product";
    public static final String CACHE_KEY_HOT_PRODUCT = "product_cache_hot_product";// 热门商品

    public final static String CURRENCY_CNY = "CNY";
    public final static String CURRENCY_USD = "USD";
    public final static String CURRENCY_HKD = "HKD";

    public static final String CODE_CN = "CN";

    public static final int VENDIBILITY_GRAY = 0;// 灰
    public static final int VENDIBILITY_RED = 1;// 红

    public static final int MARKET_STATUS_CLOSE = 0;// 关
    public static final int MARKET_STATUS_OPEN = 1;// 开

    public static final int LOBBY_CASH = 1;
    public static final int LOBBY_SCORE = 2;
    public static final int LOBBY_HOLIDAY = 3;

    public static final String MARKET_CODE_SHFE = "SHFE";// 上期所
    public static final String MARKET_CODE_CZCE = "CZCE";// 郑州商品交易所
    public static final String MARKET_CODE_DCE = "DCE";// 大连商品交易所

    public static final int TIME_TAG_DAYTIME = 0;// 日间
    public static final int TIME_TAG_NIGHT = 1;// 夜盘
    public static final int TIME_TAG_ALL_DAY = 2;// 全天

    public static final int TAG_NONE = 0;//正常
    public static final int TAG_HOT = 1;//热点
    public static final int TAG_NEW = 2; //新增


    /* 商品 */
    public static final int ID_STOCK = 0;// 股票
    /**
     * The commodity ids are not contiguous: most run from 0 to 9, while HSI, CL and CN use 1101,
     * 1002 and 5005.
     */
    public static final int ID_AU = 1;// 黄金
    public static final int ID_AG = 2;// 白银
    public static final int ID_IF = 3;// 股指期货
    public static final int ID_HSI = 1101;// 恒生指数
    public static final int ID_RB = 4;// 螺纹钢
    public static final int ID_CL = 1002;// 美原油
    public static final int ID_CU = 5;// 沪铜
    public static final int ID_AL = 6; // 沪铝
    public static final int ID_BU = 7; // 沥青
    public static final int ID_NI = 8; // 沪镍
    public static final int ID_RU = 9; // 橡胶
    public static final int ID_CN = 5005; // A50指数

    private int contractId;//合约ID
    private String lastTradeDateOrContractMonth;//交割期
    /**
     * Exposed as marketId through getMarketId and setMarketId, the server's name for this field.
     */
    private int exchangeId; // 服务器字段为marketId
    private int commodityId;
    private String commodityName;//品名
    private String symbol;
    /**
     * Numeric text; getMultiple and getProfitScale parse it, so it must hold a number before
     * either is called.
     */
    private String multiple;//倍率
    /**
     * Numeric text such as "0.05"; the digits after its point set the price scale, 2 here.
     */
    private String priceIncrement;//价格跳动单位
    /**
     * Parsed only by getProfitScale.
     */
    private String currencyRate;//汇率
    private String multiplier;
    private String currency;//币种
    private String exchange;//交易所

    private String icon;//url
    private String commodityBrief;//品名描述
    private int customTag;//自定义标签类型 0-正常，1-热点，2-新品
    /**
     * getContractNo reads lastTradeDateOrContractMonth, which setContractNo sets to the same
     * value.
     */
    private String contractNo;
    private int tradingStatus;//交易状态

    private String exchangeName;//交易所
    private String tradingHours;
    private String contractType;//品种类型
    private int sizeIncrement;//下单手数单位

    private int lobbyType;

    public String getAccountCode() {
        // Fixed value that does not depend on any of the product's fields.
        return "cainiu;score";
    }

    public String getCommodity() {
        return symbol;
    }

    public String getCommodityBrief() {
        return commodityBrief;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getContractId() {
        return contractId;
    }

    public String getContractNo() {
        return lastTradeDateOrContractMonth;
    }

    public String getContractType() {
        return contractType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyRate() {
        return currencyRate;
    }

    public String getCurrencySign() {
        // Maps CNY, USD and HKD to their signs. Any other code, null included, gets the euro sign,
        // because equals is called on the constant.
        return CURRENCY_CNY.equals(currency) ? "￥" : (CURRENCY_USD.equals(currency) ? "$" : (CURRENCY_HKD.equals(currency) ? "HK$" : "€"));
    }

    public String getCurrencyUnit() {
        // Same mapping as getCurrencySign, but gives the unit name in Chinese; unknown or null
        // codes fall back to the euro unit.
        return CURRENCY_CNY.equals(currency) ? "元" : (CURRENCY_USD.equals(currency) ? "美元" : (CURRENCY_HKD.equals(currency) ? "港币" : "欧元"));
    }

    public int getCustomTag() {
        return customTag;
    }

    /**
     * 价格跳动单位的小数位数
     * @return 小数位数
     */
    public String getDecimalPlaces() {
        // Returns the same count as getPriceScale, as text: "0.050" gives "2" and "10" gives "0".
        String sbValueStr = "";
        List sItemList = new ArrayList();
        //逐字符拆分，去掉末尾的0后数小数点之后的位数
        for (int i = 0; i < String.valueOf(priceIncrement).toCharArray().length; i++) {
            sItemList.add(String.valueOf(priceIncrement).toCharArray()[i]);
        }
        // Same trailing-zero trim and point search as getPriceScale.
        for (int i = String.valueOf(priceIncrement).toCharArray().length - 1; i >= 0; i--) {
            if (String.valueOf(priceIncrement).toCharArray()[i] == '0') {
                sItemList.remove(i);
            } else {
                break;
            }
        }
        for (int i = 0; i < sItemList.size(); i++) {
            sbValueStr += sItemList.get(i);
        }
        int index;
        for (index = 0; index < sItemList.size(); index++) {
            if (sItemList.get(index).equals('.')) {
                break;
            }
        }
        // 没有小数点时为整数
        if (index == sItemList.size()) {
            return "0";
        }
        return sItemList.size() - 1 - index + "";
    }

    public String getExchange() {
        return exchange;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        // Alias of getContractId; both return contractId.
        return contractId;
    }

    public String getInstrumentCode() {
        // Falls back to CODE_CN when symbol is null.
        return symbol != null ? symbol : CODE_CN;
    }

    public String getInstrumentID() {
        // Joins symbol and contract month with no separator; a null part appears as the text
        // "null".
        return symbol + lastTradeDateOrContractMonth;
    }

    public String getLastTradeDateOrContractMonth() {
        return lastTradeDateOrContractMonth;
    }

    public int getLobbyType() {
        return lobbyType;
    }

    public int getMarketId() {
        return exchangeId;
    }

    public int getMarketStatus() {
        // Same field as getTradingStatus.
        return tradingStatus;
    }

    public double getMultiple() {
        // Parses the multiple text on every call; null throws NullPointerException and non-numeric
        // text throws NumberFormatException.
        return Double.valueOf(multiple);
    }

    public String getMultiplier() {
        return multiplier;
    }

    public String getPriceIncrement() {
        return priceIncrement;
    }

    /**
     * 价格跳动单位的小数位数
     * @return 小数位数
     */
    public int getPriceScale() {
        String sbValueStr = "";
        // Holds one boxed Character per char of priceIncrement. A null priceIncrement becomes the
        // text "null", which has no point, so the result is 0.
        List sItemList = new ArrayList();
        //逐字符拆分，去掉末尾的0后数小数点之后的位数
        for (int i = 0; i < String.valueOf(priceIncrement).toCharArray().length; i++) {
            sItemList.add(String.valueOf(priceIncrement).toCharArray()[i]);
        }
        // Walks back from the last character, removing zeros until another character appears. Each
        // removal is at the current end, so the indices stay in line with the string.
        for (int i = String.valueOf(priceIncrement).toCharArray().length - 1; i >= 0; i--) {
            if (String.valueOf(priceIncrement).toCharArray()[i] == '0') {
                sItemList.remove(i);
            } else {
                break;
            }
        }
        for (int i = 0; i < sItemList.size(); i++) {
            sbValueStr += sItemList.get(i);
        }
        int index;
        // Stops at the first point; if there is none, index ends equal to the list size.
        for (index = 0; index < sItemList.size(); index++) {
            if (sItemList.get(index).equals('.')) {
                break;
            }
        }
        // 没有小数点时为整数
        if (index == sItemList.size()) {
            return 0;
        }
        // Counts the digits after the point: "0.050" trims to [0, ., 0, 5], the point is at 1, so
        // 4 - 1 - 1 = 2; "1.0" trims to [1, .] and gives 0.
        return sItemList.size() - 1 - index;
    }

    public int getProfitScale() {
        // BigDecimal.valueOf uses the double's shortest text, so "0.01", "10" and "1" multiply
        // exactly to 0.1000; a null or non-numeric input throws.
        String productProfitPri = String.valueOf(BigDecimal.valueOf(Double.valueOf(priceIncrement)).multiply(BigDecimal.valueOf(Double.valueOf(multiple))).multiply(BigDecimal.valueOf(Double.valueOf(currencyRate))));
        String sbValueStr = "";
        List sItemList = new ArrayList();
        //逐字符拆分，去掉末尾的0后数小数点之后的位数
        for (int i = 0; i < productProfitPri.toCharArray().length; i++) {
            sItemList.add(productProfitPri.toCharArray()[i]);
        }
        for (int i = productProfitPri.toCharArray().length - 1; i >= 0; i--) {
            if (productProfitPri.toCharArray()[i] == '0') {
                sItemList.remove(i);
            } else {
                break;
            }
        }
        for (int i = 0; i < sItemList.size(); i++) {
            sbValueStr += sItemList.get(i);
        }
        int index;
        for (index = 0; index < sItemList.size(); index++) {
            if (sItemList.get(index).equals('.')) {
                break;
            }
        }
        // "0.1000" trims to "0.1": size 3 with the point at 1, so the scale is 1. There is no
        // separate whole-number branch, and "10.000" trims to "10.", which gives 0.
        return sItemList.size() - 1 - index;
    }

    public int getSizeIncrement() {
        return sizeIncrement;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTradingHours() {
        return tradingHours;
    }

    public int getTradingStatus() {
        return tradingStatus;
    }

    public void setCommodityBrief(String commodityBrief) {
        this.commodityBrief = commodityBrief;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
        // Keeps lastTradeDateOrContractMonth equal to the contract number, since getContractNo
        // reads that field.
        this.lastTradeDateOrContractMonth = contractNo;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyRate(String currencyRate) {
        this.currencyRate = currencyRate;
    }

    public void setCustomTag(int customTag) {
        this.customTag = customTag;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastTradeDateOrContractMonth(String lastTradeDateOrContractMonth) {
        this.lastTradeDateOrContractMonth = lastTradeDateOrContractMonth;
        // Passes through setContractNo, so both fields end up with the same value.
        setContractNo(lastTradeDateOrContractMonth);
    }

    public void setLobbyType(int lobbyType) {
        this.lobbyType = lobbyType;
    }

    public void setMarketId(int marketId) {
        this.exchangeId = marketId;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setMultiplier(String multiplier) {
        this.multiplier = multiplier;
    }

    public void setPriceIncrement(String priceIncrement) {
        this.priceIncrement = priceIncrement;
    }

    public void setSizeIncrement(int sizeIncrement) {
        this.sizeIncrement = sizeIncrement;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // Logs every assignment at error level through Android's Log.
        Log.e("symbol", "setSymbol: " + symbol);
    }

    public void setTradingHours(String tradingHours) {
        this.tradingHours = tradingHours;
    }

    public void setTradingStatus(int tradingStatus) {
        this.tradingStatus = tradingStatus;
    }

}
