/*
 * Reacts to the taskbar expand-area setting by adding or removing the expanded dock area of the
 * hotseat. The settings listener, registered through registerSpChangeListener, clears the last
 * shown expand data when the switch turns off. It then applies the change at once, or on a folded
 * fold screen only marks it as pending. switchExpandHotseatIfNeeded later applies a pending change
 * once the screen is expanded again. onExpandSwitchStateChange reloads recent-task data when the
 * switch is on, posts removeExpandViews to the main thread when it is off, and always clears the
 * pending mark.
 */
package com.android.launcher3.hotseat.expand

import com.android.common.LauncherApplication
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.DisplayUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

@Suppress("ktlint:standard:property-naming")
object ExpandSwitchHelper {
    private const val TAG = "ExpandSwitchHelper"
    // set true when the switch changes while the fold screen is folded, so the change is applied once back to large screen mode
    private var foldedScreenSwitchStateChanged : Boolean = false
    /**
     * Runs on every change of the expand-area setting. The listener argument is ignored, and the
     * current value is read back through isSwitchOn.
     */
    private val mOnSettingsChangeListener = SettingsCache.OnChangeListener { _ ->
        if (!isSwitchOn()) {
            LogUtils.d("Hotseat_expand", TAG, "expand switch off to clear lastFinalShownExpandDataList")
            // The shown data is cleared even while folded, so it is already empty when the views
            // are removed later.
            ExpandDataManager.lastFinalShownExpandDataList.clear()
        }

        if (ScreenUtils.isFoldScreenFolded()) {
            LogUtils.d("Hotseat_expand", TAG, "mark to switch expand dock on/off when back to large screen mode")
            foldedScreenSwitchStateChanged = true
        } else {
            onExpandSwitchStateChange()
        }
    }

    /**
     * Lazy, so the config is fetched from the application context on first use rather than when
     * the object is loaded.
     */
    private val mTaskbarSettingsConfig: TaskbarSettingsConfig by lazy {
        TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
    }

    @JvmStatic
    fun switchExpandHotseatIfNeeded() {
        // All three conditions must hold: a pending mark alone does nothing while the screen is
        // still folded or the launcher does not match folding mode.
        if (ScreenUtils.isFoldScreenExpanded() && foldedScreenSwitchStateChanged && DisplayUtils.isLauncherMatchFoldingMode()) {
            LogUtils.d("Hotseat_expand", "start to switch expand dock on/off when back to large screen mode")
            onExpandSwitchStateChange() // onExpandSwitchStateChange will change foldedScreenSwitchStateChanged to false
        }
    }

    @JvmStatic
    fun expandSwitchOffAndRemoveDirtyData(itemInfo: ItemInfo): Boolean {
        if (!isSwitchOn()) {
            // expand switch off, remove the item from the bg data model
            val launcher = TaskbarUtils.getOplusLauncher()
            // With no launcher, model or data model, the removal is skipped, yet true is still
            // returned.
            launcher?.model?.mBgDataModel?.removeItem(LauncherApplication.getAppContext(), itemInfo)
            if (HotseatItemUtils.isExpandDividerItem(itemInfo)) {
                HotseatDividerHelper.setExpandDividerView(null)
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun isSwitchOn() : Boolean {
        return mTaskbarSettingsConfig.isTaskbarExpandAreaSettingEnable()
    }

    @JvmStatic
    fun onExpandSwitchStateChange() {
        val enable = isSwitchOn()
        if (LogUtils.isLoggableDebug()) {
            LogControllerWriter.write("onChange->dock expand switch change,switchOn:", "Hotseat_expand", TAG, enable)
        }
        if (enable) {
            // The two boolean arguments passed to updateDockerRecentTaskData are swapped depending
            // on enableUpdateExpandFlag.
            if (ExpandDataManager.enableUpdateExpandFlag) {
                ExpandDataManager.updateDockerRecentTaskData(LauncherApplication.getAppContext(), true, false)
            } else {
                ExpandDataManager.updateDockerRecentTaskData(LauncherApplication.getAppContext(), false, true)
            }
        } else {
            // View removal changes the hotseat's children, so it is posted to the main executor
            // instead of running on the caller's thread.
            Executors.MAIN_EXECUTOR.execute { removeExpandViews() }
        }
        //reset flag
        foldedScreenSwitchStateChanged = false
        LogUtils.d("Hotseat_expand", TAG, "reset isNeedUpdateSwitch to false")
    }

    @JvmStatic
    fun registerSpChangeListener() {
            mTaskbarSettingsConfig.registerTaskbarExpandAreaEnableSetting(mOnSettingsChangeListener)
    }

    @JvmStatic
    fun unregisterSpChangeListener() {
            mTaskbarSettingsConfig.unregisterTaskbarExpandAreaEnableSetting(mOnSettingsChangeListener)
    }

    private fun removeExpandViews() {
        // Returns early when no launcher instance exists, or when the background data holds no
        // expand item or divider; in that case the subscribe divider cleanup below is skipped as
        // well.
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
        if (!HotseatDividerHelper.hasExpandItemOrDividerInBgData()) {
            LogUtils.d("Hotseat_expand", TAG, "onExpandSwitchStateChange,no expand item disable,return")
            return
        }
        for (child in ExpandUtils.getHotseatExpandViews()) {
            // Each expand view carries its ItemInfo as its tag, and the item is removed from both
            // the data model and the hotseat layout.
            val info = child.tag as ItemInfo
            launcher.model.mBgDataModel.removeItem(launcher.applicationContext, info)
            launcher.hotseat?.removeView(child)
            // expand divider item
            if (info.itemType == 201) {
                HotseatDividerHelper.setExpandDividerView(null)
            }
        }

        // remove the subscribe divider once no subscribe item is left
        if (SubscribeUtils.getHotseatNormalItemViews().isEmpty() && HotseatDividerHelper.hasSubscribeDividerView()) {
            // The divider's ItemInfo is likewise read from its tag before the divider is removed
            // from the model, the layout and the helper.
            val subscribeDividerView = HotseatDividerHelper.getSubscribeDividerView()
            launcher.model.mBgDataModel.removeItem(
                    launcher.applicationContext, subscribeDividerView?.tag as ItemInfo)
            launcher.hotseat?.removeView(subscribeDividerView)
            HotseatDividerHelper.setSubscribeDividerView(null)
        }

        launcher.hotseat?.onSubscribeItemChange(null)
    }

}
