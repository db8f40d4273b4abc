/*
 * Finds N月前 phrases, with N from 1 to 12 given as a digit or Chinese numeral, and records each as
 * a month range from 1 to N in the TimeNerCollection. Matches whose number is not a key of
 * CHN_NUM_MAP are skipped. Every match is replaced by U+001F in the returned query.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect N月前 pattern
 *
 */
public class MonthAgoTimeDetector extends AbstractTimeDetector {
    private static final String TAG = MonthAgoTimeDetector.class.getSimpleName();

    /**
     * Group 1 allows 十一, 十二, 10-12 or a single digit or numeral from 1 to 十.
     */
    private static final Pattern MONTH_AGO_PATTERN = Pattern.compile("(十[一二]|1[0-2]|[1-9一二三四五六七八九十])月前");

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = MONTH_AGO_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(matchedStr);
            Logger.d(TAG, "matcher result : " + matchedStr);

            String matchedMonth = matcher.group(1);
            if (!CHN_NUM_MAP.containsKey(matchedMonth)) {
                Logger.w(TAG, "wrong regex pattern in processPastedMonthPattern! "
                        + "just skip and return original query");
                continue;
            }
            int matchedMonthNum = CHN_NUM_MAP.get(matchedMonth);
            // The range uses absolute month numbers, not a count back from now: 三月前 gives (1, 3).
            timeNerInfo.setMonthRange(new Pair<>(1, matchedMonthNum));
            timeNerCollection.addTimeNerInfo(timeNerInfo);
        }
        // Skipped matches are replaced too, because replaceAll rescans the whole query.
        return matcher.replaceAll("\u001f");
    }
}
