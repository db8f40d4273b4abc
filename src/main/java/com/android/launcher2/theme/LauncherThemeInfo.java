/*
 * Describes a launcher theme. When the view plugins are initialised, it marks the theme type as 1
 * and reads six JSON layout files from the plugin's assets, handing each to the matching parser.
 * The files are read through the plugin context, while each parser looks up the drawable names in
 * ThemeManager's theme context.
 */
package com.android.launcher2.theme;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.theme.FileUtils;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;

/**
 * 桌面皮肤信息类
 */
public class LauncherThemeInfo extends ThemeSwitchInfo {
    private static final String TAG = "LauncherThemeInfo";

    /**
     * Filled by initViewPlugin; null until that method has run.
     */
    public CommonViewPlugin commonViewPlugin;
    public CarSpeedTpmsViewPlugin carSpeedTpmsViewPlugin;
    public MultiWidgetViewPlugin multiWidgetViewPlugin;
    public PipViewPlugin pipViewPlugin;
    public ChangePipTypeViewPlugin changePipTypeViewPlugin;
    public CustomAppViewPlugin customAppViewPlugin;


    /**
     * 初始化页面，初始化通用view
     */
    @Override
    public void initViewPlugin() {
        super.initViewPlugin();

        //设置皮肤类型（1：桌面皮肤）
        themeType = 1;


        //初始化常用view
        final Context pluginContext = getPlugin().getPluginContext();

        //解析字符串创建对象
        String stringFromAssets = FileUtils.getStringFromAssets(pluginContext, "layout_common.json");
        // Each parser logs and swallows its own errors, so one bad file leaves only its plugin
        // partly empty and the later files are still read.
        commonViewPlugin = CommonViewPlugin.parsingViewsConfig(stringFromAssets);

        String stringFromAssets2 = FileUtils.getStringFromAssets(pluginContext, "layout_car_speed_tpms.json");
        carSpeedTpmsViewPlugin = CarSpeedTpmsViewPlugin.parsingViewsConfig(stringFromAssets2);

        String stringFromAssets3 = FileUtils.getStringFromAssets(pluginContext, "layout_widget.json");
        multiWidgetViewPlugin = MultiWidgetViewPlugin.parsingViewsConfig(stringFromAssets3);


        String stringFromAssets4 = FileUtils.getStringFromAssets(pluginContext, "layout_pip.json");
        pipViewPlugin = PipViewPlugin.parsingViewsConfig(stringFromAssets4);


        String stringFromAssets5 = FileUtils.getStringFromAssets(pluginContext, "change_pip_type.json");
        changePipTypeViewPlugin = ChangePipTypeViewPlugin.parsingViewsConfig(stringFromAssets5);


        String stringFromAssets6 = FileUtils.getStringFromAssets(pluginContext, "layout_custom_app.json");
        customAppViewPlugin = CustomAppViewPlugin.parsingViewsConfig(stringFromAssets6);

    }
}
