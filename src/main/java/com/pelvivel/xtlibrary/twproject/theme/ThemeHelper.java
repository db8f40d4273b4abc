/*
 * Resolves a drawable name to an id within the context's own package, and getDrawable builds on
 * that id to load the image through the same resources.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Looks up a theme's drawables by resource name; a name the theme lacks gives 0 or null. */
public class ThemeHelper {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // An id of 0 means the name was not found, so no load is tried.
        return id == 0 ? null : context.getResources().getDrawable(id, null);
    }
}
