/*
 * Identifies a placed order by its order id and by the serial number sent under SERIALNO.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

public class Entrust {
    private String orderId;

    @SerializedName("SERIALNO")
    private String serialNo;


    public String getOrderId() {
        return orderId;
    }
    public String getSerialNo() {
        return serialNo;
    }
}
