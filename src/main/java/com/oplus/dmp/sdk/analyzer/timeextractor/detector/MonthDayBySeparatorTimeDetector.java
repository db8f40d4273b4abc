/*
 * Finds month-day dates such as 3-15, 03/15, 3.15 or 3月15日 and records each as a range of one
 * month and one day in the TimeNerCollection. One regex joins three alternatives for months with
 * up to 29, 30 and 31 days, so 2-30 or 4-31 finds no match. onDetect gets the month and day from
 * whichever alternative matched, through processMonthGroup and processDayGroup, and parses both
 * before storing them. The returned query has every match replaced by U+001F.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.text.TextUtils;
import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect M-D(M月D日) pattern
 *
 */
public class MonthDayBySeparatorTimeDetector extends AbstractTimeDetector {
    private static final String TAG = MonthDayBySeparatorTimeDetector.class.getSimpleName();

    /**
     * Months with 31 days are listed with and without a leading zero. The separator is -, ., / or
     * 月, with optional spaces around it. The day is 1-31 and allows leading zeros such as 05. Any
     * number of 日 or 号 may follow.
     */
    private static final String MONTH_31_DAY =
            "((01|03|05|07|08|10|12|1|3|5|7|8)\\s*[-./月]\\s*([1-2]\\d|3[0-1]|0*[1-9])\\s*[日号]*)";

    private static final String MONTH_30_DAY =
            "((04|06|09|11|4|6|9)\\s*[-./月]\\s*([1-2]\\d|30|0*[1-9])\\s*[日号]*)";

    /**
     * February accepts days up to 29 in every year: 1\d and 2[0-9] cover 10 to 29, and 0*[1-9]
     * covers 1 to 9.
     */
    private static final String MONTH_29_DAY =
            "((02|2)\\s*[-./月]\\s*(1\\d|2[0-9]|0*[1-9])\\s*[日号]*)";

    /**
     * Group numbers follow REGEX. Group 1 wraps the whole date. Each alternative then adds three
     * groups (whole, month, day), so February uses 3 and 4, 30-day months use 6 and 7, and 31-day
     * months use 9 and 10.
     */
    private static final int THREE_GROUP_NO = 3;

    private static final int FOUR_GROUP_NO = 4;

    private static final int SIX_GROUP_NO = 6;

    private static final int SEVEN_GROUP_NO = 7;

    private static final int NINE_GROUP_NO = 9;

    private static final int TEN_GROUP_NO = 10;

    /**
     * The lookarounds stop a match from starting or ending inside a longer digit run, so 13-5 is
     * not read as 3-5 and 3-150 is not read as 3-15.
     */
    private static final String REGEX = "(?<!\\d)(" + MONTH_29_DAY + "|" + MONTH_30_DAY + "|"
            + MONTH_31_DAY + ")(?!\\d)";

    private static final Pattern MONTH_DAY_BY_SEPARATOR_PATTERN = Pattern.compile(REGEX);

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = MONTH_DAY_BY_SEPARATOR_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedMonthDayStr = query.substring(matcher.start(), matcher.end());
            Logger.d(TAG, "matcher result : " + matchedMonthDayStr);

            // Find month
            String matchedMonth = processMonthGroup(matcher);
            // Skip when month str is empty
            if (TextUtils.isEmpty(matchedMonth)) {
                continue;
            }

            // Find day
            String matchedDay = processDayGroup(matcher);
            // Skip when day str is empty
            if (TextUtils.isEmpty(matchedDay)) {
                continue;
            }

            // Leading zeros parse away, so 03/05 gives month 3 and day 5. A NumberFormatException
            // is logged and only that match is skipped.
            try {
                int month = Integer.parseInt(matchedMonth);
                int day = Integer.parseInt(matchedDay);
                TimeNerInfo timeNerInfo = new TimeNerInfo(matchedMonthDayStr);
                timeNerInfo.setMonthRange(new Pair<>(month, month));
                timeNerInfo.setDayRange(new Pair<>(day, day));
                timeNerCollection.addTimeNerInfo(timeNerInfo);
            } catch (NumberFormatException e) {
                Logger.w(TAG, "parse day or month from regex result failed ", e);
            }
        }
        // replaceAll rescans the query, so matches skipped above are replaced as well.
        return matcher.replaceAll("\u001f");
    }

    /**
     * Returns the month of whichever alternative matched (groups 3, 6 or 9).
     *
     * @param matcher     matcher
     * @return month string
     */
    private String processMonthGroup(Matcher matcher) {
        String group3 = matcher.group(THREE_GROUP_NO);
        String group6 = matcher.group(SIX_GROUP_NO);
        String group9 = matcher.group(NINE_GROUP_NO);
        // Only one alternative takes part in a match, so the groups of the others are null, and
        // TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(group3)) {
            return group3;
        } else if (!TextUtils.isEmpty(group6)) {
            return group6;
        } else {
            return group9;
        }
    }

    /**
     * Returns the day of whichever alternative matched (groups 4, 7 or 10).
     *
     * @param matcher     matcher
     * @return day string
     */
    private String processDayGroup(Matcher matcher) {
        String group4 = matcher.group(FOUR_GROUP_NO);
        String group7 = matcher.group(SEVEN_GROUP_NO);
        String group10 = matcher.group(TEN_GROUP_NO);
        // Uses the same selection as processMonthGroup, applied to the day groups of the three
        // alternatives.
        if (!TextUtils.isEmpty(group4)) {
            return group4;
        } else if (!TextUtils.isEmpty(group7)) {
            return group7;
        } else {
            return group10;
        }
    }
}
