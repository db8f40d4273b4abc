package com.android.launcher.bottomsearch

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.android.launcher3.Launcher
import com.android.launcher3.popup.SystemShortcut
import java.util.concurrent.Executor

/**
 * Kept so the type survives shrinking; most members default to "unsupported" answers, so a bare
 * implementation only has to supply the bottom view.
 */
@Keep
interface IBottomSearch :BottomSearchLogger, androidx.lifecycle.DefaultLifecycleObserver {

    companion object{
        /**
         * Returned by getAppWidgetId when no bottom search widget id is known; real widget ids are
         * never negative.
         */
        const val DEFAULT_SEARCH_WIDGET_ID = -1
        const val JUMP_FROM_WIDGET_TAG = "jumpFromSearchWidget"
        const val TURN_SEARCH_BY_LONG_PRESS = "dockLongPress"
        const val TURN_SEARCH_BY_STYLE6_WIDGET = "widgetLongPress"
        const val TURN_SEARCH_BY_SETTINGS = "systemSetting"
        const val OPLUS_BOTTOM_SEARCH_PACKAGE_NAME = "com.heytap.browser"
        /**
         * Extra key whose value is one of the TURN_SEARCH_BY_* constants, recording what turned
         * search on.
         */
        const val TURN_SEARCH_KEY = "source"
        const val KEY_IS_SHOW_SEARCH_BOX = "key_is_show_search_box"
        const val SEARCH_APPEARANCE = "appearance"
        const val SEARCH_SETTINGS = "setting"
    }

    fun launcherSupport(context: Launcher):Boolean = false

    /**
     * 判断设备 是否支持
     * */
    fun deviceSupport(context: Context):Boolean = false

    fun oplusFeatureSupport(context: Context?):Boolean = false

    /**
     * -1 means no height is available; callers must not use it as a size.
     */
    fun getBottomSearchHeight(context: Context):Int = -1

    fun isBottomSearchWidget(name:ComponentName? ):Boolean = false

    fun isBottomSearchWidget(providerInfo: AppWidgetProviderInfo?):Boolean = false

    fun getAppWidgetId(context: Context):Int = DEFAULT_SEARCH_WIDGET_ID

    fun onLauncherCreate(launcher: Launcher){

    }

    fun isBottomEnable(context: Context):Boolean = false

    /**
     * Abstract, unlike the other members: every implementation must supply the view.
     */
    fun getBottomView():View?

    fun setBottomView(view: View?)

    /** The title of the settings entry that turns the bottom search on. */
    fun setMPreferenceTitle(title: Int) {}

    fun getMPreferenceTitle(): Int = 0

    /** A layout restore finished, successfully or not. */
    fun onRestoreLauncher(context: Context, success: Boolean) {}

    fun onLauncherDestroy(launcher: Launcher){ }

    fun oplusAddOrDeleteBottomWidget(launcher: Launcher,isRemove:Boolean){}

    fun dealBottomSearchHostUpdate(launcher: Launcher, packageName: String, executor: Executor){ }

    override fun onDestroy(owner: LifecycleOwner){ }

    /** The provider given as a flattened component name. */
    fun isBottomSearchWidget(provider: String): Boolean = false

    fun featureSupport(): Boolean = false

    /** Shows the bottom widget when it is enabled and supported, else removes it. */
    fun addOrDeleteBottomWidget(launcher: Launcher) {}

    fun getBrowserSettingIntent(fromSettings: Boolean, context: Context): Intent? = null

    fun getSettingShortcut(): SystemShortcut.Factory<com.android.launcher.Launcher>? = null

    /** Records the bottom search switch once, from the system version before this start. */
    fun initSwitchStatus(context: Context, lastVersion: String) {}

    /** Without a bottom widget a provider counts as added only by the plain widget check. */
    fun isBottomWidgetAdded(
        context: Context?, providerName: String?, extras: Bundle?, result: Bundle,
        isWidgetAdded: (String?) -> Boolean,
    ): Boolean = isWidgetAdded(providerName)

    fun needDeleteWidget(context: Context, cn: ComponentName, byLoader: Boolean): Boolean = false

    fun removeBottomWidget(providerName: ComponentName, launcher: com.android.launcher.Launcher): Boolean = false

    /** Without a bottom widget every request is a plain add of the provider's widget. */
    fun requestAddOrDeleteBottomWidget(
        context: Context, providerName: String?, extras: Bundle?, isNeedSnap: Boolean,
        isPreferScreenId: Boolean,
        requestAddOrDeleteAppWidget: (String?, Boolean, Boolean, Boolean) -> Boolean,
        deleteDB: (String?) -> Boolean,
    ): Boolean = requestAddOrDeleteAppWidget(providerName, true, isNeedSnap, isPreferScreenId)
}
