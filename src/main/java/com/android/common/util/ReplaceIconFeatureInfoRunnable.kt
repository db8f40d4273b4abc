/*
 * Resets the launcher database and reloads it when two things hold: the replace-icon init flag in
 * the launcher prefs is unset, and no layout update is pending after cota. The reset happens only
 * if the workspace customizer is a GeneralCotaCustomizer.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.android.launcher.DefaultWorkspaceHelper
import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher.operators.GeneralCotaCustomizer

/**
 * 未完成替换图标初始化且无需在cota后更新布局时，重置数据库并重新加载
 */
internal val ReplaceIconFeatureInfoRunnable: Runnable = Runnable {
    val context = LauncherApplication.getAppContext()
    val prefs = LauncherSharedPrefs.getLauncherPrefs(context)
    //读取launcher的SharePerf值(默认为false)
    val isReplacePackageSharePrefsValue =
        prefs.getBoolean("replaceIcon_init_launcher", false)
    if (isReplacePackageSharePrefsValue.not()
        //是否需要在cota后更新布局
        && CustomLayoutHelper.getInstance().needUpdateLayoutAfterCota(context).not()
    ) {
        val customizer = DefaultWorkspaceHelper.getCustomizer()
        // Any other customizer type is left untouched, so the runnable then does nothing.
        if(customizer is GeneralCotaCustomizer){
            customizer.resetDatabaseAndReload(context)
        }
    }
}
