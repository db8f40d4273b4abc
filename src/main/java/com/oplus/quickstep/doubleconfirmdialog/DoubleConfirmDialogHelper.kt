/*
 * Shows one confirmation dialog about exiting the task in a task view and reports the positive
 * button to a single registered listener. setButtonClickListener must come before
 * showDismissDoubleConfirmDialog, because every dismiss clears the listener. While the dialog is
 * up, a home key observer and a screen-on listener close it on a home press, a home long press or
 * screen off. The dismiss handler stops both observers and clears the dialog, the listener and the
 * shown flag, so each show starts fresh. All of this state lives in this singleton object.
 */
package com.oplus.quickstep.doubleconfirmdialog

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.android.launcher.HomeKeyObserver
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.ScreenOnTracker
import com.android.quickstep.views.OplusTaskViewImpl
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.log.LogUtils

object DoubleConfirmDialogHelper {
    const val WPS_PC_PACKAGE_NAME = "com.oplus.wpslauncher"
    private const val TAG = "DoubleConfirmDialogHelper"
    /**
     * This is nulled on every dismiss, so it must be set again before each show for the positive
     * button to report anything.
     */
    private var mDialogButtonListener: DoubleConfirmDialogButtonListener? = null
    /**
     * This is assigned by each show, and the dismiss handler expects show to have run first.
     */
    private lateinit var mScreenStateObserver: ScreenOnTracker.ScreenOnListener
    private lateinit var mHomeKeyObserver: HomeKeyObserver

    var mIsDoubleConfirmDialogShown: Boolean = false

    @JvmField
    var mDoubleConfirmDialog: AlertDialog? = null

    @JvmStatic
    private fun onCancelClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    @JvmStatic
    private fun onExitDirectlyClick(di: DialogInterface, i: Int) {
        // The listener is called before dismiss because dismiss fires the handler that nulls this
        // field.
        val doubleConfirmDialogButtonListener = mDialogButtonListener
        if (doubleConfirmDialogButtonListener != null) {
            doubleConfirmDialogButtonListener.onPositiveButtonClick()
        }
        di.dismiss()
    }

    private fun listenHomeKey(context: Context) {
        // A new observer is made for each show, since the previous one was stopped at the last
        // dismiss.
        mHomeKeyObserver = HomeKeyObserver(context)
        mHomeKeyObserver.setHomeKeyListener(object : HomeKeyObserver.OnHomeKeyListener {
            override fun onHomeKeyLongPressed() {
                mDoubleConfirmDialog?.dismiss()
            }

            override fun onHomeKeyPressed() {
                // When the taskbar setting is on and a navigation bar is present, it first updates
                // the taskbar launcher state controller with a fixed flag set to true, and then
                // closes the dialog.
                if (TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
                        && DisplayController.hasNavigationBar()
                ) {
                    TaskbarUtils.getTaskbarLauncherStateController()?.updateStateForFlag(
                        1073741824, true)
                }
                mDoubleConfirmDialog?.dismiss()
            }
        })
        mHomeKeyObserver.startListen()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "start listen home key")
        }
    }

    private fun listenScreenChanged(context: Context) {
        mScreenStateObserver = object : ScreenOnTracker.ScreenOnListener {
            override fun onScreenOnChanged(isOn: Boolean) {
                // Only screen off closes the dialog, and screen on is ignored.
                if (!isOn) {
                    mDoubleConfirmDialog?.dismiss()
                }
            }
        }
        ScreenOnTracker.INSTANCE[context].addListener(mScreenStateObserver)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "start listen screen changed")
        }
    }

    fun setButtonClickListener(listener: DoubleConfirmDialogButtonListener) {
        mDialogButtonListener = listener
    }

    fun showDismissDoubleConfirmDialog(taskView: OplusTaskViewImpl) {
        // It returns early while a dialog is showing, so repeated taps neither stack dialogs nor
        // register the observers twice.
        if (mDoubleConfirmDialog?.isShowing == true) {
            return
        }
        val builder = COUIAlertDialogBuilder(taskView.context)
        builder.setCancelable(true)
        // The title embeds the task header's title text.
        builder.setTitle(
            builder.context.getString(
                R.string.oplus_recent_dismiss_double_confirm_title,
                taskView.headerView.titleTv.text
            )
        )
        builder.setMessage(
            builder.context.getString(
                R.string.oplus_recent_dismiss_double_confirm_message
            )
        )
        builder.setPositiveButton(
            R.string.oplus_recent_dismiss_double_confirm_exit_directly
        ) { di, i -> onExitDirectlyClick(di, i) }
        builder.setNegativeButton(
            R.string.oplus_recent_dismiss_double_confirm_cancel
        ) { di, i -> onCancelClick(di, i) }
        // show() builds and displays the dialog, and the observers and dismiss handler are
        // attached after that.
        mDoubleConfirmDialog = builder.show()
        listenHomeKey(taskView.context)
        listenScreenChanged(taskView.context)
        // This handler runs after either button, a back or outside cancel, a home key press or
        // screen off, and it tears down both observers so they do not outlive the dialog.
        mDoubleConfirmDialog?.setOnDismissListener { dialog: DialogInterface? ->
            mIsDoubleConfirmDialogShown = false
            mDoubleConfirmDialog = null
            mDialogButtonListener = null
            mHomeKeyObserver.stopListen()
            // It uses the same task view context as show did, to reach the tracker that the
            // listener was added to.
            ScreenOnTracker.INSTANCE[taskView.context].removeListener(mScreenStateObserver)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "stop all listeners")
            }
        }
    }
}
