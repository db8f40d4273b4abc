/*
 * Finds phrases naming the early, middle or late part of a month, such as 三月初 or 11月下旬, and turns
 * each into a TimeNerInfo with a single-month range and a day range. onDetect scans the query with
 * one regex and looks the month token up in CHN_NUM_MAP, inherited from AbstractTimeDetector. It
 * maps the period character to days 1-10, 10-20 or 20-31 and adds the result to the shared
 * TimeNerCollection. The returned query has every regex match replaced by the U+001F control
 * character.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect N月初/中/末 pattern
 *
 */
public class DayPeriodInMonthTimeDetector extends AbstractTimeDetector {
    private static final String TAG = DayPeriodInMonthTimeDetector.class.getSimpleName();

    private static final int ONE = 1;

    private static final int TEN = 10;

    private static final int TWENTY = 20;

    private static final int THIRTY_ONE = 31;

    /**
     * Group 1 is the month: a two-character form for 10-12, or one digit or Chinese numeral. 月份*
     * allows 月 followed by any number of 份. Group 2 is 上旬, 中旬, 下旬, 初 or 末.
     */
    private static final Pattern DAY_PERIOD_IN_MONTH_PATTERN =
            Pattern.compile("(十[一二]|1[0-2]|[1-9一二三四五六七八九十])月份*([上中下]旬|[初末])");

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = DAY_PERIOD_IN_MONTH_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(matchedStr);
            Logger.d(TAG, "matcher result : " + matchedStr);

            String matchedMonthStr = matcher.group(1);
            // A month token that is not a key of CHN_NUM_MAP skips this match without adding
            // anything, though replaceAll below still blanks it out.
            if (!CHN_NUM_MAP.containsKey(matchedMonthStr)) {
                Logger.w(TAG, "CHN_NUM_MAP exclude : " + matchedMonthStr);
                continue;
            }
            Integer monthNum = CHN_NUM_MAP.get(matchedMonthStr);

            String matchedRange = matcher.group(2);
            if (matchedRange == null) {
                Logger.w(TAG, "matchedRange is null");
                continue;
            }
            // Only the first character decides the case, so 上旬 and 初 reach the switch as
            // single-character keys.
            matchedRange = matchedRange.substring(0, 1);

            // A missing or zero month value skips the match.
            if (monthNum != null && monthNum != 0) {
                timeNerInfo.setMonthRange(new Pair<>(monthNum, monthNum));
            } else {
                continue;
            }
            // Example: 三月下旬 yields month (3, 3) and day (20, 31). Neighbouring periods share their
            // boundary day, so 中 covers 10 to 20.
            switch (matchedRange) {
                case "上":
                case "初":
                    timeNerInfo.setDayRange(new Pair<>(ONE, TEN));
                    break;
                case "中":
                    timeNerInfo.setDayRange(new Pair<>(TEN, TWENTY));
                    break;
                case "下":
                case "末":
                    timeNerInfo.setDayRange(new Pair<>(TWENTY, THIRTY_ONE));
                    break;
                default:
                    Logger.w(TAG, "Regular matching wrong! ,matchedRange : " + matchedRange);
                    continue;
            }
            timeNerCollection.addTimeNerInfo(timeNerInfo);
        }
        // replaceAll resets the matcher and rescans the whole query, so every match is replaced,
        // including those skipped above.
        return matcher.replaceAll("\u001f");
    }
}
