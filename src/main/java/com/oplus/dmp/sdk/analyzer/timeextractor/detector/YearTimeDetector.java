/*
 * Finds year expressions and records each as a TimeNerInfo with a single-year range, returning the
 * text with every match replaced by U+001F. The relative words 今年, 去年 and 前年 resolve against the
 * current calendar year. Numeral years are converted character by character through CHN_NUM_MAP,
 * and a two-character result is given a century chosen so the year is not later than the current
 * one.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.text.TextUtils;
import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.StringUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Year time detector.
 */
public class YearTimeDetector extends AbstractTimeDetector {
    private static final String TAG = YearTimeDetector.class.getSimpleName();
    private static final String NUMBER_STR = "[0-9零一二两三四五六七八九十]";
    /**
     * The alternatives are four numerals followed by any number of 年 (group 1), one to three
     * numerals ending in 年 (group 2), or a relative year word with no group.
     */
    private static final String REGEX = "(" + NUMBER_STR + "{4})年*|(" + NUMBER_STR + "{1,3})年|[去前今]年";
    private static final Pattern YEAR_PATTERN = Pattern.compile(REGEX);
    /**
     * Used when the whole text is numeric; it matches only text of exactly four ASCII digits and
     * fills group 1.
     */
    private static final Pattern YEAR_PATTERN_FULL_NUMBER = Pattern.compile("^(\\d{4})$");
    private static final int HUNDRED = 100;

    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Logger.d(TAG, "entry onDetect");
        Matcher m;
        if (StringUtils.isNumeric(context)) {
            m = YEAR_PATTERN_FULL_NUMBER.matcher(context);
        } else {
            m = YEAR_PATTERN.matcher(context);
        }

        // Read once, so every match in a call resolves against the same current year.
        Calendar curCalendar = Calendar.getInstance();
        while (m.find()) {
            final String raw = m.group();
            Logger.d(TAG, "matcher result : " + raw);
            TimeNerInfo timeNerInfo = new TimeNerInfo(raw);
            int retYear = curCalendar.get(Calendar.YEAR);
            switch (raw) {
                case "今年":
                    break;
                case "去年":
                    retYear = retYear - 1;
                    break;
                case "前年":
                    retYear = retYear - 2;
                    break;
                default:
                    retYear = getYearNumber(m, retYear);
                    // A result of -1 means there was no usable number: the match is skipped but is
                    // still masked by the replaceAll below.
                    if (-1 == retYear) {
                        continue;
                    }
                    break;
            }

            timeNerInfo.setYearRange(new Pair<>(retYear, retYear));

            detectMap.addTimeNerInfo(timeNerInfo);
        }

        return m.replaceAll("\u001f");
    }

    private int getYearNumber(Matcher matcher, int retYear) {
        StringBuilder yearBuilder = new StringBuilder();
        String yearNum = matcher.group(1);
        if (TextUtils.isEmpty(yearNum)) {
            yearNum = matcher.group(2);
        }
        // Both groups being empty means the match has no numeral to convert.
        if (TextUtils.isEmpty(yearNum)) {
            return -1;
        }
        for (int i = 0; i < yearNum.length(); i++) {
            String subNum = yearNum.substring(i, i + 1);
            Map<String, Integer> chnNumMap = AbstractTimeDetector.CHN_NUM_MAP;
            // Conversion stops at the first character missing from the map and keeps only the
            // digits built so far.
            if (!chnNumMap.containsKey(subNum)) {
                Logger.w(TAG, "CHN_NUM_MAP exclude : " + subNum);
                break;
            }
            yearBuilder.append(chnNumMap.get(subNum));
        }
        if (yearBuilder.length() == 0) {
            Logger.w(TAG, "yearNum string is empty");
            return -1;
        }
        int last = Integer.parseInt(yearBuilder.toString());
        // Only a two-character result gets a century prefix; other lengths are returned as built.
        if (yearBuilder.length() == 2) {
            dealYear(retYear, yearBuilder, last, HUNDRED);
        }
        retYear = Integer.parseInt(yearBuilder.toString());
        return retYear;
    }

    private void dealYear(int retYear, StringBuilder yearBuilder, int last, int splitNumber) {
        // Picks the century so the year is not after the current one: in 2025, 30 gives 1930
        // because 25 < 30, while 23 gives 2023.
        if (retYear % splitNumber < last) {
            yearBuilder.insert(0, retYear / splitNumber - 1);
        } else {
            yearBuilder.insert(0, retYear / splitNumber);
        }
    }

}
