/*
 * Wraps an amount that arrives as a string under the key avaAmout and turns it into an int on
 * demand.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

public class AvailableAmount {
    
    @SerializedName("avaAmout")
    private String amount;
    
    public int getCount() {
        // Stays 0 when amount is null or not a whole number; for example "12.5" prints a stack
        // trace and yields 0.
        int realCount = 0;
        try {
            realCount = Integer.valueOf(amount);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return realCount;
    }
    
}
