/*
 * Holds two promotion totals, a consumer sum and a registration count, as primitive ints that read
 * 0 until they are set.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromotionModel{

    private int consumerSum;
    private int registCount;

    public int getConsumerSum() {
        return consumerSum;
    }

    public int getRegistCount() {
        return registCount;
    }

    public void setConsumerSum(int consumerSum) {
        this.consumerSum = consumerSum;
    }

    public void setRegistCount(int registCount) {
        this.registCount = registCount;
    }
}
