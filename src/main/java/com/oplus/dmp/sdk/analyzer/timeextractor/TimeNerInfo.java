/*
 * Adds setters for the ranges that TimeEntity keeps protected, so a detector can fill them one by
 * one after construction.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

import android.util.Pair;

/**
 * The time a detector found, filled in range by range.
 */
public class TimeNerInfo extends TimeEntity {
    public TimeNerInfo(String raw) {
        super(raw);
    }

    /**
     * Replaces any earlier year range; null clears it.
     */
    public void setYearRange(Pair<Integer, Integer> range) {
        mYearRange = range;
    }

    public void setMonthRange(Pair<Integer, Integer> range) {
        mMonthRange = range;
    }

    public void setDayRange(Pair<Integer, Integer> range) {
        mDayRange = range;
    }

    public void setHourRange(Pair<Integer, Integer> range) {
        mHourRange = range;
    }
}
