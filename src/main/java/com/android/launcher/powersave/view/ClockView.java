/*
 * Shows a time line and a date line for a calendar's time zone: ClockView holds the calendar and
 * the two text views, and delegates filling them to a Factory. OplusClockFactroy reads the current
 * system time and shifts it so that formatting in the default zone shows the calendar zone's wall
 * time. It then writes the result into the outer view's mTime and mDate. A subclass must create
 * those views and call initFactory before any refresh; refreshTime creates a calendar if none is
 * set, and the date formatting reads the same calendar.
 */
package com.android.launcher.powersave.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.JoinLineAndLog;

import com.android.common.config.AnimLogPrinter;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockView extends LinearLayout {
    private static final boolean DEBUG = LogUtils.isLoggableDebug();

    /**
     * Only the time zone of this calendar is read while formatting; when it is null the default
     * zone is used and the Chinese date gets no weekday from formatCNWeek.
     */
    protected Calendar mCalendar;
    protected TextView mDate;
    protected Factory mFactory;
    protected TextView mTime;

    public interface Factory {
        void refreshDate();

        void refreshTime();
    }

    /**
     * Inner, non-static class so that it can read and write the enclosing view's calendar and text
     * views through ClockView.this.
     */
    public class OplusClockFactroy implements Factory {
        private static final String TAG = "OplusClockFactroy";
        protected Context mContext;

        public OplusClockFactroy(Context context) {
            this.mContext = context;
        }

        /**
         * Maps DAY_OF_WEEK to a string resource; any value outside Sunday to Saturday yields an
         * empty string instead of throwing.
         */
        private String formatCNWeek(Context context, Calendar calendar) {
            String weekName;
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_monday);
                    break;
                case Calendar.TUESDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_wednesday);
                    break;
                case Calendar.THURSDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_thursday);
                    break;
                case Calendar.FRIDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_friday);
                    break;
                case Calendar.SATURDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_saturday);
                    break;
                case Calendar.SUNDAY:
                    weekName = context.getResources().getString(R.string.super_power_save_cn_sunday);
                    break;
                default:
                    return "";
            }
            return weekName;
        }

        private String getDateString() {
            Calendar calendar = ClockView.this.mCalendar;
            TimeZone timeZone = null;
            if (calendar != null) {
                timeZone = calendar.getTimeZone();
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (timeZone != null) {
                // Adds the calendar zone's offset minus the default zone's offset at this instant;
                // e.g. calendar at UTC+8 and default at UTC+1 adds 7 hours, so the default-zone
                // formatter prints UTC+8 wall time.
                currentTimeMillis += (timeZone.getOffset(
                        currentTimeMillis) - TimeZone.getDefault().getOffset(
                        currentTimeMillis));
            }
            // Only the language of the first configured locale is compared, so any locale whose
            // language matches Locale.CHINA's takes the Chinese branch, and an empty language
            // falls back to the other format.
            String language = mContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
            String dateTime;
            if (TextUtils.isEmpty(language) || !language.equals(Locale.CHINA.getLanguage())) {
                dateTime = DateUtils.formatDateTime(this.mContext, currentTimeMillis, 98330);
            } else {
                dateTime = DateUtils.formatDateTime(mContext, currentTimeMillis, 65560);
                Calendar calendarForWeek = ClockView.this.mCalendar;
                // Without a calendar the weekday is null, and what is appended then depends on
                // JoinLineAndLog.join.
                String formatCNWeek = calendarForWeek != null ? formatCNWeek(mContext, calendarForWeek) : null;
                // The weekday is joined after the formatted date with a single space between them.
                dateTime = JoinLineAndLog.join(dateTime, " ", formatCNWeek);
            }
            if (ClockView.isDebug()) {
                AnimLogPrinter.logString("ColorClockFactroy getDateString: date is ", dateTime, TAG);
            }
            return dateTime;
        }

        private String getTimeString() {
            Calendar calendar = ClockView.this.mCalendar;
            TimeZone timeZone = null;
            if (calendar != null) {
                timeZone = calendar.getTimeZone();
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The same zone shift as in getDateString, so the time and date lines agree on the
            // zone.
            if (timeZone != null) {
                currentTimeMillis += (timeZone.getOffset(currentTimeMillis)
                        - TimeZone.getDefault().getOffset(currentTimeMillis));
            }
            String timeText;
            String systemTimeText = DateUtils.formatDateTime(this.mContext, currentTimeMillis, DateUtils.FORMAT_SHOW_TIME);
            if (!DateFormat.is24HourFormat(this.mContext)) {
                // Keep only the hour and minute digits, dropping any AM/PM marker
                Matcher matcher = Pattern.compile("\\D*(\\d+.\\d+).*").matcher(systemTimeText);
                timeText = matcher.find() ? matcher.group(1) : systemTimeText;
            } else {
                timeText = systemTimeText;
            }
            // Normalizes a dot separator to a colon, e.g. "3.05" becomes "3:05"; text with neither
            // separator is kept as is and only logged.
            if (!timeText.contains(":")) {
                if (timeText.contains(".")) {
                    timeText = timeText.replace('.', ':');
                } else {
                    LogUtils.w(TAG, "getTime error, result = ".concat(timeText));
                }
            }
            if (ClockView.isDebug()) {
                AnimLogPrinter.logString("ColorClockFactroy getTime: sysTimeStr is ", timeText, TAG);
            }
            return timeText;
        }

        /**
         * A null date view is only logged; the text is not cached, so the next refresh recomputes
         * it.
         */
        public void refreshDate() {
            TextView textView = ClockView.this.mDate;
            if (textView == null) {
                LogUtils.w(TAG, "refreshDate fail mDateView is null");
            } else {
                textView.setText(getDateString());
            }
        }

        public void refreshTime() {
            ClockView clockView = ClockView.this;
            // Creating the calendar here, before formatting, also gives the later refreshDate call
            // a calendar for the zone shift and the weekday.
            if (clockView.mCalendar == null) {
                clockView.mCalendar = Calendar.getInstance();
            }
            String timeString = getTimeString();
            // An empty result leaves the previous time text on screen.
            if (TextUtils.isEmpty(timeString)) {
                LogUtils.i(TAG, "getTime error");
            } else {
                TextView textView = ClockView.this.mTime;
                if (textView != null) {
                    textView.setText(timeString);
                }
            }
        }
    }

    public ClockView(Context context) {
        this(context, null);
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * Creates the factory once; later calls keep the first factory and its context.
     */
    public void initFactory(Context context) {
        if (mFactory == null) {
            mFactory = new OplusClockFactroy(context);
        }
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    /**
     * Builds no child views; mTime and mDate stay null until a subclass assigns them.
     */
    public ClockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }
}
