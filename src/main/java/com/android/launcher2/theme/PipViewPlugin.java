/*
 * Reads a flat theme JSON object with five image-name keys and resolves each one to a drawable
 * through ThemeHelper, using ThemeManager's theme context, into the public fields of a new
 * PipViewPlugin. Lookups run in key order, and the first exception ends the run.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONObject;

public class PipViewPlugin {

    private static final String TAG = "PipViewPlugin";
    public Drawable pipBackground; // 画中画布局背景
    public Drawable pipAppNotFindBackground; // pip应用没找到背景
    public Drawable pipAppNotFind; // pip应用找不到
    public Drawable dvrAppNotFind; // dvr应用找不到
    public Drawable changeBindNavi; // 切换导航

    public PipViewPlugin() {
    }

    /**
     * Never returns null. On invalid JSON the JSONObject constructor throws, the error is logged,
     * and all five fields stay null. A failure during a later lookup keeps the drawables already
     * assigned. A missing key gives optString an empty name rather than an exception, so an absent
     * key does not stop the lookups after it.
     */
    public static PipViewPlugin parsingViewsConfig(String json) {
        PipViewPlugin plugin = new PipViewPlugin();
        try {
            Context context = ThemeManager.get().getThemeContext();
            context.getResources();
            ThemeManager.get().getThemeContext().getPackageName();

            JSONObject jsonObject = new JSONObject(json);
            String pipBg = jsonObject.optString("pipBackground");
            plugin.pipBackground = ThemeHelper.getDrawable(
                    context, pipBg);
            // 画中画应用未找到背景
            String pipAppNotFindBackground = jsonObject.optString("pipAppNotFindBackground");
            plugin.pipAppNotFindBackground = ThemeHelper.getDrawable(
                    context, pipAppNotFindBackground);
            // 画中画应用为找到
            String pipAppNotFind = jsonObject.optString("pipAppNotFind");
            plugin.pipAppNotFind = ThemeHelper.getDrawable(context, pipAppNotFind);
            // dvr应用找不到
            String dvrAppNotFind = jsonObject.optString("dvrAppNotFind");
            plugin.dvrAppNotFind = ThemeHelper.getDrawable(context, dvrAppNotFind);
            // 切换导航
            String changeBindNavi = jsonObject.optString("changeBindNavi");
            plugin.changeBindNavi = ThemeHelper.getDrawable(context, changeBindNavi);

            return plugin;
        } catch (Exception e) {
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }
        return plugin;
    }
}
