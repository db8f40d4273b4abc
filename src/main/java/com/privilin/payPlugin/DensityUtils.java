/*
 * Static helpers shared by the pay views: unit conversions from display metrics and font scale,
 * drawable builders (gradients, boxes, state selectors, a badge dot), text checks by regular
 * expression, and device and SDK queries. Many methods are aliases that forward to one
 * implementation: dp2px, dpToPx and dp go to dip2px, the selector variants to createSelector, and
 * createBackground to createColorDrawable. No state is kept; each call reads only the Context it
 * is given.
 */
package com.privilin.payPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.callback.OnLoginListener;

/** Sizes for the pay SDK's views, from dp and base text sizes. */
public class DensityUtils {
    public static int dip2px(int dp, Context context) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A base text size (sp) scaled by the user's font scale. */
    public static int scaleTextSize(int size, Context context) {
        // Multiplies by fontScale only, not by density, so the result is still in sp: 14 at font
        // scale 1.15 gives 16.1, rounded to 16.
        return Math.round(size * context.getResources().getConfiguration().fontScale);
    }

    public static int dp2px(int dp, Context context) {
        return dip2px(dp, context);
    }

    public static int px2dip(Context context, int px) {
        // Dividing by the float density keeps the fraction before rounding: 25px at density 2.0
        // gives 12.5, rounded to 13.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so both LARGE and XLARGE screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Runs a login that was kept while an image-and-text message showed. */
    public static void handlePendingLogin(OnLoginListener listener, Context context) {
        // Starts the login through the SDK singleton with the given listener and context; this
        // method makes no check of its own first.
        ZHLoginSDK.getInstance().loginWithContext(listener, context);
    }

    /** The active network's type name ("WIFI", "MOBILE"), or "" offline. */
    public static String getNetType(Context context) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /** True when the server's version differs from the installed one. */
    public static boolean needUpdate(Context context, String newVersion) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Any difference counts, not only a higher version: a server version of 1.2 against an
            // installed 1.3 still returns true. A null newVersion returns false.
            return newVersion != null && !newVersion.equals(version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info cannot be found, no update is reported.
            return false;
        }
    }

    /** A red dot for the float window's badges. */
    public static Drawable createBadgeDrawable(Paint.Style style) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(Color.RED);
        // The style picks a filled dot or a ring, through the paint.
        drawable.getPaint().setStyle(style);
        return drawable;
    }

    /** The float window shows only while the SDK has it enabled. */
    public static boolean isFloateDisabled(Activity activity) {
        // The answer comes from the SDK singleton's flag, inverted.
        return !ZHLoginSDK.getInstance().isFloatEnabled();
    }

    /** Event report parameters, comma separated. */
    public static String joinParams(String[] params) {
        // String.join needs Android API level 26. A null element prints as null, and an empty
        // array gives an empty string.
        return String.join(",", params);
    }

    public static int dpToPx(int dp, Context context) {
        return dip2px(dp, context);
    }

    public static int spToPx(int sp, Context context) {
        // scaledDensity already includes the font scale: 14sp at density 2 and font scale 1.15
        // gives 32.2, rounded to 32.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** A button background: the pressed picture while pressed, the disabled one when disabled. */
    public static Drawable createSelector(Drawable normal, Drawable pressed, Drawable disabled) {
        // StateListDrawable uses the first state set that matches, so the order of addState calls
        // matters: pressed, then disabled, then the catch-all.
        StateListDrawable drawable = new StateListDrawable();
        // A null drawable skips its state, and that state then falls through to later entries, or
        // to nothing drawn if none match.
        if (pressed != null) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (disabled != null) {
            // A negative attribute id matches when the state is absent, that is, when the view is
            // not enabled.
            drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        }
        if (normal != null) {
            // The empty state set matches every state, so it must come last or it would hide the
            // others.
            drawable.addState(new int[0], normal);
        }
        return drawable;
    }

    public static Drawable createStateListDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
        return createSelector(normal, pressed, disabled);
    }

    /** The plugin's string resource of that name. */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** Turns the loading spinner round and round. */
    public static void startLoadingAnimation(Context context, View view) {
        // Pivots at half the view's own width and height, so the view spins about its centre, one
        // turn per second.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        // Repeats until clearAnimation is called or another animation replaces it on the view.
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static int dp(int dp, Context context) {
        return dip2px(dp, context);
    }

    /** Event report parameters, comma separated. */
    public static String join(String[] params) {
        return joinParams(params);
    }

    public static String buildReportParam(String first, String second, String third) {
        // Always exactly three fields: a, b and null give a,b,null.
        return joinParams(new String[] {first, second, third});
    }

    /** Pay by the WeChat app only where it is installed; else by WeChat's web page. */
    public static boolean isSupportCard(Context context) {
        try {
            // Checks only that the package is present, not its version. On newer Android releases
            // package visibility rules can hide it unless the manifest declares a query for it.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean getPayTypes(Context context) {
        // Forwards to isSupportCard, so it returns that package check, not a set of pay types.
        return isSupportCard(context);
    }

    /** A box of that color, filled or outlined by style. */
    public static Drawable createColorDrawable(int color, Paint.Style style, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // Only STROKE draws an outline, 1dp wide; FILL and FILL_AND_STROKE both give a solid fill.
        if (style == Paint.Style.STROKE) {
            drawable.setStroke(dip2px(1, context), color);
        } else {
            drawable.setColor(color);
        }
        return drawable;
    }

    public static Drawable createShapeDrawable(int color, Paint.Style style, Context context) {
        return createColorDrawable(color, style, context);
    }

    /** A rounded box: border width and color, fill, corner radius. */
    public static Drawable createShapeDrawable(int strokeWidth, int strokeColor, int fillColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // strokeWidth and radius are in pixels here, unlike createColorDrawable, which converts
        // its 1dp.
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createBorderDrawable(int color, Paint.Style style) {
        // For STROKE the fill is transparent, leaving a 1px border; otherwise border and fill
        // share the color. The corners are square.
        return createShapeDrawable(1, color, style == Paint.Style.STROKE ? Color.TRANSPARENT : color, 0);
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
        return createSelector(normal, pressed, disabled);
    }

    /** A button of the first color, the second while pressed. */
    public static Drawable createButtonDrawable(int normalColor, int pressedColor) {
        // Zero-width strokes give flat, square boxes. With no disabled drawable, a disabled button
        // falls through to the normal color.
        return createSelector(createShapeDrawable(0, normalColor, normalColor, 0), createShapeDrawable(0, pressedColor, pressedColor, 0), null);
    }

    public static Drawable createColorSelector(int normalColor, int pressedColor) {
        return createButtonDrawable(normalColor, pressedColor);
    }

    public static Drawable createButtonBackground(int normalColor, int pressedColor) {
        return createButtonDrawable(normalColor, pressedColor);
    }

    public static Drawable createRoundRect(int strokeWidth, int strokeColor, int fillColor, int radius) {
        return createShapeDrawable(strokeWidth, strokeColor, fillColor, radius);
    }

    public static boolean isEmail(String text) {
        return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A mainland mobile number: 11 digits from 1. */
    public static boolean isPhone(String text) {
        // A whole-string match: 12345678901 passes, while a leading country code or spaces fail.
        return text.matches("1\\d{10}");
    }

    public static boolean isLetterOrDigit(String text) {
        // ASCII letters and digits only, at least one, so an empty string fails.
        return text.matches("[a-zA-Z0-9]+");
    }

    public static int sp(int size, Context context) {
        return scaleTextSize(size, context);
    }

    public static Drawable createBackground(int color, Paint.Style style, Context context) {
        return createColorDrawable(color, style, context);
    }
}
