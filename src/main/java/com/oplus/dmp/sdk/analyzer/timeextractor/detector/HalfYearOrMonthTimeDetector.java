/*
 * Finds 上半 or 下半 followed by 年, 月 or 个月. A year half is recorded as a month range and a month half
 * as a day range. Each match is classified by its last character (年 or not) and by its first two
 * characters (下半 or not), then added to the TimeNerCollection. Matched text is replaced by U+001F
 * in the returned query.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect 上半月/年 or 下半月/年 pattern
 *
 */
public class HalfYearOrMonthTimeDetector extends AbstractTimeDetector {
    private static final String TAG = HalfYearOrMonthTimeDetector.class.getSimpleName();

    /**
     * 个? lets 上半月 and 上半个月 both match. Every match starts with 上半 or 下半 and ends with 月 or 年.
     */
    private static final Pattern HALF_YEAR_OR_MONTH_PATTERN =
            Pattern.compile("[上下]半(个?月|年)");

    private static final int SEVEN = 7;

    private static final int SIX = 6;

    private static final int FIFTEEN = 15;

    private static final int ONE = 1;

    private static final int TWELVE = 12;

    private static final int THIRTY_ONE = 31;

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = HALF_YEAR_OR_MONTH_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(matchedStr);

            int end = matcher.end();
            int start = matcher.start();

            if (end < 1) {
                Logger.w(TAG, "end less than 1");
                continue;
            }
            Logger.d(TAG, "matcher result : " + matchedStr + ",start :" + start + ",end:" + end);
            // The last character of the match separates the year form from the month form.
            String lastWord = query.substring(end - 1, end);
            if (lastWord.equals("年")) {
                // The pattern fixes the first two characters to 上半 or 下半, so anything other than
                // 下半 is the first half.
                String firstTwoWords = query.substring(start, start + 2);
                if (firstTwoWords.equals("下半")) {
                    // 下半年 gives months 7 to 12 and 上半年 gives months 1 to 6. No day range is set.
                    timeNerInfo.setMonthRange(new Pair<>(SEVEN, TWELVE));
                } else {
                    timeNerInfo.setMonthRange(new Pair<>(ONE, SIX));
                }
            } else {
                String firstTwoWords = query.substring(start, start + 2);
                if (firstTwoWords.equals("下半")) {
                    // The month halves share day 15: 上半月 is days 1 to 15 and 下半月 is days 15 to 31.
                    // No month range is set.
                    timeNerInfo.setDayRange(new Pair<>(FIFTEEN, THIRTY_ONE));
                } else {
                    timeNerInfo.setDayRange(new Pair<>(ONE, FIFTEEN));
                }
            }
            timeNerCollection.addTimeNerInfo(timeNerInfo);
        }
        return matcher.replaceAll("\u001f");
    }
}
