/*
 * Finds day expressions written as a number followed by 日, in Arabic digits or Chinese numerals,
 * and records each as a single-day range in the TimeNerCollection. The day's digits are built
 * character by character from CHN_NUM_MAP, with special handling for 十, and then parsed as an
 * integer. The returned string has every match replaced by the U+001F character.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect N日 pattern
 *
 */
public class DayTimeDetector extends AbstractTimeDetector {
    private static final String TAG = DayTimeDetector.class.getSimpleName();

    /**
     * The number part is a greedy run of digits and Chinese numerals, so all of 二十五 is captured as
     * group 1.
     */
    private static final Pattern DAY_PATTERN = Pattern.compile("([0-9零一二三四五六七八九十]+)[日]");

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = DAY_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(matchedStr);
            Logger.d(TAG, "matcher result : " + matchedStr);

            String matchedDay = matcher.group(1);
            StringBuilder dayNum = new StringBuilder();
            // Each character is mapped on its own and the results concatenated, e.g. "二三日" gives
            // "2"+"3" = 23; 十 supplies a leading "1" and/or a trailing "0" as its position needs;
            // the first unmapped character stops the loop and keeps the digits so far.
            for (int i = 0; i < matchedDay.length(); ++i) {
                String tmpStr = matchedDay.substring(i, i + 1);
                // Traces: in 十五 the leading 十 adds "1" and, because 五 follows, no "0", giving 15.
                // In 二十 it adds only "0" after "2", giving 20. A lone 十 gives "1" then "0", which
                // is 10.
                if ("十".equals(tmpStr)) {
                    if (dayNum.length() == 0) {
                        dayNum.append("1");
                    }
                    if (i + 1 == matchedDay.length()
                            || !CHN_NUM_MAP.containsKey(matchedDay.substring(i + 1, i + 2))) {
                        dayNum.append("0");
                    }
                    continue;
                }
                if (!CHN_NUM_MAP.containsKey(tmpStr)) {
                    Logger.w(TAG, "CHN_NUM_MAP exclude : " + tmpStr);
                    break;
                }
                dayNum.append(CHN_NUM_MAP.get(tmpStr));
            }
            // The string is empty only when the first character is neither 十 nor a map key. The
            // match is then skipped but is still replaced in the returned string.
            if (dayNum.length() == 0) {
                Logger.w(TAG, "dayNum string is empty");
                continue;
            }
            Integer matchedDayNum = Integer.valueOf(dayNum.toString());
            if (matchedDayNum != null) {
                timeNerInfo.setDayRange(new Pair<>(matchedDayNum, matchedDayNum));
                timeNerCollection.addTimeNerInfo(timeNerInfo);
            }
        }
        // replaceAll rescans from the start, so skipped matches are replaced as well.
        return matcher.replaceAll("\u001f");
    }
}
