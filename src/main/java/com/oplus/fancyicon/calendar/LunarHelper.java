/*
 * Builds six display strings for a Gregorian date. com.oplus.lunarlib.LunarHelper converts the
 * date to a lunar date, and the lunar month is renumbered for leap months. The result then goes,
 * with the Gregorian date, to the LunarCalendar lookups and to this class's month and day name
 * tables. One shared instance is kept and rebuilt whenever getInstance sees a non-null locale that
 * differs from the last one. The constructor also calls LunarCalendar.init, so both sets of tables
 * follow that locale. If the context has no resources, every table stays null and the month and
 * day names come back null.
 */
package com.oplus.fancyicon.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.oplus.fancyicon.R;

import java.util.Locale;

public class LunarHelper {
    /**
     * DAY, MONTH and YEAR_POSITION index the lunar date array from sunDateToChineseDate. The
     * FEAST, TERM, LUNAR_DAY and LUNAR_MONTH positions index the array returned by
     * getFeastStrings.
     */
    public static final int DAY_POSITION = 2;
    public static final int LUNAR_DAY_POSITION = 4;
    public static final int LUNAR_FEAST_POSITION = 0;
    public static final int LUNAR_MONTH_POSITION = 5;
    private static final int MONTHS_ONE_YEAR = 12;
    public static final int MONTH_POSITION = 1;
    public static final int OTHER_FEAST_POSITION = 2;
    public static final int SOLAR_FEAST_POSITION = 1;
    public static final int SOLAR_TERM_POSITION = 3;
    public static final int YEAR_POSITION = 0;
    private static Locale sCurrentLocale = null;
    private static LunarHelper sLunarHelper = null;
    private final String[] mLeapMonth;
    private final String[] mChineseMonthTable;
    private final String[] mChineseDayTable;
    private final String[] mSolarTermTable;
    private final String[] mSolarFeastTable;
    private final String[] mLunarFeastTable;
    private final String[] mOtherFeastTable;

    private LunarHelper(Context context, Locale locale) {
        LunarCalendar.init(context);
        Resources resources = context.getResources();
        if (resources != null) {
            this.mLeapMonth = resources.getStringArray(R.array.chinese_leap_month);
            this.mChineseMonthTable = resources.getStringArray(R.array.chinese_month_number);
            this.mChineseDayTable = resources.getStringArray(R.array.chinese_day_number);
            this.mSolarTermTable = resources.getStringArray(R.array.solar_term);
            this.mSolarFeastTable = resources.getStringArray(R.array.solar_feast);
            this.mLunarFeastTable = resources.getStringArray(R.array.lunar_feast);
            this.mOtherFeastTable = resources.getStringArray(R.array.chinese_other_feast);
            return;
        }
        this.mLeapMonth = null;
        this.mChineseMonthTable = null;
        this.mChineseDayTable = null;
        this.mSolarTermTable = null;
        this.mSolarFeastTable = null;
        this.mLunarFeastTable = null;
        this.mOtherFeastTable = null;
    }

    // The leap month itself maps to leapMonth + 12; later months shift back by one.
    private int adjustLunarMonth(int lunarMonth, int leapMonth) {
        // A leap month outside 1..12, such as 0, leaves the month as is. With leapMonth 4, input 5
        // becomes 16 (the leap fourth month), 6 becomes 5, and 3 stays 3.
        if (leapMonth <= 0 || leapMonth >= 13) {
            return lunarMonth;
        }
        if (leapMonth + 1 == lunarMonth) {
            return leapMonth + MONTHS_ONE_YEAR;
        }
        if (lunarMonth > leapMonth + 1) {
            lunarMonth--;
        }
        return lunarMonth;
    }

    private String getChineseLunarDayString(int lunarDay) {
        String[] strArr = this.mChineseDayTable;
        if (strArr != null) {
            // lunarDay is 1-based, so day 1 reads index 0.
            return strArr[lunarDay - 1];
        }
        return null;
    }

    private String getChineseLunarMonthString(int lunarMonth) {
        if (this.mChineseMonthTable == null || this.mLeapMonth == null) {
            return null;
        }
        // Values above 12 come from adjustLunarMonth and mark a leap month, so 16 becomes 4 and
        // gets the mLeapMonth[0] prefix. Unlike the day table, the month number indexes the table
        // directly with no minus one, and both forms end with mLeapMonth[1].
        if (lunarMonth > MONTHS_ONE_YEAR) {
            lunarMonth -= MONTHS_ONE_YEAR;
            return this.mLeapMonth[0] + this.mChineseMonthTable[lunarMonth] + this.mLeapMonth[1];
        }
        return this.mChineseMonthTable[lunarMonth] + this.mLeapMonth[1];
    }

    public static LunarHelper getInstance(Context context) {
        Resources resources;
        Configuration configuration;
        Locale locale = null;
        // A null anywhere in the context, resources or configuration chain leaves locale null. A
        // null locale reuses the existing instance instead of rebuilding it.
        if (!(context == null || (resources = context.getResources()) == null || (configuration = resources.getConfiguration()) == null)) {
            locale = configuration.locale;
        }
        if (sLunarHelper == null || (locale != null && !locale.equals(sCurrentLocale))) {
            sLunarHelper = new LunarHelper(context, locale);
            sCurrentLocale = locale;
        }
        return sLunarHelper;
    }

    public String[] getFeastStrings(int year, int month, int day) {
        String[] feastStrings = new String[6];
        int[] arr = com.oplus.lunarlib.LunarHelper.sunDateToChineseDate(year, month, day);
        // Adjusting before the festival lookup keeps a leap twelfth month from matching the
        // month-12 check in getTraditionFestival.
        arr[1] = adjustLunarMonth(arr[1], com.oplus.lunarlib.LunarHelper.getChLeapMonth(arr[0]));
        // The lunar festival uses the lunar date; entries 1 to 3 use the Gregorian date as given.
        feastStrings[0] = LunarCalendar.getTraditionFestival(arr[0], arr[1], arr[2]);
        feastStrings[1] = LunarCalendar.getGregorianFestival(month, day);
        feastStrings[2] = LunarCalendar.getSpecialFestival(year, month, day);
        feastStrings[3] = LunarCalendar.getSolarTerm(year, month, day);
        feastStrings[4] = getChineseLunarDayString(arr[2]);
        feastStrings[5] = getChineseLunarMonthString(arr[1]);
        return feastStrings;
    }
}
