/*
 * Finds quarter expressions such as 第二季度 or 3季度 and records each as a TimeNerInfo whose month
 * range spans that quarter's three months. It returns the text with every match replaced by the
 * U+001F unit separator. The quarter number is read back by its position just before the
 * two-character 季度 suffix, and no year is set.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Quarter level time detector
 */
public class QuarterTimeDetector extends AbstractTimeDetector {
    private static final String TAG = QuarterTimeDetector.class.getSimpleName();
    /**
     * Matches an optional 第, then one quarter number written as a Chinese or Arabic numeral, then
     * 季度, so the shortest match is three characters.
     */
    private static final Pattern QUARTER_PATTERN = Pattern.compile("第?[一二三四1234]季度");
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int SEVEN = 7;
    private static final int NINE = 9;
    private static final int TEN = 10;
    private static final int TWELVE = 12;
    private static final int SEX = 6;

    /**
     * Matching quarter format context
     *
     * @param context Input text
     * @param detectMap Detected time information list
     * @return Text with the quarter expressions masked
     */
    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Logger.d(TAG, "entry onDetect");
        Matcher m = QUARTER_PATTERN.matcher(context);
        while (m.find()) {
            final String raw = m.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(raw);
            Logger.d(TAG, "matcher result : " + raw);
            int end = m.end();
            // The quarter number sits three characters before the match end, so the substring
            // below needs an end of at least 3.
            if (end < THREE) {
                Logger.w(TAG, "end less than 3");
                continue;
            }
            // Takes the single character just before 季度: for 第二季度 at the start of the text, end is
            // 4 and substring(1, 2) is 二.
            String matchedMonth = context.substring(end - THREE, end - TWO);
            switch (matchedMonth) {
                case "1":
                case "一":
                    // Month ranges are 1-based and inclusive: quarter 1 is January to March, and
                    // quarter 4 is October to December.
                    timeNerInfo.setMonthRange(new Pair<>(1, THREE));
                    break;
                case "2":
                case "二":
                    timeNerInfo.setMonthRange(new Pair<>(FOUR, SEX));
                    break;
                case "3":
                case "三":
                    timeNerInfo.setMonthRange(new Pair<>(SEVEN, NINE));
                    break;
                case "4":
                case "四":
                    timeNerInfo.setMonthRange(new Pair<>(TEN, TWELVE));
                    break;
                default:
                    Logger.w(TAG, "Regular matching wrong!");
                    continue;
            }

            detectMap.addTimeNerInfo(timeNerInfo);
        }

        // replaceAll resets the matcher and masks every match, including any that were skipped
        // above.
        return m.replaceAll("\u001f");
    }

}
