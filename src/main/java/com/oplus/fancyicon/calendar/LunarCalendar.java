/*
 * Looks up festival, solar-term and lunar-day names from string-array resources. It builds a date
 * key, finds the first entry that contains it, and strips the key to leave the name. init must run
 * first, because it fills the static arrays that every lookup reads and they are null until then.
 * Solar terms are computed per year by SolarTermUtils on first request and cached in SOLAR_TERMS,
 * while weekday-based festivals are recomputed on each call. Each festival or term lookup returns
 * an empty string when nothing matches.
 */
package com.oplus.fancyicon.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.oplus.fancyicon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class LunarCalendar {
    private static final int NUM_4 = 4;
    private static final String TAG = "LunarCalendar";
    private static final Map<Integer, String[]> SOLAR_TERMS = new HashMap();
    private static String[] DAY_STR;
    private static String[] MONTH_STR;
    private static String[] SOLAR_CALENDAR;
    private static String[] SPECIAL_FESTIVAL_STR;
    private static String[] TRADITION_FESTIVAL_STR;

    private static void addFestival(ArrayList<String> arrayList, String item) {
        if (!TextUtils.isEmpty(item)) {
            arrayList.add(item);
        }
    }

    /**
     * Writes item into temp at position only when position is inside the array and item is
     * non-empty; otherwise temp is left unchanged and nothing signals the skipped write.
     */
    private static void addItem(String[] temp, int position, String item) {
        if (position >= temp.length) {
            return;
        }
        if (!TextUtils.isEmpty(item)) {
            temp[position] = item;
        }
    }

    /**
     * Matches on month and day only, so a Gregorian festival entry applies in every year.
     */
    public static String getGregorianFestival(int solarMonth, int solarDay) {
        String ymdString = LunarUtils.getMDString(solarMonth, solarDay);
        for (String symbol : SOLAR_CALENDAR) {
            if (symbol.contains(ymdString)) {
                return symbol.replace(ymdString, "");
            }
        }
        return "";
    }

    /**
     * day is 1-based: lunar day 1 reads DAY_STR[0], and a value outside 1..DAY_STR.length throws.
     */
    public static String getLunarDay(int day) {
        return DAY_STR[day - 1];
    }

    public static String getSolarTerm(int solarYear, int solarMonth, int solarDay) {
        // Solar-term dates move from year to year, so each year's table is computed once on first
        // request and then served from SOLAR_TERMS.
        if (!SOLAR_TERMS.containsKey(Integer.valueOf(solarYear))) {
            SOLAR_TERMS.put(Integer.valueOf(solarYear), SolarTermUtils.getSolarTerms(solarYear));
        }
        String[] solarTerms = SOLAR_TERMS.get(Integer.valueOf(solarYear));
        String ymdString = LunarUtils.dateToYMDString(solarYear, solarMonth, solarDay);
        for (String symbol : solarTerms) {
            if (symbol.contains(ymdString)) {
                return symbol.replace(ymdString, "");
            }
        }
        return "";
    }

    public static String getSpecialFestival(int y, int m, int d) {
        String[] specialFestivals = getSpecialFestivals(y);
        // Unlike the Gregorian lookup, this key carries the year, because the dates built by
        // getSpecialFestivals change with the year.
        String ymdString = y + LunarUtils.getMDString(m, d);
        for (String symbol : specialFestivals) {
            if (symbol.contains(ymdString)) {
                return symbol.replace(ymdString, "");
            }
        }
        return "";
    }

    // Weekday-based festivals: second Sunday of May, third Sunday of June, fourth Thursday of November.
    private static String[] getSpecialFestivals(int y) {
        String[] strArr = new String[3];
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based (4 is May), and field 7 is DAY_OF_WEEK, Sunday 1 to Saturday
        // 7. If May 1 is a Sunday, the second Sunday is 9 - 1 = 8; if it is a Wednesday (4), it is
        // 16 - 4 = 12.
        calendar.set(y, 4, 1);
        int firstDayW = calendar.get(7);
        boolean isFirstSunday = 8 - firstDayW == 7;
        strArr[0] = LunarUtils.dateToYMDString(y, 5, isFirstSunday ? 9 - firstDayW : 16 - firstDayW) + SPECIAL_FESTIVAL_STR[0];
        // If June 1 is a Sunday, the third Sunday is 16 - 1 = 15; if it is a Saturday (7), it is
        // 23 - 7 = 16.
        calendar.set(y, 5, 1);
        int firstDayW2 = calendar.get(7);
        boolean isFirstSunday2 = 8 - firstDayW2 == 7;
        strArr[1] = LunarUtils.dateToYMDString(y, 6, isFirstSunday2 ? 16 - firstDayW2 : 23 - firstDayW2) + SPECIAL_FESTIVAL_STR[1];
        calendar.set(y, 10, 1);
        int nov1W = calendar.get(7);
        // Thursday is 5. When November 1 falls on a Friday or Saturday (8 - w <= 2), the first
        // Thursday is in the following week, so Friday (6) gives 34 - 6 = 28; a Thursday start
        // gives 27 - 5 = 22.
        strArr[2] = LunarUtils.dateToYMDString(y, 11, 8 - nov1W <= 2 ? 34 - nov1W : 27 - nov1W) + SPECIAL_FESTIVAL_STR[2];
        return strArr;
    }

    public static String getTraditionFestival(int y, int m, int d) {
        // The last day of the twelfth lunar month is the first entry.
        if (m == 12 && d == LunarUtils.daysInLunarMonth(y, m)) {
            // This entry is returned whole, with no date key stripped. LunarHelper passes months
            // already adjusted for leap months, so a leap twelfth month (24) never reaches this
            // branch.
            return TRADITION_FESTIVAL_STR[0];
        }
        String ymdString = LunarUtils.getMDString(m, d);
        for (String symbol : TRADITION_FESTIVAL_STR) {
            if (symbol.contains(ymdString)) {
                return symbol.replace(ymdString, "");
            }
        }
        return "";
    }

    /**
     * Calling this again reloads every array from the current resources, which LunarHelper does
     * each time it builds a new instance.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        SolarTermUtils.init(context);
        MONTH_STR = resources.getStringArray(R.array.lunar_first_of_month);
        TRADITION_FESTIVAL_STR = resources.getStringArray(R.array.tradition_festival);
        DAY_STR = resources.getStringArray(R.array.chinese_day_number);
        SPECIAL_FESTIVAL_STR = resources.getStringArray(R.array.special_festivals);
        SOLAR_CALENDAR = resources.getStringArray(R.array.solar_festival);
    }
}
