package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>RecentMonthTimeDetector</b> to extract relative time expression with keyword about month eg: this
 * month, previous month or next month
 */
public class RecentMonthTimeDetector extends AbstractTimeDetector {
    /**
     * <b>RECENT_MONTH_PATTERN</b> regular expression to match recent month
     */
    private static final Pattern RECENT_MONTH_PATTERN = Pattern.compile("([上这下])个?月");
    private static final String TAG = RecentMonthTimeDetector.class.getSimpleName();

    /**
     * <b>onDetect</b> to extract relative time expression with keyword about month eg: this month,
     * previous month or next month
     *
     * @param context input text
     * @param detectMap Detected expression
     * @return Return to the text that has been masked with time expression
     */
    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Logger.d(TAG, "entry onDetect");
        Matcher m = RECENT_MONTH_PATTERN.matcher(context);
        while (m.find()) {
            final String raw = m.group();
            TimeNerInfo timeNerInfo = new TimeNerInfo(raw);
            Logger.d(TAG, "matcher result : " + raw);
            String matchedMonthStr = m.group(1);
            // A fresh Calendar is taken for each match, so the month offset of one match never
            // carries into the next.
            Calendar curCalendar = Calendar.getInstance();
            switch (matchedMonthStr) {
                case "上":
                    // Calendar.add rolls the year over, e.g. "上个月" in January gives December of
                    // the previous year.
                    curCalendar.add(Calendar.MONTH, -1);
                    break;
                case "下":
                    curCalendar.add(Calendar.MONTH, 1);
                    break;
                case "这":
                    break;
                default:
                    Logger.w(TAG, "now do not support matchedMonthStr: " + matchedMonthStr);
                    continue;
            }

            // Calendar.MONTH is zero-based, so 1 is added to give months 1 to 12; the range covers
            // a single month.
            timeNerInfo.setMonthRange(new Pair<>(curCalendar.get(Calendar.MONTH) + 1,
                    curCalendar.get(Calendar.MONTH) + 1));
            // The year is read from the shifted calendar, so it follows any rollover across a year
            // boundary.
            timeNerInfo.setYearRange(new Pair<>(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.YEAR)));
            detectMap.addTimeNerInfo(timeNerInfo);
        }

        return m.replaceAll("\u001f");
    }
}
