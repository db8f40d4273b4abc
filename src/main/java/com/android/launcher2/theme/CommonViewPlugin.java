/*
 * Reads the wallpaper and app background names from a JSON config and resolves each in the theme
 * context, keeping both the Drawable and its resource id.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONObject;

public class CommonViewPlugin {
    private static final String TAG = "CommonViewPlugin";
    public Drawable wallpaper;

    /**
     * Resource id for the same name as wallpaper, for callers that need an id rather than a
     * Drawable.
     */
    public int wallpaperRes;

    public Drawable appsBackground;

    public int appsBackgroundRes;

    /**
     * On any exception the error is logged and the instance is returned with unset fields at null
     * or 0; e.g. a failure on appsBackground still keeps both wallpaper values.
     */
    public static CommonViewPlugin parsingViewsConfig(String viewsConfig) {
        CommonViewPlugin commonViewPlugin = new CommonViewPlugin();
        try {
            Context pluginContext = ThemeManager.get().getThemeContext();
            pluginContext.getResources();
            ThemeManager.get().getThemeContext().getPackageName();
            JSONObject jsonObject = new JSONObject(viewsConfig);


            String wallpaper = jsonObject.optString("wallpaper");
            commonViewPlugin.wallpaper = ThemeHelper.getDrawable(pluginContext, wallpaper);
            commonViewPlugin.wallpaperRes = ThemeHelper.getDrawableId(pluginContext, wallpaper);


            String appsBackground = jsonObject.optString("appsBackground");
            commonViewPlugin.appsBackground = ThemeHelper.getDrawable(pluginContext, appsBackground);
            commonViewPlugin.appsBackgroundRes = ThemeHelper.getDrawableId(pluginContext, appsBackground);


        } catch (Exception e) {
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }


        return commonViewPlugin;
    }


}
