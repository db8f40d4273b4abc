/*
 * Finds relative spans like 三个月前, 半年之内 or 2年前 and converts each into a calendar range stored in
 * the TimeNerCollection. The number (or 半) and the unit set a point moved back from the current
 * time. With 前, that point ends a range that starts at a fixed early instant; with 内, it starts a
 * range that ends now. Every match is replaced by U+001F in the returned query.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect N个月/年之前 or N个月/年之内 pattern
 *
 */
public class MonthOrYearAgoTimeDetector extends AbstractTimeDetector {
    private static final String TAG = MonthOrYearAgoTimeDetector.class.getSimpleName();

    private static final Pattern MONTH_OR_YEAR_AGO_PATTERN =
            Pattern.compile("(十[一二]|1[0-2]|[1-9半一二三四五六七八九十])(个月|年)之?[前内]");

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = MONTH_OR_YEAR_AGO_PATTERN.matcher(query);
        while (matcher.find()) {
            boolean isHalf = false;
            int num = 0;
            String numString = matcher.group(1);
            String timeUnitString = matcher.group(2);
            Logger.d(TAG, "numString : " + numString + ",timeUnitString: " + timeUnitString);
            if (timeUnitString == null || numString == null) {
                Logger.w(TAG, "wrong regex pattern in processMonthOrYearFromNowPattern! "
                        + "just skip and return original str");
                continue;
            }
            // With 半, num stays 0 and isHalf is set, so the offset comes only from the half step
            // below.
            if (numString.equals("半")) {
                isHalf = true;
            } else if (CHN_NUM_MAP.containsKey(numString)) {
                num = CHN_NUM_MAP.get(numString);
            } else {
                Logger.w(TAG, "wrong regex pattern in processMonthOrYearFromNowPattern! "
                        + "just skip and return original str");
                continue;
            }
            int timeUnitStrLen = timeUnitString.length();
            if (timeUnitStrLen < 1) {
                Logger.w(TAG, "timeUnitStrLen less than 1");
                continue;
            }
            // Taking the last character reduces 个月 to 月 and leaves 年 unchanged.
            String timeUnit = timeUnitString.substring(timeUnitStrLen - 1);
            boolean isYear = "年".equals(timeUnit);

            int end = matcher.end();
            if (end < 1) {
                Logger.w(TAG, "end less than 1");
                continue;
            }
            String lastWord = query.substring(end - 1, end);
            // The pattern ends every match with 前 or 内, so anything but 前 means "within".
            boolean isAgo = "前".equals(lastWord);

            // Examples: 三个月前 moves now back 3 months, 半个月内 moves it back 0 months and then 15
            // days, and 半年前 moves it back 6 months. Calendar.add carries across month and year
            // borders.
            Calendar start = Calendar.getInstance();
            if (isYear) {
                start.add(Calendar.YEAR, -num);
                if (isHalf) {
                    start.add(Calendar.MONTH, -6);
                }
            } else {
                start.add(Calendar.MONTH, -num);
                if (isHalf) {
                    start.add(Calendar.DAY_OF_MONTH, -15);
                }
            }

            String subString = matcher.group(0);
            Logger.d(TAG, "matcher result : " + subString);
            if (isAgo) {
                // open-ended range from a far-past lower bound up to the computed time
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(-62164708663822L);
                timeNerCollection.addTimeNerInfo(subString, startCal, start);
            } else {
                // The range runs from the computed point up to the current time, which a second
                // getInstance call reads again.
                timeNerCollection.addTimeNerInfo(subString, start, Calendar.getInstance());
            }
        }
        return matcher.replaceAll("\u001f");
    }
}
