/*
 * Wraps one integer count for threshold checks; if never set it is 0, and both checks return
 * false.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class Count {

    int count;

    public int getCount() {
        return count;
    }

    public boolean isPresent(){
        return count>0;
    }
    public boolean touchTodayWithDrawLimit(){
        return count >= 2;
    }
}
