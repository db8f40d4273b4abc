package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.graphics.ColorUtils;

import java.util.StringJoiner;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class Utilities {

    /** The launcher's own shared preferences file. */
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isDarkTheme(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static long boundToRange(long value, long lowerBound, long upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /** Bounds the value to the range between the two bounds, whichever of them is lower. */
    public static float boundToRangeCommon(float value, float bound1, float bound2) {
        return Math.max(Math.min(bound1, bound2), Math.min(value, Math.max(bound1, bound2)));
    }

    /** Where value lies from start (0) to end (1); 0 when start and end are the same. */
    public static float getValidProgress(float value, float start, float end) {
        return start == end ? 0f : (value - start) / (end - start);
    }

    /** Posts the runnable at the front of the handler's queue, asynchronous if asked. */
    public static void postAtFrontOfQueue(android.os.Handler handler, Runnable r, boolean async) {
        android.os.Message msg = android.os.Message.obtain(handler, r);
        msg.setAsynchronous(async);
        handler.sendMessageAtFrontOfQueue(msg);
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /**
     * Maps t from one range to another range.
     */
    public static float mapRange(float value, float min, float max) {
        return min + (value * (max - min));
    }

    /**
     * Where value lies between min and max, as a fraction of their distance.
     */
    public static float getProgress(float value, float min, float max) {
        return Math.abs(value - min) / Math.abs(max - min);
    }

    /**
     * A filter that tints toward tintColor by tintAmount (0 to 1); null when there is no tint.
     */
    public static ColorFilter makeColorTintingColorFilter(int tintColor, float tintAmount) {
        if (tintAmount == 0f) {
            return null;
        }
        return new LightingColorFilter(ColorUtils.blendARGB(Color.WHITE, 0, tintAmount),
                ColorUtils.blendARGB(0, tintColor, tintAmount));
    }

    /**
     * Maps a value from [fromMin, fromMax] to [toMin, toMax], through the interpolator.
     */
    public static float mapToRange(float t, float fromMin, float fromMax, float toMin,
            float toMax, Interpolator interpolator) {
        if (fromMin == fromMax || toMin == toMax) {
            return toMin;
        }
        float progress = (t - fromMin) / (fromMax - fromMin);
        return mapRange(interpolator.getInterpolation(progress), toMin, toMax);
    }

    /**
     * Bounds t between a lower and upper bound and maps the result to a range.
     */
    public static float mapBoundToRange(float t, float lowerBound, float upperBound,
            float toMin, float toMax, Interpolator interpolator) {
        return mapToRange(boundToRange(t, lowerBound, upperBound), lowerBound, upperBound,
                toMin, toMax, interpolator);
    }

    public static void scaleRectAboutCenter(Rect r, float scale) {
        if (scale != 1.0f) {
            int cx = r.centerX();
            int cy = r.centerY();
            r.offset(-cx, -cy);
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
            r.offset(cx, cy);
        }
    }

    public static void scaleRectFAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.centerX();
            float cy = r.centerY();
            r.offset(-cx, -cy);
            r.left = r.left * scale;
            r.top = r.top * scale;
            r.right = r.right * scale;
            r.bottom = r.bottom * scale;
            r.offset(cx, cy);
        }
    }

    /**
     * Trims the string, removing all whitespace at the beginning and end of the string.
     * Non-breaking whitespaces are also removed.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return "";
        }
        // Just strip any sequence of whitespace or java space characters from the beginning and end
        return s.toString().replaceAll("^[\\s\\p{Z}]+|[\\s\\p{Z}]+$", "");
    }

    /**
     * Adds the name of the flag to the joiner when it is set in flags.
     */
    public static void appendFlag(StringJoiner str, int flags, int flag, String flagName) {
        if ((flags & flag) != 0) {
            str.add(flagName);
        }
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
    }
}
