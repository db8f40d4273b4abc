/*
 * Finds full dates written as a four-digit year, a month and a day joined by -, . or /, or by 年
 * and 月 with an optional 日 or 号. Each is recorded as a TimeNerInfo with single-value year, month
 * and day ranges, and the text is returned with every match replaced by U+001F. The regex ties the
 * day limit to the month, so impossible dates such as 2/30 are never matched.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>YearMonthDayBySeparatorTimeDetector</b> to extract year / month / day expression list with
 * separator ('-' or '/' or '.')
 *
 */
public class YearMonthDayBySeparatorTimeDetector extends AbstractTimeDetector {
    private static final String TAG = YearMonthDayBySeparatorTimeDetector.class.getSimpleName();
    private static final int THREE = 3;
    /**
     * Year month day with separator regular expression
     */
    private static final String WHEN_2_MONTH_REGEX = "2\\s*[-./月]\\s*0*([1-2]\\d|[1-9])\\s*[日号]?";
    /**
     * Months with 30 days accept days 1 to 30, after optional whitespace and leading zeros.
     */
    private static final String WHEN_30_DAY_REGEX = "(4|6|9|11)\\s*[-./月]\\s*0*([1-2]\\d|30|[1-9])\\s*[日号]?";
    /**
     * Months with 31 days accept days 1 to 31, and February (above) accepts days 1 to 29 in any
     * year.
     */
    private static final String WHEN_31_DAY_REGEX = "(1|3|5|7|8|10|12)\\s*[-./月]\\s*0*([1-2]\\d|3[0-1]|[1-9])\\s*[日号]?";
    private static final String DAY_REG = WHEN_31_DAY_REGEX + "|" + WHEN_30_DAY_REGEX + "|" + WHEN_2_MONTH_REGEX;
    /**
     * The lookbehind and lookahead stop a match from starting or ending inside a longer digit run,
     * so 12023-1-5 is not read as 2023-1-5.
     */
    private static final String REGEX = "(?<!\\d)\\d{4}\\s*[-./年]\\s*0*(" + DAY_REG + ")(?!\\d)";
    private static final Pattern YEAR_MONTH_DAY_BY_SEPARATOR_PATTERN = Pattern.compile(REGEX);

    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Logger.d(TAG, "entry onDetect");

        Matcher m = YEAR_MONTH_DAY_BY_SEPARATOR_PATTERN.matcher(context);

        while (m.find()) {
            String raw = context.substring(m.start(), m.end());
            Logger.d(TAG, "matcher result : " + raw);

            // Splitting on non-digit runs yields the three numbers: 2023年05月07日 gives 2023, 05 and
            // 07, because split drops the trailing empty piece after 日.
            String[] yearMonthDayArrays = raw.split("\\D+");

            if (yearMonthDayArrays.length == THREE) {
                try {
                    int year = Integer.parseInt(yearMonthDayArrays[0]);
                    // parseInt ignores leading zeros, so 05 becomes month 5.
                    int month = Integer.parseInt(yearMonthDayArrays[1]);
                    int day = Integer.parseInt(yearMonthDayArrays[2]);
                    TimeNerInfo timeInfo = new TimeNerInfo(raw);

                    timeInfo.setYearRange(new Pair<>(year, year));
                    timeInfo.setMonthRange(new Pair<>(month, month));
                    timeInfo.setDayRange(new Pair<>(day, day));
                    detectMap.addTimeNerInfo(timeInfo);
                } catch (NumberFormatException e) {
                    Logger.w(TAG, "Parse yearMonthDayWithSeparatorPattern to Integer failed,e: ", e);
                }
            }
        }

        return m.replaceAll("\u001f");
    }

}
