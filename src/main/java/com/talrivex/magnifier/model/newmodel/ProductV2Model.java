/*
 * Describes one tradable contract as a flat bean: identifiers, exchange and currency details,
 * price and size steps, a display tag and icon, and trading hours and status. Each field has a
 * matching getter and setter, and no method derives or checks anything. Any parsing of numeric
 * text, of the hours string or of the status codes is left to the code that reads these values.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 商品model
 */

public class ProductV2Model{

    /**
     * contractNo : 合约编号
     * contractType : 合约类型
     * currency : 货币
     * currencyRate : 货币兑美元汇率
     * customTag : 自定义标签 0：无 1：热门 2：新品
     * exchange : 交易所
     * exchangeName : 交易所名
     * lobbyType : 0=普通 1=低点 2=投顾
     * priceIncrement : 最小变动价位
     * sizeIncrement : 最小变动手数
     * tradingHours : 交易时间(例如：一:001600-034500,054000-234500;二,三,四:001600-034500,054000-234500;五:001600-050500;六:无)
     * tradingStatus : 交易状态 -1 休息  0 交易中
     */

    private String commodity;
    private String commodityBrief;
    private String commodityName;
    /**
     * contractId is a primitive int, so a contract built without one reads as 0 rather than null.
     * The same holds for customTag, lobbyType, marketId, sizeIncrement and tradingStatus.
     */
    private int contractId;
    private String contractNo;
    private String contractType;
    private String currency;
    /**
     * The rate is kept as text and this class never parses it, so a null or non-numeric value is
     * passed on unchanged to whoever converts it.
     */
    private String currencyRate;
    private int customTag;
    private String exchange;
    private String exchangeName;
    private String icon;
    private int lobbyType;
    private int marketId;
    /**
     * multiple and multiplier are two separate String fields with no link between them here;
     * setting one leaves the other untouched.
     */
    private String multiple;
    private String multiplier;
    /**
     * The minimum price step is text while sizeIncrement is an int, so the two steps are read and
     * compared in different ways.
     */
    private String priceIncrement;
    private int sizeIncrement;
    /**
     * Stored exactly as received; the weekday-and-range layout given in the Javadoc is neither
     * parsed nor validated in this class.
     */
    private String tradingHours;
    /**
     * A status that is never set reads as 0, which the Javadoc maps to trading. An absent value
     * therefore looks the same as an open market; only -1 marks a rest period.
     */
    private int tradingStatus;

    public String getCommodity() {
        return commodity;
    }

    public String getCommodityBrief() {
        return commodityBrief;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getContractId() {
        return contractId;
    }

    public String getContractNo() {
        return contractNo;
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

    public int getCustomTag() {
        return customTag;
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

    public int getLobbyType() {
        return lobbyType;
    }

    public int getMarketId() {
        return marketId;
    }

    public String getMultiple() {
        return multiple;
    }

    public String getMultiplier() {
        return multiplier;
    }

    public String getPriceIncrement() {
        return priceIncrement;
    }

    public int getSizeIncrement() {
        return sizeIncrement;
    }

    public String getTradingHours() {
        return tradingHours;
    }

    public int getTradingStatus() {
        return tradingStatus;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public void setCommodityBrief(String commodityBrief) {
        this.commodityBrief = commodityBrief;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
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

    public void setLobbyType(int lobbyType) {
        this.lobbyType = lobbyType;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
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

    public void setTradingHours(String tradingHours) {
        this.tradingHours = tradingHours;
    }

    public void setTradingStatus(int tradingStatus) {
        this.tradingStatus = tradingStatus;
    }
}
