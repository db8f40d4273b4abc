/*
 * Finds season words (春, 夏, 秋, 冬) and records each as a TimeNerInfo whose month range covers that
 * season's three months. It returns the text with every match replaced by U+001F. A one-character
 * input is matched as a bare season character. Longer text only matches a season character
 * followed by 天 or 季, so 春节 inside a sentence is not taken as spring.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SeasonDetector
 *
 */
public class SeasonDetector extends AbstractTimeDetector {
    private static final String TAG = SeasonDetector.class.getSimpleName();
    /**
     * Group 1 holds the season character that selects the month range below.
     */
    private static final Pattern TWO_WORD_SEASON_PATTERN = Pattern.compile("([春夏秋冬])[天季]");
    private static final Pattern ONE_WORD_SEASON_PATTERN = Pattern.compile("([春夏秋冬])");
    private static final int SPRING_START_MONTH = 3;
    private static final int SPRING_END_MONTH = 5;
    private static final int SUMMER_START_MONTH = 6;
    private static final int SUMMER_END_MONTH = 8;
    private static final int AUTUMN_START_MONTH = 9;
    private static final int AUTUMN_END_MONTH = 11;
    /**
     * Winter wraps the year end, so its range starts at 12 and ends at 2, with start greater than
     * end.
     */
    private static final int WINTER_START_MONTH = 12;
    private static final int WINTER_END_MONTH = 2;

    /**
     * Matching season expressions in context
     *
     * @param context Input text
     * @param detectMap Detected time information list
     * @return Text with the season expressions masked
     */
    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Logger.d(TAG, "entry onDetect");
        // Null or empty input is returned unchanged and nothing is recorded.
        if (context == null || context.isEmpty()) {
            return context;
        }
        Matcher matcher;
        // Only a whole input of one character may be a bare season, so a query of just 秋 is
        // matched, while 秋 inside a longer phrase needs the 天 or 季 suffix.
        if (context.length() == 1) {
            matcher = ONE_WORD_SEASON_PATTERN.matcher(context);
        }else {
            matcher = TWO_WORD_SEASON_PATTERN.matcher(context);
        }

        while (matcher.find()) {
            final String raw = matcher.group();
            TimeNerInfo timeInfo = new TimeNerInfo(raw);
            Logger.d(TAG, "matcher result : " + raw);

            String matchedDayStr = matcher.group(1);
            if (matchedDayStr ==  null || matchedDayStr.trim().isEmpty()) {
                Logger.w(TAG, "now do not support matchedDayStr: " + matchedDayStr);
                continue;
            }

            // Spring covers months 3 to 5; each branch sets only the month range and leaves the
            // year unset.
            if (matchedDayStr.equals("春")) {
                timeInfo.setMonthRange(new Pair<>(SPRING_START_MONTH,SPRING_END_MONTH));
            }  else if (matchedDayStr.equals("夏")) {
                timeInfo.setMonthRange(new Pair<>(SUMMER_START_MONTH,SUMMER_END_MONTH));
            } else if (matchedDayStr.equals("秋")) {
                timeInfo.setMonthRange(new Pair<>(AUTUMN_START_MONTH,AUTUMN_END_MONTH));
            } else if (matchedDayStr.equals("冬")) {
                timeInfo.setMonthRange(new Pair<>(WINTER_START_MONTH,WINTER_END_MONTH));
            } else {
                Logger.w(TAG, "now do not support matchedDayStr: " + matchedDayStr);
                continue;
            }

            detectMap.addTimeNerInfo(timeInfo);
        }

        // The same pattern that found the matches masks them, so a one-character season input
        // becomes a single U+001F.
        return matcher.replaceAll("\u001f");
    }
}
