// Stand-in for the phone maker's UI widget library (not served): theme colour look-ups.
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

public class COUIContextUtil {
    /** The colour the theme gives the attribute, 0 when it gives none. */
    public static int a(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    /** The colour the theme gives the attribute, else the colour resource defRes (0: none). */
    public static int b(Context context, int attr, int defRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return defRes != 0 ? context.getColor(defRes) : 0;
    }

    /** The context the library's widgets are themed with. */
    public static Context f(Context context) {
        return context;
    }

    /** The colour of a colour resource. */
    public static int g(int colorRes, Context context) {
        return context.getColor(colorRes);
    }

    /** Whether the context is in night mode. */
    public static boolean i(Context context) {
        return isNightMode(context);
    }

    public static int getAttrColor(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    public static int getAttrColor(Context context, int attr, int defColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defColor;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
