/*
 * Holds the bottom search view for the launcher and decides when the bottom search widget may be
 * added or removed. A request only goes to the subclass's addOrDeleteBottomSearchWidget once the
 * launcher's current user is unlocked. When a Launcher lifecycle owner is destroyed, the view is
 * taken off its drag layer and the stored reference is cleared. Widget deletion frees the id in a
 * widget host and then stores -1, the value getAppWidgetId callers treat as "no widget".
 */
package com.android.launcher.bottomsearch

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.os.Debug
import android.view.View

import androidx.core.view.iterator
import androidx.lifecycle.LifecycleOwner

import com.android.common.config.AnimLogPrinter
import com.android.common.config.ConfigLogUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.views.toShortString
import com.android.launcher3.Launcher
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.pm.UserCache
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.oplus.basecommon.log.LogUtils

import d1.DebugLogHelper

abstract class BottomSearchImpl : IBottomSearch {

    /**
     * Holds the same reference that getBottomView returns and setBottomView writes; as a JvmField,
     * Java callers can also write it directly without going through the setter.
     */
    @JvmField var bottomView: View? = null

    /**
     * While the current user is still locked, this only logs (with the last five callers, at info
     * level) and returns, so the subclass never runs before unlock.
     */
    override fun oplusAddOrDeleteBottomWidget(launcher: Launcher, isRemove: Boolean) {
        val userCache = UserCache.INSTANCE.get(launcher)
        val currentUserUnlocked = userCache.isUserUnlocked(launcher.user)
        if (!currentUserUnlocked) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.print("oplusAddOrDeleteBottomWidget: not isUserUnlocked, callers->", Debug.getCallers(5), getUnifiedTag())
            }
            return
        }
        addOrDeleteBottomSearchWidget(launcher, isRemove)
    }

    override fun getLogTag() = "BottomSearchImpl"

    /**
     * Acts only when the owner is a Launcher, because the view lives in that launcher's drag
     * layer; clearing the reference afterwards keeps a destroyed activity's view from being
     * returned by getBottomView.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (owner is Launcher) {
            val bottomVw = getBottomView()
            if (bottomVw != null) {
                if (LogUtils.isLoggableDebug()) {
                    DebugLogHelper.log("onDestroy: remove bottomView=", bottomVw.toShortString(), getUnifiedTag())
                }
                owner.dragLayer.removeView(bottomVw)
                setBottomView(null)
            }
        }
    }

    /**
     * Stops at the first BottomSearchBoxContainerView child, so only that one is removed even if
     * more exist; returns false when the layer has no such child, including when it is empty.
     */
    fun hasBottomSearchBoxAndRemove(layer: DragLayer, shouldRemove: Boolean): Boolean {
        for (child in layer) {
            if (child is BottomSearchBoxContainerView) {
                if (LogUtils.isLoggableDebug()) {
                    DebugLogHelper.log("hasBottomSearchBoxAndRemove: bottomView=", child.toShortString(), getUnifiedTag())
                }
                if (shouldRemove) {
                    // Returning right after removeView means the loop never continues over a child
                    // list it has just changed.
                    layer.removeView(child)
                }
                return true
            }
        }
        return false
    }

    fun deleteBottomSearchWidget(context: Context) {
        val appWidgetId = getAppWidgetId(context)
        // -1 means no widget id is stored, so a second call after a successful delete does
        // nothing.
        if (appWidgetId == -1) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logDebug(appWidgetId, "deleteAppWidgetId: appWidgetId=", getUnifiedTag())
        }
        // delete widget from host
        val host = LauncherAppWidgetHost(context)
        host.deleteAppWidgetId(appWidgetId)
        // clear the stored widget id
        BottomSearchUtils.updateAppWidgetId(context, -1)
    }

    override fun getAppWidgetId(context: Context): Int {
        return BottomSearchUtils.getAppWidgetId(context)
    }

    override fun launcherSupport(context: Launcher): Boolean {
        // Returns false when both the launcher flag and landscape configuration hold; otherwise
        // support depends only on drawer or standard mode, so a portrait launcher in drawer mode
        // gives true.
        val isOplusDevice = context.isOplusLauncher && context.deviceProfile.config().isLandscape
        if (isOplusDevice) {
            return false
        }
        return LauncherModeManager.getInstance().isInDrawerMode || LauncherModeManager.getInstance().isStandardMode
    }

    override fun setBottomView(bottomView: View?) {
        this.bottomView = bottomView
    }

    override fun getBottomView() = bottomView

    override fun isBottomEnable(context: Context): Boolean {
        return BottomSearchUtils.getBottomSearchBoxShow(context)
    }

    open override fun isBottomSearchWidget(providerInfo: AppWidgetProviderInfo?): Boolean {
        // A null providerInfo gives false; otherwise the check is made on its provider component.
        return providerInfo?.let { isBottomSearchWidget(it.provider) } ?: false
    }

    /**
     * Called by oplusAddOrDeleteBottomWidget only after the user-unlock check has passed.
     */
    abstract fun addOrDeleteBottomSearchWidget(launcher: Launcher, isRemove: Boolean)
}
