/*
 * Loads the drawables for the custom-app views from a flat JSON object: the bottom list, dialog,
 * scrollbar thumb and track, confirm and cancel buttons, and selection tip. Each key is resolved
 * to a Drawable in the theme context from ThemeManager and stored in the matching public field of
 * a fresh instance.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONObject;

/**
 * 自定义应用
 */
public class CustomAppViewPlugin {
    private static final String TAG = "CustomAppViewPlugin";

    /**
     * 底部列表背景
     */
    public Drawable bottomListBackground;

    /**
     * 对话框背景
     */

    public Drawable dialogBackground;

    /**
     * 滚动列表游标
     */
    public Drawable scrollbarThumb;

    /**
     * 滚动列表轨道
     */
    public Drawable scrollbarTrack;


    /**
     * 确定按钮背景
     */
    public Drawable btnConfirmBackground;

    /**
     * 取消按钮背景
     */
    public Drawable btnCancelBackground;

    /**
     * 列表项选中提示
     */
    public Drawable itemCheckTip;




    /**
     * Always returns a new instance. Exceptions from JSON parsing or lookups are logged and stop
     * the remaining assignments, so later fields stay null. Malformed input fails at the
     * JSONObject constructor and yields an instance with every field null.
     */
    public static CustomAppViewPlugin parsingViewsConfig(String viewsConfig) {
        CustomAppViewPlugin customAppViewPlugin = new CustomAppViewPlugin();
        try {
            Context pluginContext = ThemeManager.get().getThemeContext();
            // A null theme context makes this call throw, which skips all parsing below.
            pluginContext.getResources();
            ThemeManager.get().getThemeContext().getPackageName();
            JSONObject jsonObject = new JSONObject(viewsConfig);


            String bottomListBackground = jsonObject.optString("bottomListBackground");
            customAppViewPlugin.bottomListBackground = ThemeHelper.getDrawable(pluginContext, bottomListBackground);


            String dialogBackground = jsonObject.optString("dialogBackground");
            customAppViewPlugin.dialogBackground = ThemeHelper.getDrawable(pluginContext, dialogBackground);


            String scrollbarThumb = jsonObject.optString("scrollbarThumb");
            customAppViewPlugin.scrollbarThumb = ThemeHelper.getDrawable(pluginContext, scrollbarThumb);


            String scrollbarTrack = jsonObject.optString("scrollbarTrack");
            customAppViewPlugin.scrollbarTrack = ThemeHelper.getDrawable(pluginContext, scrollbarTrack);


            String btnConfirmBackground = jsonObject.optString("btnConfirmBackground");
            customAppViewPlugin.btnConfirmBackground = ThemeHelper.getDrawable(pluginContext, btnConfirmBackground);


            String btnCancelBackground = jsonObject.optString("btnCancelBackground");
            customAppViewPlugin.btnCancelBackground = ThemeHelper.getDrawable(pluginContext, btnCancelBackground);


            // Set last, so it is the first field left null when any earlier lookup throws.
            String itemCheckTip = jsonObject.optString("itemCheckTip");
            customAppViewPlugin.itemCheckTip = ThemeHelper.getDrawable(pluginContext, itemCheckTip);

        } catch (Exception e) {
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }


        // Returned whether or not parsing finished; a partial result can only be told from a full
        // one by checking fields for null.
        return customAppViewPlugin;
    }

}
