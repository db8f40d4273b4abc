/*
 * Base of the time detectors, sharing a table that turns a numeral token into its value.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds one kind of time expression in a query, adds what it finds to the collection and returns
 * the query with the matches replaced.
 */
public abstract class AbstractTimeDetector {
    /**
     * Digits, Chinese numerals and the mixed forms of eleven and twelve, to their numbers.
     */
    public static final Map<String, Integer> CHN_NUM_MAP = new HashMap<>();

    static {
        String chinese = "零一二三四五六七八九";
        // Position i in the numeral string holds the numeral for i, so index 7 maps its character
        // to 7, alongside the digit string "7".
        for (int i = 0; i < 10; i++) {
            CHN_NUM_MAP.put(String.valueOf(i), i);
            CHN_NUM_MAP.put(chinese.substring(i, i + 1), i);
        }
        CHN_NUM_MAP.put("两", 2);
        CHN_NUM_MAP.put("十", 10);
        // Only these whole keys are known: a two-character token such as 十三 gives null on lookup.
        for (String eleven : new String[]{"十一", "十1", "1一"}) {
            CHN_NUM_MAP.put(eleven, 11);
        }
        for (String twelve : new String[]{"十二", "十2", "1二"}) {
            CHN_NUM_MAP.put(twelve, 12);
        }
    }

    public abstract String onDetect(String query, TimeNerCollection timeNerCollection);
}
