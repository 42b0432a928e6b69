/*
 * Plain data holder for one K-line bar, which KlineModelDao stores as one KLINE_MODEL row. Every
 * field is a boxed type, so a NULL column stays null instead of turning into zero. The full
 * constructor takes its arguments in the DAO's column order.
 */
package com.miberio.magnifier.db.greendao;

/**
 * K 线数据（/futuresquota/list 返回的一根 K 线），缓存在 greenDAO 的 KLINE_MODEL 表里，并原样转成 JSON 交给 k.html。
 */
public class KlineModel {

    /**
     * Null before insertion; the DAO fills it with the SQLite row id after an insert.
     */
    private Long id;
    private String instrumentID;  // 合约代码
    /**
     * Stored as text, so the column sorts lexically; with this fixed yyyy-MM-dd HH:mm shape,
     * lexical order is also time order.
     */
    private String time;          // 时间 yyyy-MM-dd HH:mm
    private Double openPrice;
    private Double highPrice;
    private Double lowPrice;
    private Double closePrice;
    private Long volume;

    public KlineModel() {
    }

    /**
     * Keep the parameter order as id, instrument, time, open, high, low, close, volume, because
     * readEntity passes column offsets 0 to 7 in exactly this order.
     */
    public KlineModel(Long id, String instrumentID, String time, Double openPrice, Double highPrice,
                      Double lowPrice, Double closePrice, Long volume) {
        this.id = id;
        this.instrumentID = instrumentID;
        this.time = time;
        this.openPrice = openPrice;
        this.highPrice = highPrice;
        this.lowPrice = lowPrice;
        this.closePrice = closePrice;
        this.volume = volume;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInstrumentID() {
        return instrumentID;
    }

    public void setInstrumentID(String instrumentID) {
        this.instrumentID = instrumentID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(Double openPrice) {
        this.openPrice = openPrice;
    }

    public Double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(Double highPrice) {
        this.highPrice = highPrice;
    }

    public Double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(Double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public Double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(Double closePrice) {
        this.closePrice = closePrice;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }
}
