/*
 * Builds and shows a bottom dialog for a folder recommendation, with up to two switches: one for
 * footer recommendations and one for content recommendations. The dialog can be closed by a home
 * key press or long press, the cancel icon, or the negative button. showRecommendSettingDialog
 * creates the content switch helper, inflates the layout, and shows or hides each panel according
 * to the constructor flags. It then wires the switch listeners, starts the home key observer and
 * builds the dialog, whose dismiss listener stops that observer. The dialog and helper are kept in
 * fields so that dismissDialog, the home key callbacks and the delayed content runnable can reach
 * them later.
 */
package com.android.launcher.folder.recommend

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.HomeKeyObserver
import com.android.launcher.folder.download.ReportController
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

/**
 * this helper will show the setting dialog, and control the dismiss logic
 */
class RecommendSettingDialogHelper(
    val context: Context,
    val mIsSupportFooterRecommend: Boolean,
    val mIsSupportContentRecommend: Boolean
) {
    /**
     * Null until the first show call, and replaced on each later one; every dismiss path goes
     * through this field, so it only reaches the most recent dialog.
     */
    var recommendSettingDialog: AlertDialog?=null
    /**
     * Rebuilt on each show call and bound to that call's recommendId; dismissDialog also closes
     * its secondDialog.
     */
    var recommendContentSwitchHelper:RecommendContentSwitchHelper?=null
    /**
     * Assigned only in listenHomeKey, so touching it before showRecommendSettingDialog throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeKeyObserver: HomeKeyObserver
    private fun listenHomeKey() {
        // A new observer is created on every call, replacing the previous reference.
        homeKeyObserver = HomeKeyObserver(context)
        homeKeyObserver.setHomeKeyListener(object : HomeKeyObserver.OnHomeKeyListener {
            override fun onHomeKeyPressed() {
                recommendSettingDialog?.dismiss()
            }

            override fun onHomeKeyLongPressed() {
                recommendSettingDialog?.dismiss()
            }
        })
        homeKeyObserver.startListen()
    }

    /**
     * dismiss the panel
     */
    fun dismissDialog() {
        LogUtils.d(TAG,"dismissDialog")
        // The nested dialog is closed before the main one; either being null is skipped without
        // error.
        recommendContentSwitchHelper?.secondDialog?.dismiss()
        recommendSettingDialog?.dismiss()
    }

    /**
     * this method will show the dialog, which can control the footer and content support
     * show or not
     */
    fun showRecommendSettingDialog(recommendId: Int) {
        val switchManageHelper = SwitchManageHelper.getInstance(context)
        recommendContentSwitchHelper = RecommendContentSwitchHelper(context,recommendId)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView =
            inflater.inflate(R.layout.oplus_folder_recommend_panel_dialog, null) as View
        val contentPanel = dialogView.findViewById<FrameLayout>(R.id.content_panel)
        val contentDivider = dialogView.findViewById<ImageView>(R.id.divider_content)
        val footerPanel = dialogView.findViewById<FrameLayout>(R.id.footer_panel)
        val footerDivider = dialogView.findViewById<ImageView>(R.id.divider_footer)
        if (mIsSupportFooterRecommend) {
            footerPanel?.visibility = View.VISIBLE
            footerDivider?.visibility = View.VISIBLE
            val footerSwitch = dialogView.findViewById<COUISwitch>(R.id.footer_recommend_switch)
            footerSwitch?.apply {
                isChecked = switchManageHelper.isSwitchEnable()
                setOnClickListener {
                    // The click has already toggled the switch, so when the launcher is locked it
                    // is flipped back and nothing is saved or reported.
                    if (OplusLauncherDbUtils.checkLauncherLockedAndToast(context, dialogView)) {
                        isChecked = !isChecked
                        return@setOnClickListener
                    }
                    // The footer choice is stored at once, unlike the content switch, which is
                    // delayed.
                    switchManageHelper.setSwitchByUser(isChecked)
                    // Element code 3 marks the footer switch, with its new state sent as 1 or 0.
                    ReportController.sInstance.notifyFolderElementClicked(
                        recommendId,
                        3,
                        footerSwitchState = if (isChecked) 1 else 0
                    )
                }
            }
        } else {
            footerPanel?.visibility = View.GONE
            footerDivider?.visibility = View.GONE
        }
        if (mIsSupportContentRecommend) {
            contentPanel?.visibility = View.VISIBLE
            contentDivider?.visibility = View.VISIBLE
            val contentSwitch =
                dialogView.findViewById<COUISwitch>(R.id.content_recommend_switch)
            contentSwitch?.let { couis ->
                val recommendContentSwitchRunnable =
                    Runnable { applyContentRecommendState(couis, this) }
                couis.isChecked = RecommendContentSwitchHelper.isSwitchEnable()
                couis.setOnClickListener {
                    if (OplusLauncherDbUtils.checkLauncherLockedAndToast(couis.context, dialogView)) {
                        couis.isChecked = !couis.isChecked
                        return@setOnClickListener
                    }
                    // Removing the earlier runnable before posting again means only the last tap
                    // within SWITCH_DELAY is applied; for example, taps at 0 ms and 200 ms give
                    // one apply at about 650 ms.
                    OplusExecutors.UI_HELPER_EXECUTOR
                        .getHandler()
                        .removeCallbacks(recommendContentSwitchRunnable)
                    OplusExecutors.UI_HELPER_EXECUTOR
                        .getHandler()
                        .postDelayed(recommendContentSwitchRunnable, SWITCH_DELAY)
                    // Reported on every tap with element code 2, even when the applied change is
                    // later merged with other taps.
                    ReportController.sInstance.notifyFolderElementClicked(
                        recommendId,
                        2,
                        if (couis.isChecked) 1 else 0
                    )
                }
            }
        } else {
            contentPanel?.visibility = View.GONE
            contentDivider?.visibility = View.GONE
        }
        val toolbarItem0 = dialogView.findViewById<ViewGroup>(R.id.toolbar)
        toolbarItem0?.let {
            val cancelTV = it.findViewById<ImageView>(R.id.cancel)
            cancelTV?.let { cancel ->
                val cancelLayoutParams = cancel.layoutParams as FrameLayout.LayoutParams
                // The margin goes on the side the icon starts from: right in RTL layouts, left
                // otherwise.
                if (Utilities.isRtl(cancel.context.resources)) {
                    cancelLayoutParams.rightMargin = cancel.context.resources
                            .getDimensionPixelSize(R.dimen.cancel_margin)
                } else {
                    cancelLayoutParams.leftMargin = cancel.context.resources
                            .getDimensionPixelSize(R.dimen.cancel_margin)
                }
                cancel.layoutParams = cancelLayoutParams
                // Posting waits until layout has run, so the toolbar and icon heights used for
                // centering are measured values.
                cancel.post { centerImageVertically(cancel, it) }
                cancel.setOnClickListener { recommendSettingDialog?.dismiss() }
            }
        }
        // The observer starts before the dialog exists; a home press in between finds a null
        // dialog and does nothing.
        listenHomeKey()
        recommendSettingDialog = COUIAlertDialogBuilder(
            context,
            R.style.COUIAlertDialog_BottomWarning
        ).apply {
            setView(dialogView)
            setTitle(context.getString(R.string.recommend_app_content_setting_title_new))
            setNegativeButton(context.getString(R.string.alert_hide_cancel)
            ) { _: DialogInterface?, _: Int -> recommendSettingDialog?.dismiss() }
            setBlurBackgroundDrawable(true)
            // This is the only place the observer is stopped, so every dismiss path ends the
            // listening.
            setOnDismissListener {
                homeKeyObserver.stopListen()
            }
        }.show()
    }

    companion object {
        private const val TAG = "RecommendSettingDialogHelper"
        private const val SWITCH_DELAY: Long = 450

        /**
         * Passes the current dialog to the content helper along with the switch's checked state.
         */
        private fun applyContentRecommendState(
            switch: COUISwitch?,
            recommendSettingDialogHelper: RecommendSettingDialogHelper
        ) {
            switch?.let {
                recommendSettingDialogHelper.recommendContentSwitchHelper?.setRecommendState(
                    it.isChecked,recommendSettingDialogHelper.recommendSettingDialog)
            }
        }

        private fun centerImageVertically(imageView: ImageView, panel: ViewGroup) {
            val linearLayoutParams = imageView.layoutParams as FrameLayout.LayoutParams
            // The leftover height is split evenly: with a 120 px toolbar and a 48 px icon, the top
            // and bottom margins are each 36 px; an odd difference such as 73 rounds down to 36.
            linearLayoutParams.topMargin = (panel.height - imageView.height) / 2
            linearLayoutParams.bottomMargin = (panel.height - imageView.height) / 2
            imageView.layoutParams = linearLayoutParams
        }
    }

}
