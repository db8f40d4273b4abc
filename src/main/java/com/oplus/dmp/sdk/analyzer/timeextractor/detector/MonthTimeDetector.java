/*
 * Finds month expressions such as 3月, 十二月, 03月 or 5个月 and records each as a single-month range in
 * the TimeNerCollection. A month token found whole in CHN_NUM_MAP is used directly. Otherwise each
 * character's value is looked up and the values are joined as decimal digits. Every match is
 * replaced by U+001F in the returned query.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * detect N月 pattern
 *
 */
public class MonthTimeDetector extends AbstractTimeDetector {
    private static final String TAG = MonthTimeDetector.class.getSimpleName();

    /**
     * Alternatives are tried in order, so the two-character forms for 10-12 are tried before the
     * single-character ones. 个? lets 3个月 match the same way as 3月, and a lone 0 or 零 is also
     * accepted.
     */
    private static final String MONTH_REGEX = "((1二)|(十2)|(十二)|(12)|(1一)|(十一)|(十1)|(11)|(十)"
            + "|(10)|([0零])|([0零]?[1-9一二三四五六七八九]))个?月";

    private static final Pattern MONTH_PATTERN = Pattern.compile(MONTH_REGEX);

    @Override
    public String onDetect(String query, TimeNerCollection timeNerCollection) {
        Logger.d(TAG, "entry onDetect");
        Matcher matcher = MONTH_PATTERN.matcher(query);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(matchedStr);
            Logger.d(TAG, "matcher result : " + matchedStr);

            String matchedMonthStr = matcher.group(1);
            StringBuilder monthNum = new StringBuilder();
            // The whole token is looked up first; when it is found, the per-character loop is
            // skipped.
            if (CHN_NUM_MAP.containsKey(matchedMonthStr)) {
                Integer tmpNum = CHN_NUM_MAP.get(matchedMonthStr);
                timeNerInfo.setMonthRange(new Pair<>(tmpNum, tmpNum));
                timeNerCollection.addTimeNerInfo(timeNerInfo);
                continue;
            }
            // like 1月，1二月，八月, 十二月
            for (int i = 0; i < matchedMonthStr.length(); ++i) {
                String tmpStr = matchedMonthStr.substring(i, i + 1);
                if (!CHN_NUM_MAP.containsKey(tmpStr)) {
                    Logger.w(TAG, "now CHN_NUM_MAP do not support matchedMonthStr: " + tmpStr);
                    break;
                }
                monthNum.append(CHN_NUM_MAP.get(tmpStr));
            }
            // The digits are empty only when the first character has no map entry. The match is
            // then skipped but is still replaced in the returned string.
            if (monthNum.length() == 0) {
                Logger.w(TAG, "monthNum string is empty");
                continue;
            }
            Integer matchedMonthNum = Integer.valueOf(monthNum.toString());
            if (matchedMonthNum != null) {
                timeNerInfo.setMonthRange(new Pair<>(matchedMonthNum, matchedMonthNum));
                timeNerCollection.addTimeNerInfo(timeNerInfo);
            }
        }
        // replaceAll rescans the whole query, so every match is replaced, including skipped ones.
        return matcher.replaceAll("\u001f");
    }
}
