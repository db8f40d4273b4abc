/*
 * Builds the list of recommend folders from the launcher's background model when it is created,
 * then handles the folder content recommend setting being toggled. Turning the setting on passes 1
 * to FolderRecommendUtils.setAppStoreContentRecommend and asks the model to refresh market
 * recommend data. Turning it off may stop recommending at once. But if some recommend folders hold
 * only recommend items, it dismisses the settings panel and shows a second confirm dialog instead.
 * Confirming stops recommending and disbands those folders, while cancelling writes 1 back to the
 * switch preference, which the companion functions read for callers that have no instance.
 */
package com.android.launcher.folder.recommend

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.launcher.HomeKeyObserver
import com.android.launcher.Launcher
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.model.data.FolderInfo
import com.android.statistics.FolderStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors

public class RecommendContentSwitchHelper(context: Context, currentRecommendId: Int) {
    val context: Context
    private val currentRecommendId: Int
    /**
     * Subset of recommendFolders in which every item passes isRecommendItemInfo, empty folders
     * included; these are disbanded rather than stripped when the setting is turned off. Both
     * lists are filled once in the constructor and not refreshed afterwards.
     */
    private val disbandRecommendFolders: MutableList<FolderInfo>
    /**
     * Assigned by listenHomeKey; the dialog's dismiss listener reads it, so it must be set before
     * the dialog can be dismissed.
     */
    lateinit var homeKeyObserver: HomeKeyObserver
    val recommendFolders: MutableList<FolderInfo>
    var secondDialog: Dialog? = null
    private val preferenceHelper: OplusSharedPreferenceHelper
    /**
     * Main-looper handler; the panel dismissal and the delayed second dialog are queued here, and
     * the dialog's dismiss listener clears it.
     */
    private val handler: Handler

    init {

        this.context = context
        this.currentRecommendId = currentRecommendId
        this.recommendFolders = ArrayList()
        this.disbandRecommendFolders = ArrayList()
        this.preferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        this.handler = Handler(Looper.getMainLooper())
        initRecommendFolders()
    }

    private fun initRecommendFolders() {
        // Without a LauncherAppState instance both lists stay empty, so turning the switch off
        // goes straight to stopAppStoreContentRecommend with no dialog.
        val bgModel = LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel ?: return
        // Holds the model's monitor while walking its folders, so code that also synchronizes on
        // bgModel cannot change them mid-loop.
        synchronized(bgModel) {

            for (folderInfo in bgModel.folders) {
                LogUtils.d(TAG, "folder = " + folderInfo.title)
                if (FolderRecommendUtils.isRecommendFolder(folderInfo)) {
                    recommendFolders.add(folderInfo)
                    if (isEnableDisbandFolder(folderInfo)) {
                        disbandRecommendFolders.add(folderInfo)
                    }
                }
            }
        }
    }

    /*
     * To check if all icons in the folder are recommended icons or empty folders
     * If it is a recommended folder and all icons are recommended icons, or if the recommended folder is empty, tip and dismiss the folder
     * */
    private fun isEnableDisbandFolder(folderInfo: FolderInfo): Boolean {
        // Starts true, so a folder with no contents counts as disbandable; a single non-recommend
        // item makes the result false.
        var isEnable = true
        for (workspaceItemInfo in folderInfo.contents) {
            if (!FolderRecommendUtils.isRecommendItemInfo(workspaceItemInfo)) {
                isEnable = false
            }
        }
        return isEnable;
    }

    fun setRecommendState(
        isChecked: Boolean,
        panelView: AlertDialog?
    ) {
        DebugLog2.logBoolean("setRecommendState: isChecked = ", TAG, isChecked)
        if (isChecked) {
            openAppStoreContentRecommend()
        } else if (disbandRecommendFolders.isNotEmpty()) {
            // Both posts run on the main looper in order: the panel is dismissed first, and the
            // confirm dialog is built and shown 240 ms later.
            handler.post { panelView?.dismiss() }
            handler.postDelayed({ showSecondConfirmDialog() }, 240L)
        } else {
            // No folder qualifies for disbanding, so every recommend folder is only stripped of
            // its recommend items, without asking.
            stopAppStoreContentRecommend(false)
        }
    }

    private fun stopAppStoreContentRecommend(isDeleteMarketInfo: Boolean) {
        // Report that the recommend setting has been turned off
        FolderStatisticsManager.getInstance().statsRecommendFolderSettingsStates(false)
        FolderRecommendUtils.setAppStoreContentRecommend(context, 0)
        // The cast requires context to be a Launcher, otherwise it throws on the main executor.
        Executors.MAIN_EXECUTOR.execute {
            val launcher = context as Launcher
            // Folders that are going to be disbanded are skipped here
            for (folderInfo in recommendFolders) {
                // Folders on the disband list are left for disbandFolder, which the positive
                // callback runs after this method.
                if (!disbandRecommendFolders.contains(folderInfo)) {
                    FolderRecommendUtils.removeRecommendItems(
                        folderInfo,
                        launcher,
                        isDeleteMarketInfo
                    )
                }
            }
        }
        // Database cleanup is queued separately on the model executor, so it is not ordered
        // against the item removal above.
        OplusExecutors.MODEL_EXECUTOR
            .execute { FolderRecommendDbUtil.sInstance.deleteOtherModeData() }
    }

    private fun disbandFolder() {
        val launcher: Launcher = context as Launcher
        // When this check returns true no folder is disbanded, although the positive callback has
        // already stopped recommending by then.
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
            return
        }
        for (recommendFolder: FolderInfo in disbandRecommendFolders) {
            // Each folder's home screen view is looked up by its item id in the workspace and
            // handed over together with its FolderInfo.
            launcher.disbandFolder(
                WorkspaceHelper.getHomescreenIconByItemId(launcher.workspace, recommendFolder.id),
                recommendFolder
            )
        }
    }

    private fun showSecondConfirmDialog() {
        secondDialog = RecommendDialogBuilder(context)
            .setTitle(context.getString(R.string.second_dialog_close_new))
            .setMessage(initMessage())
            .setPositiveText(context.getString(R.string.confirm_close))
            .setNegativeText(context.getString(R.string.recommend_dialog_cancel))
            .setDialogOnClickCallback(dialogButtonClickCallback)
            .createDialog()
        // Must run before the dismiss listener can fire, because that listener calls stopListen on
        // the lateinit observer.
        listenHomeKey()
        secondDialog?.setOnDismissListener {
            // Drops every pending message on this helper's handler, so nothing queued runs after
            // the dialog closes.
            handler.removeCallbacksAndMessages(null)
            homeKeyObserver.stopListen()
        }
        secondDialog?.show()
        // The title view is looked up only after show, once the dialog's views exist; if no
        // alertTitle view is found, the style is skipped.
        secondDialog?.findViewById<TextView>(R.id.alertTitle)
            ?.setTextAppearance(R.style.COUIAlertDialogTitleStyle_Recommend)
    }

    private fun initMessage(): String {
        var msg = ""
        // Picks the string that has one title per folder for one to five folders. For example,
        // seven folders use the greater-than-five string with only the first five titles. With no
        // folders the message stays empty, but setRecommendState shows the dialog only when the
        // list is non-empty.
        when (disbandRecommendFolders.size) {
            1 -> {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_one,
                    disbandRecommendFolders[0].title
                )
            }
            2 -> {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_two,
                    disbandRecommendFolders[0].title, disbandRecommendFolders[1].title
                )
            }
            3 -> {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_three,
                    disbandRecommendFolders[0].title, disbandRecommendFolders[1].title,
                    disbandRecommendFolders[2].title
                )
            }
            4 -> {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_four,
                    disbandRecommendFolders[0].title, disbandRecommendFolders[1].title,
                    disbandRecommendFolders[2].title, disbandRecommendFolders[3].title
                )
            }
            5 -> {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_five,
                    disbandRecommendFolders[0].title, disbandRecommendFolders[1].title,
                    disbandRecommendFolders[2].title, disbandRecommendFolders[3].title,
                    disbandRecommendFolders[4].title
                )
            }
            else -> if (disbandRecommendFolders.size > 5) {
                msg = context.resources.getString(
                    R.string.rf_content_setting_close_greater_than_five,
                    disbandRecommendFolders[0].title, disbandRecommendFolders[1].title,
                    disbandRecommendFolders[2].title, disbandRecommendFolders[3].title,
                    disbandRecommendFolders[4].title
                )
            }
        }
        return msg
    }

    private fun listenHomeKey() {
        homeKeyObserver = HomeKeyObserver(context)
        homeKeyObserver.setHomeKeyListener(object :
            HomeKeyObserver.OnHomeKeyListener {
            override fun onHomeKeyPressed() {
                // A home key press or long press closes the dialog, which runs the dismiss
                // listener that stops this observer.
                secondDialog?.dismiss()
            }

            override fun onHomeKeyLongPressed() {
                secondDialog?.dismiss()
            }
        })
        homeKeyObserver.startListen()
    }

    /**
     * Negative writes 1 back to the switch preference, so isSwitchEnable reports true again.
     * Positive stops recommending, closes the dialog, then disbands the listed folders.
     */
    private val dialogButtonClickCallback: DialogButtonClickCallback =
        object : DialogButtonClickCallback {
            override fun onNegativeButtonClick() {
                preferenceHelper.putIntPref(
                    "folder_content_recommend_switch", 1
                )
            }

            override fun onPositiveButtonClick() {
                // false is forwarded as isDeleteMarketInfo to removeRecommendItems for the folders
                // that are not disbanded.
                stopAppStoreContentRecommend(false)
                secondDialog?.dismiss()
                disbandFolder()
            }
        }

    private fun openAppStoreContentRecommend() {
        FolderRecommendUtils.setAppStoreContentRecommend(
            context,
            1
        )
        // Uses getInstance rather than getInstanceNoCreate, as initRecommendFolders does, to reach
        // the model for the refresh.
        LauncherAppState.getInstance(context).model.onMarketRecommendDataUpdate()
    }

    companion object {
        private const val LEFT = 1
        private const val NUM_0 = 0
        private const val NUM_1 = 1
        private const val NUM_2 = 2
        private const val NUM_3 = 3
        private const val NUM_4 = 4
        private const val NUM_5 = 5
        private const val RIGHT = 2
        private const val TAG = "RecommendContentSwitchHelper"

        /**
         * judge whether folder content recommend switch is on
         */
        @JvmStatic
        fun isSwitchEnable(): Boolean {
            val mSharedContext: Context = LauncherApplication.getAppContext()
            val mSharedPreferenceHelper: OplusSharedPreferenceHelper =
                OplusSharedPreferenceHelper.getInstance(mSharedContext)
            // The default -999 means a key that was never written is neither enabled nor disabled.
            // isSwitchEnable needs exactly 1 and isSwitchDisable exactly 0, so both return false
            // for -999 or any other value.
            return mSharedPreferenceHelper.getIntPref(
                "folder_content_recommend_switch",
                -999
            ) == 1
        }

        /**
         * judge whether folder content recommend switch is off
         */
        @JvmStatic
        fun isSwitchDisable(): Boolean {
            val mSharedContext: Context = LauncherApplication.getAppContext()
            val mSharedPreferenceHelper: OplusSharedPreferenceHelper =
                OplusSharedPreferenceHelper.getInstance(mSharedContext)
            // Counterpart of isSwitchEnable, true only for a stored 0.
            return mSharedPreferenceHelper.getIntPref(
                "folder_content_recommend_switch",
                -999
            ) == 0
        }
    }
}
