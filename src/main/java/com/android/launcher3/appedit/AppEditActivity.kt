/*
 * Shows an app-editing bottom-sheet panel for one app and ends the activity when that panel is
 * dismissed. AppCustomizerManager builds the panel from the package, component, title and uid
 * passed in the launching intent. onCreate reads the extras and records the night-mode and
 * orientation baselines, then showDialogView builds the panel and, after DISMISS_DELAYED ms,
 * attaches a dismiss listener through showDialogViewForLauncher. mCurrentIndex and mLastIndex are
 * shared between onConfigurationChanged and that listener, so a dismiss caused by re-showing the
 * panel does not finish the activity. Stopping, a fold change or a real dismiss finishes it, and
 * the receiver and fold callback registered in onCreate are released in onDestroy.
 */
package com.android.launcher3.appedit

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.fragment.app.FragmentActivity
import com.android.common.util.FoldStateMonitor
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.quickstep.util.animation.AnimInfo
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IntentUtils
import java.util.function.Consumer
import kotlin.jvm.JvmStatic

class AppEditActivity : FragmentActivity(){

    companion object {
        private val TAG = "AppEditActivity"
        const val KEY_PACKAGE_NAME = "packageName"
        const val KEY_TITLE_NAME = "titleName"
        const val KEY_COMPONENT_NAME = "componentName"
        const val KEY_APP_UID = "appUid"

        const val DISMISS_DELAYED = 100L

        const val REQUEST_CODE_FOR_APP_EDIT = 100001

        /**
         * Carries only the package and title back to a caller; the component and uid are not
         * included.
         */
        fun createResultIntent(packageName: String?, title: String?) : Intent {
            val intent = Intent()
            intent.putExtra(KEY_PACKAGE_NAME, packageName)
            intent.putExtra(KEY_TITLE_NAME, title)
            return intent
        }

        /**
         * Starts the activity in a fresh task, clearing any existing one, with no window
         * transition, and returns the same intent it launched.
         */
        @JvmStatic
        fun startAct(
            cxt: Activity,
            packageName: String?,
            componentName: String?,
            title: CharSequence?,
            appUid: Int?
        ) : Intent {
            val intent = Intent(cxt, AppEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(KEY_PACKAGE_NAME, packageName)
            intent.putExtra(KEY_TITLE_NAME, title)
            intent.putExtra(KEY_COMPONENT_NAME, componentName)
            intent.putExtra(KEY_APP_UID, appUid)
            cxt.startActivity(intent)
            cxt.overridePendingTransition(0, 0)
            return intent
        }

        /**
         * Runs DISMISS_DELAYED ms after showDialogView and reads mPanel.dialog at that moment; if
         * it is null or not a COUIBottomSheetDialog, no listener is set and a dismiss will not
         * finish the activity.
         */
        private fun showDialogViewForLauncher(activity: AppEditActivity, launcher: Launcher?) {
            LogUtils.d(AppEditConfig.TAG, TAG, "COUIBottomSheetDialog ${activity.mPanel.dialog}")

            (activity.mPanel.dialog as? COUIBottomSheetDialog)?.apply {
                setOnDismissListener(object : DialogInterface.OnDismissListener {

                    override fun onDismiss(dialogInterface: DialogInterface?) {
                        // A dismiss caused by re-showing the panel after a UI mode change must not finish the activity
                        if (activity.mCurrentIndex != activity.mLastIndex) {
                            // Example: a night-mode switch moves mCurrentIndex from 0 to 1; this
                            // dismiss sees 1 != 0, sets mLastIndex to 1 and returns, so the next
                            // dismiss of the re-shown panel finishes normally.
                            activity.mLastIndex = activity.mCurrentIndex
                            return
                        }
                        // Only when the launcher is settled in all apps does it hide the
                        // launcher's drag layer before finishing and fade it back in on the
                        // launcher's next draw; otherwise it just finishes.
                        if (launcher != null && launcher.stateManager != null && launcher.stateManager!!.isInStableState(
                                LauncherState.ALL_APPS)) {
                            LogUtils.d(TAG, "all apps: onDialog dismiss.")
                            launcher.dragLayer.visibility = View.INVISIBLE
                            activity.finish()
                            val listener: ViewTreeObserver.OnPreDrawListener =
                                object : ViewTreeObserver.OnPreDrawListener {
                                    override fun onPreDraw(): Boolean {
                                        LogUtils.d(TAG, "launcher onPreDraw, run the wallpaper animation.")
                                        activity.animateAlphaInDragLayer(launcher)
                                        activity.animateWallpaperBlurIn(launcher)
                                        // Removing itself makes the fade and blur run once, on the
                                        // first pre-draw after the launcher is shown again.
                                        launcher.dragLayer.viewTreeObserver.removeOnPreDrawListener(this)
                                        return true
                                    }
                                }
                            launcher.dragLayer.viewTreeObserver.addOnPreDrawListener(listener)
                        } else {
                            activity.finish()
                        }
                        // Keeps both indices equal after a real dismiss, so the check above stays
                        // false until the next mode change.
                        activity.mLastIndex = activity.mCurrentIndex
                    }
                })
            }
        }
    }

    var mPackageName: String? = null
    var mComponentName: String? = null
    var mTitleName: String? = null
    var mAppUid : Int = 0
    /**
     * Incremented by onConfigurationChanged before a re-show and compared with mLastIndex in the
     * dismiss listener.
     */
    var mCurrentIndex = 0
    var mLastIndex = 0
    /**
     * Night-mode bits and orientation seen last, used to tell which configuration change happened.
     */
    var mCurrentMode = 0
    var mCurrentOrientation = 0


    val mAppEditBroadcastReceiver = AppCustomizerManager.AppEditBroadcastReceiver()
    /**
     * Replaced on each showDialogView; this default instance stays when the package or title is
     * missing.
     */
    var mPanel: COUIBottomSheetDialogFragment = COUIBottomSheetDialogFragment()

    override fun finish() {
        super.finish()
        // Suppresses the exit animation on every finish, including those from onStop, fold changes
        // and dismiss.
        overridePendingTransition(0, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newMode: Int = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val orientation: Int = newConfig.orientation
        val dialog: Dialog? = mPanel.getDialog()
        if (dialog != null && dialog.isShowing()) {
            // An orientation change only dismisses, without bumping mCurrentIndex, so the dismiss
            // listener finishes the activity.
            if (mCurrentOrientation != orientation) {
                mPanel.getDialog()?.dismiss()
            } else if (mCurrentMode != newMode) {
                mCurrentIndex++
                mPanel.getDialog()?.dismiss()
                showDialogView()
                mCurrentMode = newMode
            }
        }
        // The orientation baseline is updated on every change, whether or not a dialog was
        // showing.
        mCurrentOrientation = orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gesture_tutorial_activity)
        COUIThemeOverlay.d().a(this)
        mPackageName = IntentUtils.getStringExtra(intent, KEY_PACKAGE_NAME)
        mComponentName = IntentUtils.getStringExtra(intent, KEY_COMPONENT_NAME)
        mTitleName = IntentUtils.getStringExtra(intent, KEY_TITLE_NAME)
        // A missing uid reads as 0.
        mAppUid = IntentUtils.getIntExtra(intent, KEY_APP_UID, 0)
        // Baselines for onConfigurationChanged, masked to the night-mode bits only.
        mCurrentMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        mCurrentOrientation = resources.configuration.orientation

        LogUtils.d(AppEditConfig.TAG, TAG,
            " onCreate packageName $mPackageName" +
                    "  componentName $mComponentName" +
                    "  appUid ${mAppUid}" +
                    "  titleName $mTitleName")

        showDialogView()
        // Forwards each broadcast result, together with this activity, to AppCustomizerManager;
        // released in onDestroy.
        mAppEditBroadcastReceiver.registerReceiver(this) {
                packageName, componentName, userId, titleName, result, isColorOsOther ->
            AppCustomizerManager.getInstance()
                .handlerLauncherDestory(this, packageName, componentName,
                    userId, titleName, result, isColorOsOther)
        }

        FoldStateMonitor.getInstance(this).addCallback(mFoldStateChangeCallback)

        AppCustomizerManager.getInstance().onAppEditActivityShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAppEditBroadcastReceiver.unRegisterReceiver(this)
        FoldStateMonitor.getInstance(this).removeCallback(mFoldStateChangeCallback)
        AppCustomizerManager.getInstance().onAppEditActivityDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground ends the activity rather than keeping it behind other tasks.
        finish()
    }

    fun showDialogView() {
        val pkgName = mPackageName
        val titleName = mTitleName

        // Without a package or title no panel is shown and no dismiss listener is attached.
        if (pkgName == null || titleName == null) return

        mPanel = AppCustomizerManager.showPanelFragment(pkgName, mComponentName, mAppUid, titleName, this)

        // May be null when no launcher activity has been created; the dismiss listener then falls
        // back to a plain finish.
        val launcher =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        findViewById<View>(android.R.id.content)?.apply {
            // The dismiss listener is attached only after this delay, not immediately after the
            // panel is built.
            postDelayed({ showDialogViewForLauncher(this@AppEditActivity, launcher) },
                DISMISS_DELAYED)
        }
    }

    fun animateAlphaInDragLayer(launcher: Launcher) {
        val animationImpl = launcher.dragLayer.animationImpl
        // Starts fully transparent so the spring runs from 0 to 1; if no animation can be created,
        // alpha jumps straight to 1.
        animationImpl.setAlphaWithoutAnim(0F)
        val animInfo = AnimInfo(0F, 1F)
            .setResetWhenEnd(false)
            .setSceneFlag(128)
            .setSpring(true)
        val animation = launcher.dragLayer.animationImpl.createAlphaSpringAnim(animInfo)
        if (animation == null) {
            animationImpl.setAlphaWithoutAnim(1F)
        }
        animation?.apply {
            spring.setStiffness(986.96F)
            spring.setDampingRatio(1.0F)
            minimumVisibleChange = 0.01f
            LogUtils.d(TAG, "all apps: animate to show draglayer.")
            start()
        }
        // Made visible in both cases, undoing the INVISIBLE set in the dismiss listener before the
        // fade starts.
        launcher.dragLayer.visibility = View.VISIBLE
    }

    fun animateWallpaperBlurIn(launcher: Launcher) {
        // Runs only when isLevelBPlusOrHigher holds and the launcher is settled in all apps; a
        // null animation is logged and not started.
        if (LauncherAnimConfig.isLevelBPlusOrHigher) {
            launcher.stateManager?.also {
                if(it.isInStableState(LauncherState.ALL_APPS)) {
                    val animInfo = AnimInfo(0F, 1F)
                        .setSceneFlag(128)
                        .setSpring(true)
                        .setResetWhenEnd(false)
                    val animation = launcher.depthController.depthAnimImpl.createWallpaperBlurSpringAnim(animInfo)
                    animation?.spring?.setStiffness(600F)?.setDampingRatio(1.0F)
                    animation?.minimumVisibleChange = 0.01f
                    com.android.common.config.DebugLog2.log("run wallpaper blur in animation: ", TAG, animation != null)
                    animation?.start()
                }
            }
        }
    }

    private fun onFoldChange(isFold: Boolean) {
        // The fold direction is ignored, so any fold change finishes the activity unless it is
        // already destroyed.
        if (!isDestroyed) {
            finish()
        }
    }


    /**
     * A single field, so the same instance is added in onCreate and removed in onDestroy.
     */
    private val mFoldStateChangeCallback: Consumer<Boolean> =
        Consumer { onFoldChange(it!!) }
}
