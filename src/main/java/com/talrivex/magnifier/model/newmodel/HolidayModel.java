/*
 * Holds one flag telling whether today is a holiday.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 今天是否节假日
 */
public class HolidayModel {
    private boolean holiday;

    public boolean isHoliday() {
        return holiday;
    }
}
