/*
 * Builds the text of a date/time element from the epoch milliseconds given by an optional "value"
 * expression, or from the current time when that attribute yields no expression. getText turns
 * that time into a format pattern from getFormat: it swaps in a lunar-date string read from root
 * variables for the "NNNN" token, shortens weekday names in some cases, and switches between
 * 12-hour and 24-hour patterns. It keeps the last result and the time it was built from, so calls
 * that come close together return the cached text. resume replaces the shared Calendar that
 * getText reuses.
 */
package com.oplus.fancyicon.elements.text;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.oplus.fancyicon.ScreenElementLoadException;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.expression.Expression;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.util.FeatureOption;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * This element is used to show the date and time
 *
 */
public class DateTimeScreenElement extends TextScreenElement {
    private static final String LOG_TAG = "DateTimeScreenElement";

    public static final String TAG_NAME = "DateTime";

    /**
     * Cache window in milliseconds: if the last text came from 10000 and the next value is 10150,
     * the difference of 150 is under 200 and the cached text is returned.
     */
    private static final int UPDATE_INTERVAL = 200;

    private Expression mValue;

    protected Calendar mCalendar = Calendar.getInstance();

    private String mText;
    /**
     * Time the cached mText was built from; -1 keeps the cache check failing so the next call
     * formats again.
     */
    private long mPreValue;
    /**
     * Date fields at which the lunar string last changed; -1 forces a lookup on the first
     * Chinese-locale call.
     */
    private int mCurDay = -1;
    private int mCurMonth = -1;
    private int mCurYear = -1;
    private String mLastLunarDate = "";
    private String mLunarDate = "";

    public DateTimeScreenElement(Element ele, ScreenElementRoot root)
            throws ScreenElementLoadException {
        super(ele, root);

        mValue = Expression.build(ele.getAttribute("value"), mRoot);
    }

    public static boolean isSimpleLocal(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        // True only for the country codes LK and RU; a null country gives false.
        return country != null ? (country.equals("LK") || country.equals("RU")) : false;
    }

    /**
     * Make sure the Calendar is up-to-date
     */
    @Override
    public void resume() {
        super.resume();
        // A fresh instance drops any state left on the previous Calendar.
        mCalendar = Calendar.getInstance();
    }

    @Override
    public String getText() {
        long value = mValue != null ? (long) evaluate(mValue) : System.currentTimeMillis();

        if (Math.abs(value - mPreValue) < UPDATE_INTERVAL) {
            return mText;
        }

        // The default zone is set on every call, so a zone change takes effect without a resume.
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTimeInMillis(value);

        String formatText = getFormat();
        if (formatText == null) {
            return null;
        }
        if (formatText.contains("NNNN")) {
            if (FeatureOption.isChinese() &&
                    (mCalendar.get(Calendar.DATE) != mCurDay || mCalendar.get(Calendar.MONTH) != mCurMonth
                            || mCalendar.get(Calendar.YEAR) != mCurYear)) {
                // 农历月份
                String lunarMonth = Utils.getVariableString("month_lunar", mRoot.getVariables());
                // 农历日期
                String lunarDate = Utils.getVariableString("date_lunar", mRoot.getVariables());
                // 节气
                String solar = Utils.getVariableString("lunar_solar_term",
                        mRoot.getVariables());
                // When either lunar part is empty, mLunarDate keeps its previous value, which
                // starts out empty.
                if (!TextUtils.isEmpty(lunarMonth) && !TextUtils.isEmpty(lunarDate)) {
                    mLunarDate = lunarMonth + lunarDate;
                    if (!TextUtils.isEmpty(solar)) {
                        mLunarDate = mLunarDate + " " + solar;
                    }
                }

                // An unchanged lunar string leaves the date fields as they were and sets mPreValue
                // to -1, so the lookup runs again on the next call, for example while the root
                // variables still hold the previous day's values.
                if (!mLastLunarDate.equals(mLunarDate)) {
                    mCurDay = mCalendar.get(Calendar.DATE);
                    mCurMonth = mCalendar.get(Calendar.MONTH);
                    mCurYear = mCalendar.get(Calendar.YEAR);
                    mLastLunarDate = mLunarDate;
                    mPreValue = 0;
                } else {
                    mPreValue = -1;
                }
                LogUtil.i(LOG_TAG, "get lunar date:" + mLunarDate);
            }
            // When the lookup is skipped (not Chinese, or same date), the stored mLunarDate is
            // used.
            formatText = formatText.replace("NNNN", mLunarDate);
        } else {
            // Use short weekday names for some export locales and for fancy drawables
            if ((FeatureOption.isExp() && isSimpleLocal(mRoot.getContext()))
                    || mRoot instanceof FancyDrawableRoot) {
                formatText = formatText.replace("EEEE", "EEE");
            }
            mPreValue = 0;
        }

        // Must replace the "hh" code if the time format is 24h.
        if (DateFormat.is24HourFormat(mRoot.getContext())) {
            formatText = formatText.replace("hh", "HH");
        } else {
            formatText = formatText.replace("HH", "hh");
        }

        try {
            // Formats without weekday names are handled by SimpleDateFormat
            if (!formatText.contains("EEE") && !formatText.contains("EEEE")) {
                // Locale.US keeps digits and AM/PM markers in a fixed form for patterns without
                // weekday names.
                mText = new SimpleDateFormat(formatText, Locale.US).format(mCalendar.getTime());
            } else {
                mText = DateFormat.format(formatText, mCalendar).toString();
            }
        } catch (Exception e) {
            LogUtil.w(LOG_TAG, "SimpleDateFormat failed, using DateFormat fallback: "
                    + e.getMessage());
            mText = DateFormat.format(formatText, mCalendar).toString();
        }

        // A value of 0 here means "cache this result" and is overwritten with the current time; -1
        // stays.
        if (mPreValue >= 0) {
            mPreValue = value;
        }
        return mText;
    }

}
