/*
 * Carries one time expression either as named ranges, which are set through TimeNerInfo, or as a
 * start and end span given at construction.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

import android.util.Pair;

import java.util.Calendar;

/**
 * A time found in a query: its text and either the year, month, day and hour ranges it names or
 * the span from start to end it stands for; what is not named stays null.
 */
public class TimeEntity {
    protected final String mRaw;
    /**
     * A pair holding the two ends of a range, null when the expression names no year.
     */
    protected Pair<Integer, Integer> mYearRange;
    protected Pair<Integer, Integer> mMonthRange;
    protected Pair<Integer, Integer> mDayRange;
    protected Pair<Integer, Integer> mHourRange;
    /**
     * The span constructor stores the callers' Calendar objects as given, and the getters return
     * those same objects, so changing one changes this entity.
     */
    private Calendar mStart;
    private Calendar mEnd;

    public TimeEntity(String raw) {
        mRaw = raw;
    }

    public TimeEntity(String raw, Calendar start, Calendar end) {
        mRaw = raw;
        mStart = start;
        mEnd = end;
    }

    public Calendar getStart() {
        return mStart;
    }

    public Calendar getEnd() {
        return mEnd;
    }

    public String getRaw() {
        return mRaw;
    }

    public Pair<Integer, Integer> getYearRange() {
        return mYearRange;
    }

    public Pair<Integer, Integer> getMonthRange() {
        return mMonthRange;
    }

    public Pair<Integer, Integer> getDayRange() {
        return mDayRange;
    }

    public Pair<Integer, Integer> getHourRange() {
        return mHourRange;
    }
}
