/*
 * Formats parts of the current date from a new Calendar read on each call, in the default time
 * zone, turning month and weekday numbers into strings from the app's resources. The methods are
 * independent, so separate calls made around midnight can describe different days.
 */
package com.android.util;

import android.content.Context;

import com.android.launcher.R;

import java.util.Calendar;
import java.util.Locale;

// 获取当前的时间日期等
public class DataAndTimeUtil {
	public static String getYear(Context context) {
		return Calendar.getInstance().get(Calendar.YEAR) + "";
	}

	public static String getMoth(Context context) {
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. January reads as 0, becomes 1
		// and picks R.string.january.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String moth = null;
		if (month == 1) {
			moth = context.getString(R.string.january);
		} else if (month == 2) {
			moth = context.getString(R.string.february);
		} else if (month == 3) {
			moth = context.getString(R.string.march);
		} else if (month == 4) {
			moth = context.getString(R.string.april);
		} else if (month == 5) {
			moth = context.getString(R.string.may);
		} else if (month == 6) {
			moth = context.getString(R.string.june);
		} else if (month == 7) {
			moth = context.getString(R.string.july);
		} else if (month == 8) {
			moth = context.getString(R.string.august);
		} else if (month == 9) {
			moth = context.getString(R.string.september);
		} else if (month == 10) {
			moth = context.getString(R.string.october);
		} else if (month == 11) {
			moth = context.getString(R.string.november);
		} else if (month == 12) {
			moth = context.getString(R.string.december);
		}
		return moth;
	}

	public static String getDay(Context context) {
		// Appends a fixed suffix to the day number, so day 14 gives "14th".
		return (Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) + "th";
	}

	public static String getWeeak(Context context) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, whatever the locale's first day of
		// the week.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String weeak = null;
		if (dayOfWeek == 1) {
			weeak = context.getString(R.string.sunday);
		} else if (dayOfWeek == 2) {
			weeak = context.getString(R.string.monday);
		} else if (dayOfWeek == 3) {
			weeak = context.getString(R.string.tuesday);
		} else if (dayOfWeek == 4) {
			weeak = context.getString(R.string.wednesday);
		} else if (dayOfWeek == 5) {
			weeak = context.getString(R.string.thursday);
		} else if (dayOfWeek == 6) {
			weeak = context.getString(R.string.friday);
		} else if (dayOfWeek == 7) {
			weeak = context.getString(R.string.saturday);
		}
		return weeak;
	}

	public static String getLanguage() {
		// Returns the default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}

}
