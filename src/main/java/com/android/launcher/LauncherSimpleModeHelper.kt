/*
 * Tracks the simple-mode setting through three Settings.Secure keys and drives the launcher
 * between simple mode and the mode it had before. A singleton holds the cached setting value, a
 * switching flag and load-progress flags. An inner ContentObserver on a main-looper handler reads
 * a changed key and calls switchModeIfNeeded, which sets the new mode and then, on the model
 * executor, stops and resets the loader, saves the layout, updates icon and font sizes and posts
 * UI work back to the main thread. Loader callbacks such as onWorkspaceFinishBinding and
 * onLayoutLoadEndOrCancel clear the switching flag, and a delayed runnable clears it after ten
 * seconds if no callback does. registerSettingsObserver must run first, since it also sets the
 * resolver that switchModeIfNeeded and switchToForeground write through.
 */
package com.android.launcher

import android.app.Activity
import android.app.ActivityManager
import android.app.IActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.compose.ui.platform.PairLogAndPreviewMath
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils2
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherModeUtil
import com.android.common.util.LauncherSimpleModeIconUtils
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.CareModeSimpleLayoutCompat
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.popup.pendingcard.PendingCardContainer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver
import d1.DebugLogHelper
import java.io.PrintWriter

/**
 * The constructor is private, so the single instance is reached only through getInstance.
 */
class LauncherSimpleModeHelper private constructor() {
    companion object {
        const val KEY_SIMPLE_MODE_ENABLED_FROM_SCENES: String = "simple_mode_enabled"
        const val KEY_SIMPLE_MODE_ENABLED_FROM_SETTINGS: String = "simple_mode_enabled_from_settings"
        const val SIMPLE_MODE_OTHER_APPS_FOLDER_TITLE: String = "Other Apps"

        private const val TAG = "LauncherSimpleModeSwitchHelper"
        private const val DELAY_KILL_SIMPLE_MODE = 10 * 1000L
        /**
         * Delay after which mResetSwitchingStateRunnable clears a switch that no loader callback
         * has finished.
         */
        private const val DELAY_RESET_SWITCHING_STATE = 10 * 1000L
        private const val PKG_NAME_SIMPLE_MODE = "com.coloros.scenemode"
        private const val PKG_NAME_LAUNCHER = "com.android.launcher"
        private const val PKG_NAME_SETTINGS = "com.android.settings"
        /**
         * Secure key set to 0 when a switch starts and set back to 1 by switchToForeground once
         * the hotseat has bound.
         */
        private const val KEY_LAUNCHER_LOAD_DONE = "launcher_load_done"
        const val KEY_NEW_SIMPLE_MODE_ENABLED: String = "system_layout_care_mode_states"
        /**
         * Metadata key read from the scene-mode package's application info in
         * isSimpleModeGuidCardValid.
         */
        private const val SIMPLE_META_DATA_NAME = "com.oplus.ocs.card.AUTH_CODE"

        const val NOT_FOLLOW_CONFIG_FONT_SIZE: Boolean = true

        const val NOT_FOLLOW_CONFIG_ICON_SIZE: Boolean = true

        /**
         * Volatile so that a thread reading outside the lock in getInstance sees the fully
         * published instance.
         */
        @Volatile
        private var sInstance: LauncherSimpleModeHelper? = null;

        @JvmStatic
        fun getInstance(): LauncherSimpleModeHelper {
            // The outer check skips the lock once the instance exists, and the inner check stops a
            // thread that waited on the lock from creating a second one.
            if (sInstance == null) {
                synchronized(LauncherSimpleModeHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = LauncherSimpleModeHelper();
                    }
                }
            }
            return sInstance!!;
        }

        private fun reinitDeviceProfile(launcher: Launcher?) {
            launcher?.let {
                // Passes the current inv back into initDeviceProfile, so sizes are rebuilt after
                // the icon and font sizes have changed.
                it.initDeviceProfile(it.deviceProfile.config().inv)
            }
        }

        private fun resetSwitchingStateFromHelper(helper: LauncherSimpleModeHelper) {
            helper.setSimpleModeSwitching(false)
        }

        private fun clearPendingBindsOnLauncher(launcher: Launcher) {
            launcher.clearPendingBinds()
        }

        private fun releaseCpuUxBoost() {
            // The UX hint is tied to the calling thread id, so both boostCpuUx and this method are
            // posted to MAIN_EXECUTOR to act on the same thread.
            LauncherBooster.getCpu().setUx(false, Process.myTid());
        }

        private fun boostCpuUx() {
            LauncherBooster.getCpu().setUx(true, Process.myTid());
        }
    }

    /**
     * Read once at construction. When it is false, isSimpleModeEnable and isSimpleModeSwitching
     * are always false and registerSettingsObserver returns early.
     */
    private val mIsSupportSimpleMode: Boolean = FeatureOption.isSupportSimpleModeLauncher()
    /**
     * -1 means no value has been seen yet. It is updated only in onChange, so isSimpleModeEnable
     * stays false until the first observed change.
     */
    private var mIsSimpleModeEnableValue: Int = -1

    private var mContext: Context? =
            LauncherApplication.getAppContext()
    /**
     * Delivers observer callbacks on the main thread. unregisterSettingsObserver empties its
     * queue.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on the model executor's handler, not on mHandler, and cancelled or re-armed by every
     * setSimpleModeSwitching call.
     */
    private var mResetSwitchingStateRunnable: Runnable = Runnable {
        resetSwitchingStateFromHelper(this)
    }
    private var mActivityManager: IActivityManager? = ActivityManager.getService()

    private var mResolver: ContentResolver? = null
    private var mObserver: SimpleModeStateValueChangeObserver? = null
    /**
     * In-memory copy of KEY_LAUNCHER_LOAD_DONE, so switchToForeground writes 1 only once after
     * each switch.
     */
    private var mKeyLauncherLoadDone: Int = 0

    /**
     * Volatile because it can be written from a different thread than the one that reads it in
     * onWorkspaceFinishBinding.
     */
    @Volatile
    private var mMarkCareModePendingAfterRestore = false

    val isSimpleModeSwitching: Boolean
        get() = mIsSupportSimpleMode && mIsSimpleModeSwitching

    var isSimpleModeChangedFromRestore: Boolean = false
        private set

    private var mIsSimpleModeSwitching: Boolean = false

    inner class SimpleModeStateValueChangeObserver(handler: Handler?) :
            ContentObserver(handler) {
        /**
         * The key is the URI's last path segment, and a missing setting reads as -1. Only the
         * three watched keys with a value different from the cache start a switch: for example,
         * after a cached 0, a 1 switches with enable true, and a second 1 is ignored. Any value
         * other than 1, including -1, means disable.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            val key = uri?.lastPathSegment
            val value = Settings.Secure.getInt(mResolver, key, -1)
            LogUtils.d(TAG, "---onChange, key:$key, value:$value")
            if ((TextUtils.equals(key, KEY_SIMPLE_MODE_ENABLED_FROM_SCENES) ||
                            TextUtils.equals(key, KEY_SIMPLE_MODE_ENABLED_FROM_SETTINGS) ||
                            TextUtils.equals(key, KEY_NEW_SIMPLE_MODE_ENABLED)) &&
                    mIsSimpleModeEnableValue != value) {
                mIsSimpleModeEnableValue = value
                switchModeIfNeeded(value == 1, "simpleModeEnableChange")
            }
        }
    }

    val isSimpleModeEnable: Boolean
        get() {
            if (mIsSupportSimpleMode && mIsSimpleModeEnableValue == 1) {
                return true
            }
            return false
        }

    private fun finishLauncherIfNeeded(context: Context?, reason: String) {
        if (context is Activity) {
            if (isSimpleModeSwitching) {
                if (LogUtils.isLoggableDebug()) {
                    DebugLogHelper.log("finish launcher when switching! ", reason, TAG);
                }
                context.finishAndRemoveTask()
            }
        }
    }

    private fun restartLauncherIfNeeded(context: Context?, reason: String) {
        if (context is Activity) {
            if (isSimpleModeSwitching) {
                if (LogUtils.isLoggableDebug()) {
                    DebugLogHelper.log("restart launcher when switching! ", reason, TAG);
                }
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                context.startActivity(intent)
            }
        }
    }

    private fun killTargetPkgProcess(pkgName: String?, reason: String) {
        PairLogAndPreviewMath.logPair("kill ", pkgName, " process! ", reason, TAG)
    }

    fun markCareModeGuidePendingAfterRestore(pending: Boolean) {
        this.mMarkCareModePendingAfterRestore = pending
    }

    /**
     * LauncherModeUtil decides from the support flag, the requested state and the current mode
     * whether a switch is needed, and the switching flag is set from that answer before the
     * restore check. During a layout restore the flag can therefore be true with no work done, and
     * the ten-second runnable then clears it.
     */
    private fun switchModeIfNeeded(
        newIsSimpleModeEnable: Boolean,
        reason: String
    ) {
        val oricurLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode()
        val needSwitchSimpleMode = LauncherModeUtil.needSwitchSimpleMode(
                mIsSupportSimpleMode, newIsSimpleModeEnable, oricurLauncherMode)
        setSimpleModeSwitching(needSwitchSimpleMode)
        val isLayoutRestore = RestoreStateHelper.isLayoutRestore
        LogUtils.toFile(
                TAG,
                "switchModeIfNeeded needSwitch:$needSwitchSimpleMode, currentMode:$oricurLauncherMode, isSupportSimpleMode:$mIsSupportSimpleMode, isSimpleModeEnable:$newIsSimpleModeEnable, isLayoutRestore:$isLayoutRestore, isSimpleModeChangedFromRestore:$isSimpleModeChangedFromRestore"
        )
        if (!isLayoutRestore && needSwitchSimpleMode) {
            // Marks the launcher as not loaded until the new mode's hotseat binds and
            // switchToForeground writes 1 again.
            Settings.Secure.putInt(mResolver, KEY_LAUNCHER_LOAD_DONE, 0)
            mKeyLauncherLoadDone = 0
            // Enabling always targets Simple, while disabling returns to the mode recorded before
            // simple mode was entered.
            val targetLauncherMode: LauncherMode =
                    if (newIsSimpleModeEnable) LauncherMode.Simple
                    else LauncherModeManager.getInstance().getLastModeBeforeChangeToSimpleMode(true)
            LogUtils.dForever(
                    TAG, "onChange from $oricurLauncherMode to $targetLauncherMode mode!"
            )
            // if exit from simple mode and enter drawer mode, should close top drawer app first
            if (oricurLauncherMode === LauncherMode.Simple &&
                    targetLauncherMode === LauncherMode.Drawer) {
                val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                launcher?.appsView?.switchDrawer()
            }
            // Set on the caller's thread before the background work, so later reads of the current
            // mode already see the target.
            LauncherModeManager.getInstance().setCurLauncherMode(targetLauncherMode, false)
            // The heavy work runs on the model executor, and each UI touch is posted back to
            // MAIN_EXECUTOR.
            OplusExecutors.MODEL_EXECUTOR_HELPER.execute {
                val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                Executors.MAIN_EXECUTOR.execute {
                            // Page 1 is chosen only on RLM devices entering simple mode with
                            // speed-dial widget support, and page 0 otherwise. The launcher is
                            // looked up when this block runs and may be null.
                            launcher?.workspace?.setCurrentPage(
                                    if (FeatureOption.isRLMDevice && newIsSimpleModeEnable &&
                                            LauncherModeManager.getInstance().isSupportSpeedDialWidgetFeature) {
                                        1
                                    } else {
                                        0
                                    }
                            )
                        }
                if (launcher != null) {
                    launcher.getDepthController()?.resetWallpaperSize();
                }

                // Cleared on every switch and re-added with 1 only when entering simple mode.
                PendingCardContainer.resetFirstCardPreviewAfterEnterSimpleMode()
                if (newIsSimpleModeEnable) {
                    PendingCardContainer.addFirstCardPreviewAfterEnterSimpleMode(1)
                }

                LogUtils.d(TAG, "switchModeIfNeeded update handleView and cardPreview done!")

                // Stopping the loader and clearing its loaded flag forces the next load to rebuild
                // for the new mode, and that load's callbacks end the switch.
                mContext?.let { LauncherAppState.getInstance(it).model.stopLoader() }
                mContext?.let { LauncherAppState.getInstance(it).model.resetLoadedFlag() }
                if (launcher != null) {
                    // Binds queued by the old mode's load are dropped on the main thread, where
                    // binds are applied.
                    Executors.MAIN_EXECUTOR.execute { clearPendingBindsOnLauncher(launcher) }
                }
                val globalLayoutSettings = LauncherModeManager.getInstance().globalLayoutSettings
                // Saves the first two global layout values under the mode that is now current.
                LauncherModeManager.getInstance().saveCurrentModeLayout(
                        globalLayoutSettings[0], globalLayoutSettings[1]
                )
                LauncherModeUtil.syncCurrentLauncherModeForCardRecall(
                        mContext, LauncherModeManager.getInstance().curType
                )
                LauncherIconConfig.getInstance().updateLauncherIconSizeWhenSimpleModeChange(
                        newIsSimpleModeEnable
                )
                mContext?.let {
                    LauncherSimpleModeIconUtils.updateFontSizeWhenSimpleModeChange(
                            it, newIsSimpleModeEnable
                    )
                }
                LauncherModeManager.getInstance().changedMode()
                // Posted after the icon and font size updates, so the device profile is rebuilt
                // from the new sizes.
                Executors.MAIN_EXECUTOR.execute { reinitDeviceProfile(launcher) }
                LogUtils.d(
                        TAG, "switchModeIfNeeded change mode $targetLauncherMode done!"
                )
                LauncherSimpleModeIconUtils.updateSysIconSizeWhenSimpleModeChange(
                        mContext, newIsSimpleModeEnable, true
                )
                LogUtils.d(TAG, "switchModeIfNeeded update sysIconSize done!")
                // Sync the quick text size position with the launcher's font size.
                if (mContext != null) {
                    // The second element of the UX settings pair is the text size. When it is
                    // null, the quick text position is left unchanged.
                    val uxSettings = IconStyleFontSizeObserver.getUxSettings(mContext!!)
                    val textSize = uxSettings?.second
                    if (textSize != null) {
                        WordlessDesktopHelper.setTextSizePos(textSize)
                    }
                }
            }
        }
    }

    /**
     * The debug argument is not read. No write happens before registerSettingsObserver or after
     * unregisterSettingsObserver, because the resolver is null then.
     */
    private fun switchToForeground(debug: String?) {
        val resolver = mResolver
        if (mKeyLauncherLoadDone == 0 && resolver != null) {
            Settings.Secure.putInt(resolver, KEY_LAUNCHER_LOAD_DONE, 1)
            mKeyLauncherLoadDone = 1
        }
    }

    /**
     * purpose:
     * dump
     *
     * algorithm:
     * 1.print mIsSimpleModeSwitching
     * 2.print launcher_load_done
     *
     * @param prefix
     * @param writer
     */
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println("$prefix" + "LauncherSimpleModeHelper:")
        DumpPrintUtils.printBoolean(isSimpleModeSwitching, prefix, "\tisSimpleModeSwitching: ", writer)
        // Prints -1 when the key has never been written.
        mContext?.contentResolver?.let { ConfigLogUtils2.printInt(prefix, "\t" + KEY_LAUNCHER_LOAD_DONE + ": ",
            Settings.Secure.getInt(it, KEY_LAUNCHER_LOAD_DONE, -1), writer) }
    }

    /**
     * A null value means not yet read. Once read, the value is a string, so it stays cached until
     * invalidMetaDataCache clears it.
     */
    private var mSimpleModeMetaDataCardValue: String? = null

    fun initSimpleModeGuidCardState(context: Context) {
        isSimpleModeGuidCardValid(context)
    }

    /**
     * Clears the cache only for the scene-mode package, so the next validity check reads that
     * package's metadata again.
     */
    fun invalidMetaDataCache(targetPackage: String) {
        if (targetPackage == BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_SECENE_MODE)) {
            mSimpleModeMetaDataCardValue = null
        }
    }

    /**
     * Missing application info or a missing key turns into the string "null" through toString on a
     * nullable value, and an exception such as an unknown package yields "". Both count as
     * invalid. Only a non-empty value whose trimmed text is not "null", for example "abc", is
     * valid.
     */
    fun isSimpleModeGuidCardValid(context: Context): Boolean {
        if (mSimpleModeMetaDataCardValue == null) {
            val cardValue = runCatching {
                val ai = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_SECENE_MODE)?.let {
                    context.applicationContext.packageManager.getApplicationInfo(
                            it,
                            PackageManager.GET_META_DATA
                    )
                }
                ai?.metaData?.getString(SIMPLE_META_DATA_NAME).toString().also {
                    LogUtils.d(
                            TAG,
                            "isSimpleModeGuidCardValid simple mode metadata card value : $it"
                    )
                }
            }.onFailure {
                LogUtils.e(TAG, "isSimpleModeGuidCardValid simple mode guid card is invalid")
            }.getOrDefault("")
            mSimpleModeMetaDataCardValue = cardValue
        }
        return mSimpleModeMetaDataCardValue != null && mSimpleModeMetaDataCardValue?.isNotEmpty() == true && mSimpleModeMetaDataCardValue?.trim()
                .equals("null", ignoreCase = true).not()
    }

    /**
     * Registers only when no observer exists, so repeated calls do not register twice. One
     * observer instance watches all three URIs with descendants included. The current value is not
     * read here, so the cache stays at -1 until a change arrives.
     */
    fun registerSettingsObserver() {
        if (mIsSupportSimpleMode.not()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "registerSettingsObserver failed, not support simple mode!!")
            }
            return
        }
        runCatching {
            if (mObserver == null) {
                mResolver = mContext?.contentResolver
                val observer = SimpleModeStateValueChangeObserver(mHandler)
                mObserver = observer
                mResolver?.asyncRegisterContentObserverPurely(
                    Settings.Secure.getUriFor(
                        KEY_SIMPLE_MODE_ENABLED_FROM_SCENES
                    ),
                    true,
                    observer
                )
                mObserver?.let {
                    mResolver?.asyncRegisterContentObserverPurely(
                        Settings.Secure.getUriFor(
                            KEY_SIMPLE_MODE_ENABLED_FROM_SETTINGS
                        ),
                        true,
                        it
                    )
                }
                mObserver?.let {
                    mResolver?.asyncRegisterContentObserverPurely(
                        Settings.Secure.getUriFor(
                            KEY_NEW_SIMPLE_MODE_ENABLED
                        ),
                        true,
                        it
                    )
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "registerSettingsObserver done!!")
                }
            }
        }.onFailure {
            Log.e(TAG, "registerSettingsObserver e:$it")
        }
    }

    /**
     * Sets these flags after any switch has started, because setSimpleModeSwitching resets
     * mIsSimpleModeLoadStart to false.
     */
    fun onLayoutLoadStart() {
        DebugLog2.log("LOAD [onLayoutLoadStart] mIsSimpleModeSwitching=", TAG, mIsSimpleModeSwitching)
        mIsSimpleModeLoadStart = true
        mIsSimpleModeFinishBind = false
        mIsSimpleModeLoadEndOrCancel = false
    }

    fun onAllAppsLoaded() {
        if (isSimpleModeSwitching) {
            LogUtils.d(TAG, "LOAD [onAllAppsLoaded]")
        }
    }

    fun onHotSeatFinishBinding() {
        DebugLog2.log("LOAD [onHotSeatFinishBinding] mIsSimpleModeSwitching=", TAG, mIsSimpleModeSwitching)
        // Hotseat binding is the point at which the launcher is reported as loaded again.
        switchToForeground("onHotSeatFinishBinding")
    }

    fun onInitialBindComplete() {
        if (isSimpleModeSwitching) {
            LogUtils.d(TAG, "LOAD [onInitialBindComplete]")
        }
    }

    /**
     * Ends the switch, which resets the load flags, releases the CPU boost and refreshes the grid,
     * before the care-mode guide is asked to run.
     */
    fun onWorkspaceFinishBinding() {
        DebugLog2.log("LOAD [onWorkspaceFinishBinding] mIsSimpleModeSwitching=", TAG, mIsSimpleModeSwitching)
        mIsSimpleModeFinishBind = true
        setSimpleModeSwitching(false)
        CareModeSimpleLayoutCompat.tryCallCareModeGuideIfNeeded(
            LauncherModeManager.isOtaVersionUpdate(),
            mMarkCareModePendingAfterRestore,
        )
    }

    fun onCurrentScreenFinishBinding() {
        if (isSimpleModeSwitching) {
            LogUtils.d(TAG, "LOAD [onCurrentScreenFinishBinding]")
        }
    }

    fun onLayoutLoadEndOrCancel() {
        DebugLog2.log("LOAD [onLayoutLoadEndOrCancel] mIsSimpleModeSwitching=", TAG, mIsSimpleModeSwitching)
        mIsSimpleModeLoadEndOrCancel = true
        // A cancelled load also ends the switch, so the flag never waits on a load that will not
        // finish.
        setSimpleModeSwitching(false)
    }

    private var mIsSimpleModeLoadStart: Boolean = false
    private var mIsSimpleModeFinishBind: Boolean = false
    /**
     * True from the start of a load during a switch until the switch is cleared.
     */
    val isSimpleModeIgnoreLoad: Boolean
        get() = isSimpleModeSwitching && mIsSimpleModeLoadStart
    private var mIsSimpleModeLoadEndOrCancel: Boolean = false

    fun setSimpleModeChangedFromRestore(fromRestore: Boolean) {
        isSimpleModeChangedFromRestore = fromRestore
    }

    /**
     * Every call resets the three load flags and cancels the pending reset. Passing true posts a
     * CPU boost and arms the ten-second reset, so a repeated true re-arms the timer. Passing false
     * after true, for example from onWorkspaceFinishBinding, releases the boost and refreshes the
     * grid, while false after false changes only the flags.
     */
    private fun setSimpleModeSwitching(isSwitching: Boolean) {
        val preValue = mIsSimpleModeSwitching
        LauncherModeManager.getInstance().setChangingMode(isSwitching)

        val isResume = mIsSimpleModeSwitching && !isSwitching
        mIsSimpleModeSwitching = isSwitching
        mIsSimpleModeLoadStart = false
        mIsSimpleModeFinishBind = false
        mIsSimpleModeLoadEndOrCancel = false
        OplusExecutors.MODEL_EXECUTOR_HELPER.handler
            .removeCallbacks(mResetSwitchingStateRunnable)
        if (isSwitching) {
            Executors.MAIN_EXECUTOR.execute { boostCpuUx() }
            val handler = OplusExecutors.MODEL_EXECUTOR_HELPER.handler
            handler.postDelayed(mResetSwitchingStateRunnable, DELAY_RESET_SWITCHING_STATE)
        } else if (preValue) {
            Executors.MAIN_EXECUTOR.execute { releaseCpuUxBoost() }
        }
        // Refresh the grid once a mode switch has finished.
        if (isResume) {
            DisplayUtils.updateIdpGridIfNeeded()
        }
    }

    /**
     * Nulling the observer lets registerSettingsObserver register again later. Clearing mHandler
     * does not remove the reset runnable, which lives on the model executor's handler.
     */
    fun unregisterSettingsObserver() {
        runCatching {
            mObserver?.let { mResolver?.asyncUnregisterObserverPurely(it) }
            mObserver = null
            mResolver = null
            mHandler?.removeCallbacksAndMessages(null)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "unregisterSettingsObserver done!!")
            }
        }.onFailure {
            Log.e(TAG, "unregisterSettingsObserver e:$it")
        }
    }
}
