/*
 * Holds the pattern and hour table for seven Chinese words naming parts of the day, such as 上午 or
 * 凌晨, as package-visible static members. hourRegex matches any of the seven words. timeMap gives
 * each word its hour range; for example, 下午 maps to 13 through 18.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

/**
 * detect hour info
 *
 */
public final class HourTimeDetectorKt {
    private static final String TAG = "HourTimeDetector";

    private static final String MATCH_HOUR_PATTERN = "早上|上午|中午|下午|晚上|夜里|凌晨";

    static final Regex hourRegex = new Regex(MATCH_HOUR_PATTERN);

    /**
     * Adjacent ranges share end points and together cover hours 0 to 24 without gaps.
     */
    static final Map<String, android.util.Pair<Integer, Integer>> timeMap = MapsKt.mapOf(
            new Pair<>("早上", new android.util.Pair<>(6, 9)),
            new Pair<>("上午", new android.util.Pair<>(9, 12)),
            new Pair<>("中午", new android.util.Pair<>(12, 13)),
            new Pair<>("下午", new android.util.Pair<>(13, 18)),
            new Pair<>("晚上", new android.util.Pair<>(18, 21)),
            new Pair<>("夜里", new android.util.Pair<>(21, 24)),
            new Pair<>("凌晨", new android.util.Pair<>(0, 6))
    );
}
