/*
 * Decides whether app-suggest cards show without padding, and pushes JSON event messages to cards
 * on the workspace. isEnabled runs a chain of checks that ends in the rus helper. One of those
 * checks reads a global setting that only updateCardNoPaddingSetting writes, and only while it is
 * unset, so that method must run first for isEnabled to ever return true. Each notify method
 * builds an {"event", "data"} object and passes its string form to sendMessage, either for one
 * card or for every entry that getAreaWidgets(2) returns on each CellLayout child of the
 * workspace. transformLaunchStateToDisplayState maps launcher states to card display states.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.content.Context
import android.provider.Settings
import android.view.ViewGroup

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils

import org.json.JSONObject

object AppSuggestNopaddingHelper {
    const val TAG = "AppSuggestNopaddingHelper"
    /**
     * Global setting where -1 (absent) means undecided, 0 means off and 1 means on; isEnabled
     * accepts only 1.
     */
    const val SETTING_SUPPORT_CARD_NO_PADDING_KEY = "launcher_support_card_no_padding"

    @JvmStatic
    val isEnabled: Boolean
        get() {
            // The checks run in order, and the first one that matches logs and returns false; the
            // rus helper's answer is used only when none of them match.
            when {
                FeatureOption.isSellMode -> {
                    LogUtils.d(TAG, "isEnabled isSellMode return false")
                    return false
                }

                LauncherModeManager.getInstance().isInSimpleMode -> {
                    LogUtils.d(TAG, "isEnabled isInSimpleMode return false")
                    return false
                }

                !AppFeatureUtils.isSupportAppSuggestCardNoPadding -> {
                    LogUtils.d(TAG, "isEnabled FeatureOption return false")
                    return false
                }

                // The default of -1 means a device where the setting was never written fails this
                // check, just as one set to 0 does.
                Settings.Global.getInt(
                    LauncherApplication.getAppContext().contentResolver,
                    SETTING_SUPPORT_CARD_NO_PADDING_KEY,
                    -1
                ) != 1 -> {
                    LogUtils.d(TAG, "isEnabled ota user return false")
                    return false
                }
            }
            val resultSupport: Boolean = AppSuggestNopaddingRusHelper.isAppSuggestNoPaddingEnabled()
            LogUtils.d(TAG, "isEnabled rus = $resultSupport")
            return resultSupport
        }

    @JvmStatic
    fun notifyAppEditChanged(packageName: String, className: String, userId: Int, title: String, modify: Int, reset: Boolean) {
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
        if (launcher == null || launcher.workspace == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyCardViewAppEditChanged launcher or workspace is null")
            }
            return
        }
        val json = JSONObject()
        json.put("event", "LAUNCHER_DESKTOP_APP_CHANGE")
        json.put("data", JSONObject().apply {
            put("changeType", modify)
            put("packageName", packageName)
            put("className", className)
            put("userId", userId)
            put("title", title)
            put("reset", reset)
        })
        LogUtils.d(TAG, "notifyCardViewAppEditChanged notify = $json")
        // Returns silently if the workspace is not a ViewGroup, after the JSON has already been
        // built and logged.
        val workspace = launcher.workspace as? ViewGroup ?: return
        val childCount = workspace.childCount
        for (i in 0 until childCount) {
            val child = workspace.getChildAt(i) as? CellLayout
            // The cast is unconditional, so every entry returned here must be a LauncherCardView
            // or the loop throws.
            child?.getAreaWidgets(2)?.forEach { cardView ->
                (cardView as LauncherCardView).sendMessage(json.toString())
            }
        }
    }

    @JvmStatic
    fun notifyCardDisplayState(cardView: CommonCardView, state: CardDisPlayStateForEngine) {
        val cardModel = cardView.cardModelWrapper.cardModel
        if (cardModel?.supportCardNoPadding() != true) {
            return
        }
        val json = JSONObject()
        json.put("event", "LAUNCHER_CARD_DISPLAY_STATE_CHANGE")
        json.put("data", JSONObject().apply {
            put("cardDisplayState", state.ordinal)
            put("smooth", true)
        })
        cardView.sendMessage(json.toString())
        LogUtils.d(TAG, "${cardView.logCardInfo()}notifyCardDisplayState notify = $json")
    }

    @JvmStatic
    fun notifyCardDisplayStateNoSmooth() {
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
        if (launcher == null || launcher.workspace == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyCardDisplayStateNoSmooth launcher or workspace is null")
            }
            return
        }
        val workspace = launcher.workspace as? ViewGroup ?: return
        val json = JSONObject()
        json.put("event", "LAUNCHER_CARD_DISPLAY_STATE_CHANGE")
        json.put("data", JSONObject().apply {
            put("cardDisplayState", CardDisPlayStateForEngine.SPREAD.ordinal)
            put("smooth", false)
        })
        val childCount = workspace.childCount
        for (i in 0 until childCount) {
            val child = workspace.getChildAt(i) as? CellLayout
            child?.getAreaWidgets(2)?.forEach { cardView ->
                val customCardView = cardView as? CommonCardView ?: return@forEach
                if (customCardView.cardModelWrapper?.cardModel?.supportCardNoPadding() == true) {
                    customCardView.sendMessage(json.toString())
                    LogUtils.d(TAG, "${customCardView.logCardInfo()}notifyCardDisplayStateNoSmooth notify = $json")
                }
            }
        }
    }

    @JvmStatic
    fun notifyLayoutChanged(layout: String, cardView: LauncherCardView) {
        val customCardView = cardView as? CommonCardView ?: return
        if (customCardView.cardModelWrapper?.cardModel?.supportCardNoPadding() != true) {
            return
        }
        val workspace = Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher
        if (workspace == null || workspace.workspace == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyCardViewAppEditChanged launcher or workspace is null")
            }
            return
        }
        val json = JSONObject()
        json.put("event", "LAUNCHER_LAYOUT_CHANGE")
        json.put("data", JSONObject(layout))
        LogUtils.d(TAG, "notifyLayoutChanged notify = $json, ${cardView.logCardInfo()}")
        cardView.sendMessage(json.toString())
    }

    @JvmStatic
    fun transformLaunchStateToDisplayState(state: LauncherState, stateManager: CardStateManager?): CardDisplayState? {
        return when (state) {
            LauncherState.TOGGLE_BAR,
            LauncherState.PAGE_PREVIEW -> CardDisplayState.COMPACT
            LauncherState.SPRING_LOADED ->  CardDisplayState.COMPACT_NO_TITLE
            LauncherState.OVERVIEW -> stateManager?.getState()
            else -> CardDisplayState.SPREAD
        }
    }

    @JvmStatic
    fun updateCardNoPaddingSetting(context: Context) {
        if (Settings.Global.getInt(
                context.contentResolver,
                SETTING_SUPPORT_CARD_NO_PADDING_KEY,
                -1
            ) == -1
        ) {
            val hasAppSuggestCardOnWorkspace = LauncherCardUtil.hasAppSuggestCardOnDesktopFromDb(context)
            LogUtils.d(TAG, "updateCardNoPaddingSetting hasAppSuggestCardOnWorkspace:$hasAppSuggestCardOnWorkspace" +
                    " sIsOtaVersionUpdate:${LauncherModeManager.isOtaVersionUpdate()}")
            Settings.Global.putInt(
                context.contentResolver,
                SETTING_SUPPORT_CARD_NO_PADDING_KEY,
                if (LauncherModeManager.isOtaVersionUpdate() && hasAppSuggestCardOnWorkspace) 0 else 1
            )
        }
    }
}
