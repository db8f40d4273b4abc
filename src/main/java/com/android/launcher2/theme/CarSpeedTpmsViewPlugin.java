/*
 * Turns a JSON layout config into the drawables used by the speed, lane-change and tyre-pressure
 * views. parsingViewsConfig resolves every named resource against the current theme context from
 * ThemeManager, so that context must be set before the call. Each JSON key maps to one public
 * field of a new instance. The instance is returned even when parsing fails part way, with the
 * fields not yet parsed left null.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSpeedTpmsViewPlugin {
    private static final String TAG = "CarSpeedTpmsViewPlugin";



    /**
     * 车速3D效果动画
     */
    public int[] car_speed_anim_array;


    /**
     * 车辆变道效果播放背景
     */
    public Drawable car_effect_bg;
    /**
     * 车道线位置图片
     */
    public Drawable adas_drive_line_offset;
    /**
     * 车辆变道状态提示
     */
    public Drawable adas_warning_car;
    /**
     * 行车、熄火状态提示
     */
    public Drawable adas_warning_stop_go;
    /**
     * 车道线开关指示
     */
    public Drawable car_light;
    /**
     * 轮胎压力图片背景
     */
    public Drawable tpms_bg;
    /**
     * 轮胎压力背景
     */
    public Drawable car_tyre_bg;
    /**
     * 轮胎压力车辆
     */
    public Drawable car_tyre_car;

    /**
     * Never throws: any exception, including malformed JSON or a missing theme context, is logged
     * and the partly filled instance is returned. Fields are filled in the order written, so a
     * failure on one key leaves every field after it null while earlier ones keep their values.
     */
    public static CarSpeedTpmsViewPlugin parsingViewsConfig(String viewsConfig) {
        CarSpeedTpmsViewPlugin carSpeedTpmsViewPlugin = new CarSpeedTpmsViewPlugin();
        try {
            Context pluginContext = ThemeManager.get().getThemeContext();
            // If the theme context is null this call throws, so nothing is parsed and an instance
            // with every field null comes back.
            pluginContext.getResources();
            ThemeManager.get().getThemeContext().getPackageName();
            JSONObject jsonObject = new JSONObject(viewsConfig);


            //car_speed_anim_array
            JSONArray car_speed_anim_array = jsonObject.optJSONArray("car_speed_anim_array");
            // An absent or empty array leaves the field null rather than a zero-length array, so
            // readers of the field can see null.
            if (car_speed_anim_array != null && car_speed_anim_array.length() > 0) {
                carSpeedTpmsViewPlugin.car_speed_anim_array = new int[car_speed_anim_array.length()];
                Log.d(TAG, "parsingViewsConfig: "+jsonObject);
                for (int i = 0; i < car_speed_anim_array.length(); i++) {
                    String optString = car_speed_anim_array.optString(i);
                    // Each name becomes a drawable resource id at the same index, e.g. a
                    // three-name array yields a three-element int array in the listed order.
                    carSpeedTpmsViewPlugin.car_speed_anim_array[i] = ThemeHelper.getDrawableId(pluginContext,optString);
                }

            }




            //car_effect_bg
            String car_effect_bg = jsonObject.optString("car_effect_bg");
            // optString yields an empty string for an absent key instead of throwing, so the
            // lookup still runs; the same pattern repeats for each single drawable below.
            carSpeedTpmsViewPlugin.car_effect_bg = ThemeHelper.getDrawable(pluginContext, car_effect_bg);


            String adas_drive_line_offset = jsonObject.optString("adas_drive_line_offset");
            carSpeedTpmsViewPlugin.adas_drive_line_offset = ThemeHelper.getDrawable(pluginContext, adas_drive_line_offset);


            String adas_warning_car = jsonObject.optString("adas_warning_car");
            carSpeedTpmsViewPlugin.adas_warning_car = ThemeHelper.getDrawable(pluginContext, adas_warning_car);


            String adas_warning_stop_go = jsonObject.optString("adas_warning_stop_go");
            carSpeedTpmsViewPlugin.adas_warning_stop_go = ThemeHelper.getDrawable(pluginContext, adas_warning_stop_go);

            String car_light = jsonObject.optString("car_light");
            carSpeedTpmsViewPlugin.car_light = ThemeHelper.getDrawable(pluginContext, car_light);


            String tpms_bg = jsonObject.optString("tpms_bg");
            carSpeedTpmsViewPlugin.tpms_bg = ThemeHelper.getDrawable(pluginContext, tpms_bg);


            String car_tyre_bg = jsonObject.optString("car_tyre_bg");
            carSpeedTpmsViewPlugin.car_tyre_bg = ThemeHelper.getDrawable(pluginContext, car_tyre_bg);


            String car_tyre_car = jsonObject.optString("car_tyre_car");
            carSpeedTpmsViewPlugin.car_tyre_car = ThemeHelper.getDrawable(pluginContext, car_tyre_car);


        } catch (Exception e) {
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }


        return carSpeedTpmsViewPlugin;
    }

}
