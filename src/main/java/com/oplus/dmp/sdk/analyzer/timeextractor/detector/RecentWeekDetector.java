package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.text.TextUtils;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  <h3><b>RecentWeekDetector</b>to extract recent week info of this week, next week or previous week .</h3>
 */
public class RecentWeekDetector extends AbstractTimeDetector {
    private static final String TAG = "RecentWeekDetector";
    /**
     * With "+", repeated prefixes such as "上上周" match as a whole, and group 1 keeps every prefix
     * character, so each one counts as one week.
     */
    private static final Pattern LAST_WEEK_PATTERN = Pattern.compile("([上这下]+)个?((礼拜)|(周)|(星期))");
    private static final int SEX_DAY = 6;

    @Override
    public String onDetect(String context, TimeNerCollection detectMap) {
        Matcher m = LAST_WEEK_PATTERN.matcher(context);

        while (m.find()) {
            final String raw = m.group();
            Logger.d(TAG, "matcher result : " + raw);

            String matchedDayStr = m.group(1);
            if (TextUtils.isEmpty(matchedDayStr)) {
                continue;
            }

            Logger.d(TAG, "matchedDayStr = " + matchedDayStr);

            int weekNumber = 0;
            for (char prefix : matchedDayStr.toCharArray()) {
                switch (prefix) {
                    case '下':
                        weekNumber += 1;
                        break;
                    case '上':
                        weekNumber -= 1;
                        break;
                    case '这':
                    // Any other prefix character adds no offset.
                    default:
                        break;
                }
            }

            Logger.d(TAG, "weekNumber = " + weekNumber);

            //calculate start calendar
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.add(Calendar.WEEK_OF_YEAR, weekNumber);
            // The first day of the week depends on the locale; Monday is forced so that setting
            // DAY_OF_WEEK below lands on the Monday of the same week and not of a week that starts
            // on Sunday.
            if(startCalendar.getFirstDayOfWeek() != Calendar.MONDAY) {
                Logger.d(TAG,"current calendar , first day of week is not monday");
                startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            }
            startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            //calculate end calendar
            Calendar endCalendar = (Calendar) startCalendar.clone();
            // Adding 6 days to the Monday gives Sunday, so each range covers Monday to Sunday of
            // one week.
            endCalendar.add(Calendar.DAY_OF_YEAR, SEX_DAY);
            detectMap.addTimeNerInfo(raw, startCalendar, endCalendar);
        }

        return m.replaceAll("\u001f");
    }
}
