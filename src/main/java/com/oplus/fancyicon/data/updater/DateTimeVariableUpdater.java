/*
 * Publishes the current time into ten numeric variables of the root's Variables: the epoch
 * milliseconds and the calendar fields derived from them. The base class is constructed with the
 * time-tick action, and onNotify refreshes the values and asks the root to redraw. tick refreshes
 * them every frame without a redraw request. Both paths share one Calendar and end in updateTime,
 * which sets every variable from a single reading of the clock.
 */
package com.oplus.fancyicon.data.updater;

import android.content.Context;
import android.content.Intent;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.Variables;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keeps the date and time variables of a fancy icon current: set on every tick, and again when
 * the clock, date or time zone changes.
 */
public class DateTimeVariableUpdater extends NotifierVariableUpdater {
    public static final String USE_TAG = "DateTime";
    private final ScreenElementRoot mRoot;
    /**
     * Reused on every update; its time zone is reset each time, so a zone change takes effect on
     * the next update.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private final IndexedNumberVariable mTime;
    private final IndexedNumberVariable mYear;
    private final IndexedNumberVariable mMonth;
    private final IndexedNumberVariable mDate;
    private final IndexedNumberVariable mDayOfWeek;
    private final IndexedNumberVariable mHour12;
    private final IndexedNumberVariable mHour24;
    private final IndexedNumberVariable mMinute;
    private final IndexedNumberVariable mSecond;
    private final IndexedNumberVariable mAmPm;

    public DateTimeVariableUpdater(ScreenElementRoot root) {
        super(Intent.ACTION_TIME_TICK, root.getContext());
        mRoot = root;
        Variables vars = root.getVariables();
        mTime = new IndexedNumberVariable("time", vars);
        mYear = new IndexedNumberVariable("year", vars);
        mMonth = new IndexedNumberVariable("month", vars);
        mDate = new IndexedNumberVariable("date", vars);
        mDayOfWeek = new IndexedNumberVariable("day_of_week", vars);
        mHour12 = new IndexedNumberVariable("hour12", vars);
        mHour24 = new IndexedNumberVariable("hour24", vars);
        mMinute = new IndexedNumberVariable("minute", vars);
        mSecond = new IndexedNumberVariable("second", vars);
        mAmPm = new IndexedNumberVariable("ampm", vars);
    }

    @Override
    public void onNotify(Context context, Intent intent, Object data) {
        updateTime(System.currentTimeMillis());
        mRoot.requestRender();
    }

    @Override
    public void tick(long currentTime) {
        updateTime(System.currentTimeMillis());
    }

    /**
     * Example at 13:05:09 on a Sunday: hour12 is 1, hour24 13, minute 5, second 9, ampm 1 for PM,
     * and day_of_week 1, since Calendar numbers Sunday as 1.
     */
    private void updateTime(long now) {
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTimeInMillis(now);
        mTime.set((double) now);
        mYear.set(mCalendar.get(Calendar.YEAR));
        // 0-based month, as Calendar gives it
        mMonth.set(mCalendar.get(Calendar.MONTH));
        mDate.set(mCalendar.get(Calendar.DAY_OF_MONTH));
        mDayOfWeek.set(mCalendar.get(Calendar.DAY_OF_WEEK));
        mHour12.set(mCalendar.get(Calendar.HOUR));
        mHour24.set(mCalendar.get(Calendar.HOUR_OF_DAY));
        mMinute.set(mCalendar.get(Calendar.MINUTE));
        mSecond.set(mCalendar.get(Calendar.SECOND));
        mAmPm.set(mCalendar.get(Calendar.AM_PM));
    }
}
