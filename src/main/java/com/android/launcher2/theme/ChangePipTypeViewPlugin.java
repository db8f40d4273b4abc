/*
 * Builds the drawables for the picture-in-picture type switcher from a JSON config, resolving each
 * name in the theme context held by ThemeManager. Two animation drawables sit at the top level,
 * while the bound-type icons and the two button groups come from the nested objects
 * "pip_view_bind_type", "btnChangePipType" and "btnApps". The returned instance is never null, but
 * any field whose key comes after a failure stays null.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONObject;

public class ChangePipTypeViewPlugin {
    private static final String TAG = "ChangePipTypeViewPlugin";
    /**
     * 扩展布局动画
     */
    public Drawable changePipAppAnimExpand;


    /**
     * Counterpart to changePipAppAnimExpand, read from the top-level key changePipAppAnimSpread.
     */
    public Drawable changePipAppAnimSpread;

    /**
     * 导航窗口类型，已绑定车机导航
     */
    public Drawable btn_navi_drawable;


    /**
     * 记录仪窗口类型，已绑定车机记录仪
     */
    public Drawable btn_dvr_drawable;

    /**
     * 视频窗口类型
     */
    public Drawable btn_video_drawable;


    /**
     * 全屏按钮背景
     */
    public Drawable btnChangePipTypeBg;

    /**
     * Button image for the expand state; the field below holds the spread state, and both are read
     * from the btnChangePipType object.
     */
    public Drawable btnChangePipTypeExpandSrc;

    public Drawable btnChangePipTypeSpreadSrc;


    /**
     * 应用按钮背景
     */
    public Drawable btnAppsBg;

    /**
     * Exceptions are logged, not rethrown, and the partly filled instance is returned.
     */
    public static ChangePipTypeViewPlugin parsingViewsConfig(String viewsConfig) {
        ChangePipTypeViewPlugin changePipTypeViewPlugin = new ChangePipTypeViewPlugin();
        try {
            Context pluginContext = ThemeManager.get().getThemeContext();
            pluginContext.getResources();
            ThemeManager.get().getThemeContext().getPackageName();
            JSONObject jsonObject = new JSONObject(viewsConfig);


            String changePipAppAnimExpand = jsonObject.optString("changePipAppAnimExpand");
            changePipTypeViewPlugin.changePipAppAnimExpand = ThemeHelper.getDrawable(pluginContext, changePipAppAnimExpand);


            String changePipAppAnimSpread = jsonObject.optString("changePipAppAnimSpread");
            changePipTypeViewPlugin.changePipAppAnimSpread = ThemeHelper.getDrawable(pluginContext, changePipAppAnimSpread);


            // optJSONObject returns null for a missing key, so if "pip_view_bind_type" is absent
            // the next line throws NullPointerException. The catch logs it, and every field from
            // here on stays null while the two animation drawables are kept.
            JSONObject pip_view_bind_type_jsonObject = jsonObject.optJSONObject("pip_view_bind_type");
            String btn_navi_drawable = pip_view_bind_type_jsonObject.optString("btn_navi_drawable");
            changePipTypeViewPlugin.btn_navi_drawable = ThemeHelper.getDrawable(pluginContext, btn_navi_drawable);


            String btn_dvr_drawable = pip_view_bind_type_jsonObject.optString("btn_dvr_drawable");
            changePipTypeViewPlugin.btn_dvr_drawable = ThemeHelper.getDrawable(pluginContext, btn_dvr_drawable);

            String btn_video_drawable = pip_view_bind_type_jsonObject.optString("btn_video_drawable");
            changePipTypeViewPlugin.btn_video_drawable = ThemeHelper.getDrawable(pluginContext, btn_video_drawable);


            //btnChangePipType
            JSONObject btnChangePipType_jsonObject = jsonObject.optJSONObject("btnChangePipType");
            // Both button objects use the same key "background", so each nested object is read on
            // its own; a missing "btnChangePipType" likewise stops parsing before btnAppsBg is
            // set.
            String btnChangePipTypeBg = btnChangePipType_jsonObject.optString("background");
            changePipTypeViewPlugin.btnChangePipTypeBg = ThemeHelper.getDrawable(pluginContext, btnChangePipTypeBg);


            String srcExpand = btnChangePipType_jsonObject.optString("srcExpand");
            changePipTypeViewPlugin.btnChangePipTypeExpandSrc = ThemeHelper.getDrawable(pluginContext, srcExpand);

            String srcSpread = btnChangePipType_jsonObject.optString("srcSpread");
            changePipTypeViewPlugin.btnChangePipTypeSpreadSrc = ThemeHelper.getDrawable(pluginContext, srcSpread);


            //btnApps
            JSONObject btnApps_jsonObject = jsonObject.optJSONObject("btnApps");
            String btnAppsBackground = btnApps_jsonObject.optString("background");
            changePipTypeViewPlugin.btnAppsBg = ThemeHelper.getDrawable(pluginContext, btnAppsBackground);


        } catch (Exception e) {
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }


        return changePipTypeViewPlugin;
    }
}
