/*
 * Supplies the current clock and calendar fields, a formatted date string, a localized AM/PM
 * marker and a localized weekday name. Each field getter reads a fresh Calendar on every call. The
 * marker and weekday texts come from GlaNative string lookups. One shared instance is built by
 * getInstance with the first Context passed, and that Context drives the 24-hour check. The
 * formatter used by getDate is shared by every caller, so setDateFormat changes getDate's output
 * for all of them.
 */
package com.cyrolor.newinterface.NewCalendarWidget;

import android.content.Context;
import android.text.format.DateFormat;

import com.cyrolor.newinterface.GlaNative;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final String TAG = "DateUtil";
	private static DateUtil instance = null;

	private Context context;
	private SimpleDateFormat formatter;

	private DateUtil(Context context) {
		this.context = context;
		// Default pattern gives a zero-padded year, month and day separated by hyphens; it stays
		// in force until setDateFormat replaces it.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
	}

	public boolean is24() {

		return DateFormat.is24HourFormat(context);
	}

	public int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public int getMonth() {
		// Calendar.MONTH is zero-based, so January gives 0.
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public void setDateFormat(SimpleDateFormat formatter) {
		this.formatter = formatter;
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static DateUtil getInstance(Context context) {
		if (instance == null)
			instance = new DateUtil(context);
		return instance;
	}

	public String getDate() {
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);

		return date;
	}

	/**
	 * Spaces are stripped from the looked-up text. A null result, or one that is empty after
	 * stripping, falls back to "AM" or "PM", so " " yields "AM" in the morning.
	 */
	public String getAMPM() {
		String ampm;
		int iampm = Calendar.getInstance().get(Calendar.AM_PM);

		if (iampm == Calendar.AM) {
			ampm = GlaNative.GetStringId("string", new String[] { "shangwu" });
			if (ampm != null) {
				ampm = ampm.replaceAll(" ", "");
				if (ampm.length() == 0)
					ampm = "AM";
			} else {
				ampm = "AM";
			}
		} else {
			ampm = GlaNative.GetStringId("string", new String[] { "xiawu" });
			if (ampm != null) {
				ampm = ampm.replaceAll(" ", "");
				if (ampm.length() == 0)
					ampm = "PM";
			} else {
				ampm = "PM";
			}
		}
		return ampm;
	}

	/**
	 * Returns whatever the lookup gives for the day, with no fallback as in getAMPM; the result
	 * stays "" only if DAY_OF_WEEK matches no case.
	 */
	public String getWeekDay() {
		String weekDay = "";
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		switch (day) {
		case Calendar.MONDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Mon" });
			break;
		case Calendar.TUESDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Tue" });
			break;
		case Calendar.WEDNESDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Wed" });
			break;
		case Calendar.THURSDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Thu" });
			break;
		case Calendar.FRIDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Fri" });
			break;
		case Calendar.SATURDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Sat" });
			break;
		case Calendar.SUNDAY:
			weekDay = GlaNative.GetStringId("string", new String[] { "Sun" });
			break;

		default:
			break;
		}
		return weekDay;
	}
}
