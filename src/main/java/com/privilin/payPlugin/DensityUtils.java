package com.privilin.payPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.callback.OnLoginListener;

/** Sizes for the pay SDK's views, from dp and base text sizes. */
public class DensityUtils {
    public static int dip2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A base text size (sp) scaled by the user's font scale. */
    public static int scaleTextSize(int size, Context context) {
        return Math.round(size * context.getResources().getConfiguration().fontScale);
    }

    public static int dp2px(int dp, Context context) {
        return dip2px(dp, context);
    }

    public static int px2dip(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Runs a login that was kept while an image-and-text message showed. */
    public static void handlePendingLogin(OnLoginListener listener, Context context) {
        ZHLoginSDK.getInstance().loginWithContext(listener, context);
    }

    /** The active network's type name ("WIFI", "MOBILE"), or "" offline. */
    public static String getNetType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /** True when the server's version differs from the installed one. */
    public static boolean needUpdate(Context context, String newVersion) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return newVersion != null && !newVersion.equals(version);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A red dot for the float window's badges. */
    public static Drawable createBadgeDrawable(Paint.Style style) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(Color.RED);
        drawable.getPaint().setStyle(style);
        return drawable;
    }

    /** The float window shows only while the SDK has it enabled. */
    public static boolean isFloateDisabled(Activity activity) {
        return !ZHLoginSDK.getInstance().isFloatEnabled();
    }

    /** Event report parameters, comma separated. */
    public static String joinParams(String[] params) {
        return String.join(",", params);
    }

    public static int dpToPx(int dp, Context context) {
        return dip2px(dp, context);
    }

    public static int spToPx(int sp, Context context) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** A button background: the pressed picture while pressed, the disabled one when disabled. */
    public static Drawable createSelector(Drawable normal, Drawable pressed, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (disabled != null) {
            drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        }
        if (normal != null) {
            drawable.addState(new int[0], normal);
        }
        return drawable;
    }

    public static Drawable createStateListDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
        return createSelector(normal, pressed, disabled);
    }

    /** The plugin's string resource of that name. */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
