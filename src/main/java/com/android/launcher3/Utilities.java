package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.graphics.Paint;
import android.graphics.Bitmap;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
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

    /** The system property that says the OS-plus mode is on; folder dots then carry no badge. */
    private static final String PROP_HYBER_OS_PLUS = "persist.sys.launcher.hyber_os_plus";

    public static boolean isHyberOSPlusEnable() {
        return android.os.SystemProperties.getBoolean(PROP_HYBER_OS_PLUS, false);
    }

    /** The intent that shows the home screen. */
    public static android.content.Intent createHomeIntent() {
        return new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_HOME)
                .setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The selection "column IN (v1, v2, ...)" of the int values (numbers only, nothing quoted). */
    public static String createDbSelectionQuery(String columnName,
            com.android.launcher3.util.IntArray values) {
        return columnName + " IN (" + values.toConcatString() + ")";
    }

    /** Whether the system has finished booting. */
    public static boolean isBootCompleted() {
        return "1".equals(android.os.SystemProperties.get("sys.boot_completed", "1"));
    }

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

    /** The preferences kept for this device only. */
    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                LauncherFiles.DEVICE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The pixels of {@code dp} whole dips, rounded to the nearest pixel. */
    public static int dpToPx(int dp) {
        return Math.round(dpToPx((float) dp));
    }

    /**
     * Writes to {@code outRect} where {@code viewBounds} (in the view's own coordinates) lie in the
     * drag layer; the transforms (scale, translation) of the view and its parents count unless
     * {@code ignoreTransform}. {@code recycle} is a float[4] to reuse, or null.
     */
    public static void getBoundsForViewInDragLayer(
            com.android.launcher3.views.BaseDragLayer<?> dragLayer, View view, Rect viewBounds,
            boolean ignoreTransform, float[] recycle, RectF outRect) {
        float[] points = recycle == null ? new float[4] : recycle;
        points[0] = viewBounds.left;
        points[1] = viewBounds.top;
        points[2] = viewBounds.right;
        points[3] = viewBounds.bottom;
        View v = view;
        while (v != null && v != dragLayer) {
            // Local (scrolled) coordinates to the view's frame, its transform, then the parent's.
            offsetPoints(points, -v.getScrollX(), -v.getScrollY());
            if (!ignoreTransform) {
                v.getMatrix().mapPoints(points);
            }
            offsetPoints(points, v.getLeft(), v.getTop());
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        outRect.set(Math.min(points[0], points[2]), Math.min(points[1], points[3]),
                Math.max(points[0], points[2]), Math.max(points[1], points[3]));
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static long boundToRange(long value, long lowerBound, long upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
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

    /** Scales the rect, its left top corner staying in place. */
    public static void scaleRectAboutLeftTop(Rect r, float scale) {
        if (scale != 1.0f) {
            r.right = r.left + (int) (r.width() * scale + 0.5f);
            r.bottom = r.top + (int) (r.height() * scale + 0.5f);
        }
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

    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean ATLEAST_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /** A debuggable (eng or userdebug) build. */
    public static final boolean IS_DEBUG_DEVICE = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

    /** Set when the process runs under a test harness (monkey, automated test lab). */
    public static final boolean IS_RUNNING_IN_TEST_HARNESS =
            android.app.ActivityManager.isRunningInTestHarness();

    public static void appendFlag(StringJoiner str, long flags, long flag, String flagName) {
        if ((flags & flag) != 0) {
            str.add(flagName);
        }
    }

    public static float squaredHypot(float x, float y) {
        return x * x + y * y;
    }

    public static float squaredTouchSlop(Context context) {
        float slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return slop * slop;
    }

    /** Converts px to dp at the given density dpi. */
    public static float dpiFromPx(float size, int densityDpi) {
        float densityRatio = (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return size / densityRatio;
    }

    public static float dpiFromPx(int size, int densityDpi) {
        return dpiFromPx((float) size, densityDpi);
    }

    /** Converts px to dp at the system density. */
    public static float pxToDp(float size) {
        return size / Resources.getSystem().getDisplayMetrics().density;
    }

    /** Converts px to sp at the given scaled density. */
    public static float pxToSp(float size, float scaledDensity) {
        return size / scaledDensity;
    }

    public static int pxToSpRound(float size, float scaledDensity) {
        return Math.round(pxToSp(size, scaledDensity));
    }

    /** Height in px of one line of text of the given size. */
    public static int calculateTextHeight(float textSizePx) {
        Paint p = new Paint();
        p.setTextSize(textSizePx);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /** Bounds value between the two ends, in whichever order they come. */
    public static float boundToRangeCommon(float value, float bound1, float bound2) {
        return boundToRange(value, Math.min(bound1, bound2), Math.max(bound1, bound2));
    }

    /** Where value lies between start (0) and end (1); 1 when both ends meet. */
    public static float getValidProgress(float value, float start, float end) {
        if (end == start) {
            return 1f;
        }
        return (value - start) / (end - start);
    }

    /**
     * The full amount whose share at progress is value, so that mapping progress onto
     * [0, result] reaches value now; defaultValue when progress is 0.
     */
    public static float calculateMax(float progress, float value, float defaultValue) {
        if (progress == 0f) {
            return defaultValue;
        }
        return value / progress;
    }

    /** Sets outRect to currentRect without letting any edge come back inside the previous rect. */
    public static void correctNextFrameBorderGreaterThanOrEqual(RectF outRect, RectF currentRect) {
        outRect.set(Math.min(outRect.left, currentRect.left), Math.min(outRect.top, currentRect.top),
                Math.max(outRect.right, currentRect.right),
                Math.max(outRect.bottom, currentRect.bottom));
    }

    public static void offsetPoints(float[] points, float offsetX, float offsetY) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] += offsetX;
            points[i + 1] += offsetY;
        }
    }

    public static void roundArray(float[] src, int[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = Math.round(src[i]);
        }
    }

    /** Shrinks r about its centre so that it is scaled by the smaller of the two scales. */
    public static float shrinkRect(Rect r, float scaleX, float scaleY) {
        float scale = Math.min(Math.min(scaleX, scaleY), 1.0f);
        if (scale < 1.0f) {
            int deltaX = (int) (r.width() * (scaleX - scale) * 0.5f);
            r.left += deltaX;
            r.right -= deltaX;
            int deltaY = (int) (r.height() * (scaleY - scale) * 0.5f);
            r.top += deltaY;
            r.bottom -= deltaY;
        }
        return scale;
    }

    /** The view's bounds on screen, or null when it is not attached. */
    public static Rect getViewBounds(View v) {
        if (v == null || !v.isAttachedToWindow()) {
            return null;
        }
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        return new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
    }

    public static boolean containChildView(ViewGroup parent, View child) {
        View v = child;
        while (v != null) {
            if (v == parent) {
                return true;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return false;
    }

    /**
     * Maps coord (x,y pairs) from descendant's coordinates into ancestor's, through each view's
     * position, scroll and transform on the way. Returns the accumulated scale.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor,
            float[] coord, boolean includeRootScroll) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll,
                false);
    }

    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor,
            float[] coord, boolean includeRootScroll, boolean ignoreTransform) {
        float scale = 1.0f;
        View v = descendant;
        while (v != ancestor && v != null) {
            if (v != descendant || includeRootScroll) {
                offsetPoints(coord, -v.getScrollX(), -v.getScrollY());
            }
            if (!ignoreTransform) {
                v.getMatrix().mapPoints(coord);
            }
            offsetPoints(coord, v.getLeft(), v.getTop());
            scale *= v.getScaleX();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return scale;
    }

    public static float getDescendantCoordRelativeToAncestorOverride(View descendant, View ancestor,
            float[] coord, boolean includeRootScroll, boolean ignoreTransform) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll,
                ignoreTransform);
    }

    /** Posts r as an asynchronous message, so that sync barriers do not hold it back. */
    public static void postAsyncCallback(Handler handler, Runnable r) {
        Message msg = Message.obtain(handler, r);
        msg.setAsynchronous(true);
        handler.sendMessage(msg);
    }

    public static void postAtFrontOfQueue(Handler handler, Runnable r) {
        postAtFrontOfQueue(handler, r, false);
    }

    public static void postAtFrontOfQueue(Handler handler, Runnable r, boolean async) {
        Message msg = Message.obtain(handler, r);
        msg.setAsynchronous(async);
        handler.sendMessageAtFrontOfQueue(msg);
    }

    /** The item's icon drawn at full size, or null when the item has no icon of its own. */
    public static Drawable getFullDrawable(Context context, ItemInfo info, int width, int height,
            boolean shouldThemeIcon, Object[] outObj) {
        if (info instanceof ItemInfoWithIcon) {
            Bitmap icon = ((ItemInfoWithIcon) info).bitmap.icon;
            if (icon != null) {
                Drawable d = new android.graphics.drawable.BitmapDrawable(context.getResources(),
                        icon);
                d.setBounds(0, 0, width, height);
                if (outObj != null && outObj.length > 0) {
                    outObj[0] = d;
                }
                return d;
            }
        }
        return null;
    }

    /**
     * The badge drawn over the item's icon (its work or clone badge), or null when it has none;
     * {@code obj} is what {@link #getFullDrawable} gave out for the icon.
     */
    public static Drawable getBadge(Context context, ItemInfo info, Object obj) {
        if (info instanceof ItemInfoWithIcon) {
            com.android.launcher3.icons.BitmapInfo badge = ((ItemInfoWithIcon) info).bitmap.badgeInfo;
            if (badge != null && badge.icon != null) {
                return new android.graphics.drawable.BitmapDrawable(context.getResources(), badge.icon);
            }
        }
        return null;
    }
}
