/*
 * Switches the launcher between its layout modes and keeps the launcher and the system's
 * simple-layout setting in step through calls to a settings content provider. refreshLauncherMode
 * and the OTA helper compare that setting with the current launcher mode via needSwitchSimpleMode,
 * then either notify the provider or call switchLauncherMode, which leads to
 * switchLauncherModeInner. That method marks a change in progress and sets the new mode at once.
 * It then runs data sync and cell-layout switching on an IO coroutine under a mutex, and reports
 * the result on the main thread. syncDataForLauncherMode scans the target mode's application rows
 * and deletes those that getNeedDeleteIndex rejects. mIsToNotifySceneMode is recorded by
 * switchLauncherModeAndNotify and sent and cleared only by a later
 * notifySceneModeToChangeState(Context?) call, so that call must come after the switch.
 */
package com.android.common.util

import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.ContentValues
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Debug
import android.provider.Settings
import android.text.TextUtils

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.LauncherSimpleModeHelper
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.db.DbTracker
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.CareModeSimpleLayoutCompat
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.pm.UserCache
import com.android.launcher3.popup.pendingcard.PendingCardContainer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import libcore.io.IoUtils

object LauncherModeUtil {
    private const val TAG = "LauncherModeUtil"
    /**
     * Values of mIsToNotifySceneMode: nothing pending, tell the provider simple mode was entered,
     * or tell it simple mode was left.
     */
    private const val NOT_NOTIFY = 0
    private const val NOTIFY_TO_SIMPLE_MODE = 1
    private const val NOTIFY_EXIT_SIMPLE_MODE = 2
    /**
     * Method names passed to ContentProviderClient.call and the Boolean bundle keys sent with
     * them.
     */
    private const val METHOD_NOTIFY_SIMPLE_MODE = "notifySimpleMode"
    private const val METHOD_OTA_NOTIFY_SIMPLE_MODE = "otaNotifySimpleMode"
    private const val KEY_NOTIFY_SIMPLE_MODE_ENABLED = "launcherSimpleEnabled"
    private const val KEY_NOTIFY_SIMPLE_MODE_RESTORE = "launcherSimpleRestore"
    private const val METHOD_LOAD_FINISHED_LAUNCHER = "loadFinishedLauncher"
    /**
     * Pending provider notification, written by beforeSceneModeChangeState and read, then reset to
     * NOT_NOTIFY, by notifySceneModeToChangeState(Context?).
     */
    private var mIsToNotifySceneMode = NOT_NOTIFY
    /**
     * Makes the IO part of each switchLauncherModeInner call wait for any earlier one, so data
     * sync and layout switching of two mode changes run one after another.
     */
    private val mutex = Mutex()

    /**
     * Returns true when the given package and class is not among the launcher activities, meaning
     * the stored name needs changing. Returns false when it is found or when the list is null, so
     * a null list never triggers an update.
     */
    @JvmStatic
    private fun checkUpdateClassName(
        launcherActivityInfos: List<LauncherActivityInfo>?,
        packageName: String,
        className: String,
    ): Boolean {
        val check = launcherActivityInfos ?: return false
        val destComponentName = ComponentName(packageName, className)
        for (info in check) {
            val componentName = info.componentName ?: continue
            if (destComponentName == componentName) {
                return false
            }
        }
        return true
    }

    /**
     * Reads the system-side simple layout setting, which is separate from the launcher's own
     * current mode in LauncherModeManager; needSwitchSimpleMode compares the two.
     */
    @JvmStatic
    fun isInSceneSimpleMode(context: Context): Boolean {
        return CareModeSimpleLayoutCompat.resolveSimpleLayoutEnabled(context)
    }

    /*
    * 简洁桌面和目标布局行列数不同，需要切换数据
    * */
    @JvmStatic
    fun isNeedSwitchDataWhenLayoutNotSame(currentLayoutSetting: IntArray, lastModeLayoutSetting: IntArray): Boolean {
        // Only the first two entries are compared, so each array needs at least two elements; e.g.
        // [4,6] vs [4,5] gives true, while [4,6] vs [4,6,1] gives false.
        return currentLayoutSetting[0] != lastModeLayoutSetting[0]
                || currentLayoutSetting[1] != lastModeLayoutSetting[1]
    }

    /**
     * Fills in the feature flag and the current launcher mode from global state before using the
     * three-argument check.
     */
    @JvmStatic
    private fun needSwitchSimpleMode(isSimpleModeEnable: Boolean): Boolean {
        return needSwitchSimpleMode(
            FeatureOption.isSupportSimpleModeLauncher(),
            isSimpleModeEnable,
            LauncherModeManager.getInstance().getCurLauncherMode()
        )
    }

    /**
     * Calls the provider synchronously on the calling thread, passing type as the method name and
     * bundle as extras. Any exception is logged and swallowed, so callers never see a failure.
     */
    @JvmStatic
    private fun notifyLauncherModeChanged(context: Context, type: String, bundle: Bundle?) {
        val simpleModeUri = "content://com.oplus.settings.feature.accessibility.CareModeLayoutSatesProvider"
        if (TextUtils.isEmpty(simpleModeUri)) {
            return
        }
        LogUtils.d(TAG, "notify simple mode $type start!")
        var client: ContentProviderClient? = null
        try {
            val carePathUri = Uri.parse(simpleModeUri)
            // An unstable client means the launcher process is not killed if the provider's
            // process dies during the call.
            client = context.contentResolver.acquireUnstableContentProviderClient(carePathUri)
            val authority = carePathUri.authority
            // If no provider is registered the client is null and the call is skipped silently,
            // though the end log line still prints.
            if (null != authority && null != client) {
                client.call(authority, type, null, bundle)
            }
            LogUtils.d(TAG, "notify simple mode $type end!")
        } catch (e: Exception) {
            LogUtils.e(TAG, "notifyLauncherModeChanged e:$e")
        } finally {
            // Closed in finally, so the client is released whether the call succeeds or throws.
            IoUtils.closeQuietly(client)
        }
    }

    /**
     * Returns at once; because the work runs on a pool, two notifications posted back to back have
     * no guaranteed order.
     */
    @JvmStatic
    private fun notifyLauncherModeChangedInWorkThread(context: Context, type: String, bundle: Bundle?) {
        Executors.THREAD_POOL_EXECUTOR.execute { notifyLauncherModeChanged(context, type, bundle) }
    }

    /**
     * Leaving Simple takes priority, since the second check overwrites the first: Simple to Simple
     * records EXIT. If neither mode is Simple the flag is left as it was rather than reset.
     */
    @JvmStatic
    private fun beforeSceneModeChangeState(lastSaveMode: LauncherMode, applyingMode: LauncherMode) {
        if (applyingMode == LauncherMode.Simple) {
            mIsToNotifySceneMode = NOTIFY_TO_SIMPLE_MODE
        }
        if (lastSaveMode == LauncherMode.Simple) {
            mIsToNotifySceneMode = NOTIFY_EXIT_SIMPLE_MODE
        }
    }

    /**
     * Sends at most one pending notification with isFromRestore false, then clears the flag. With
     * a null context the flag is kept and only a warning is logged.
     */
    @JvmStatic
    fun notifySceneModeToChangeState(context: Context?) {
        context?.let {
            if (mIsToNotifySceneMode == NOTIFY_TO_SIMPLE_MODE) {
                notifySceneModeToChangeState(it, true, false)
            } else if (mIsToNotifySceneMode == NOTIFY_EXIT_SIMPLE_MODE) {
                notifySceneModeToChangeState(it, false, false)
            }
            mIsToNotifySceneMode = NOT_NOTIFY
        } ?: LogUtils.w(TAG, "notifySceneModeToChangeState context is null")
    }

    /**
     * Acts only on an OTA version update. When the setting and the launcher mode disagree it sends
     * the negated setting, so the provider follows the launcher. E.g. setting enabled with the
     * launcher in Standard sends enabled=false.
     */
    @JvmStatic
    fun notifyWhenSimpleStateNotSameForOta(context: Context) {
        if (LauncherModeManager.isOtaVersionUpdate()) {
            val isSimpleModeEnable = isInSceneSimpleMode(context)
            if (LauncherModeUtil.needSwitchSimpleMode(isSimpleModeEnable)) {
                LogUtils.d(TAG, "notifyWhenSimpleStateNotSameForOta isEnabled:${!isSimpleModeEnable}")
                val bundle = Bundle()
                bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_ENABLED, !isSimpleModeEnable)
                notifyLauncherModeChangedInWorkThread(context, METHOD_OTA_NOTIFY_SIMPLE_MODE, bundle)
            }
        }
    }

    /**
     * On OTA the launcher's mode wins and the provider is told to follow. Otherwise the launcher
     * follows the setting: e.g. setting enabled while in Drawer calls switchLauncherMode with
     * true, which switches to Simple.
     */
    @JvmStatic
    fun refreshLauncherMode(context: Context) {
        val isEnable = isInSceneSimpleMode(context)
        val needSwitch = needSwitchSimpleMode(isEnable)
        LogUtils.d(TAG, "refreshLauncherMode needSwitch:$needSwitch, isSimpleModeEnable:$isEnable")
        if (needSwitch) {
            if (LauncherModeManager.isOtaVersionUpdate()) {
                val newValue = !isEnable
                val bundle = Bundle()
                bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_ENABLED, newValue)
                notifyLauncherModeChangedInWorkThread(context, METHOD_OTA_NOTIFY_SIMPLE_MODE, bundle)
            } else {
                switchLauncherMode(
                    context,
                    Uri.parse("content://com.oplus.settings.feature.accessibility.CareModeLayoutSatesProvider"),
                    isEnable
                )
            }
        }
    }

    /**
     * The switch continues asynchronously after switchLauncherModeInner returns. The notification
     * is only recorded here and is sent by a later notifySceneModeToChangeState(Context?).
     */
    @JvmStatic
    fun switchLauncherModeAndNotify(
        context: Context?,
        oldMode: LauncherMode,
        newMode: LauncherMode,
        postExecute: (result: Boolean) -> Unit,
    ) {
        switchLauncherModeInner(context, newMode, postExecute)
        LauncherModeUtil.beforeSceneModeChangeState(oldMode, newMode)
    }

    /**
     * When the target equals the current mode the callback gets false right away and nothing
     * changes. Otherwise it stops the loader and sets the new mode synchronously, then syncs data,
     * switches the cell layout and saves it on an IO coroutine. The callback gets the outcome on
     * the main thread.
     */
    @JvmStatic
    private fun switchLauncherModeInner(
        context: Context?,
        launcherMode: LauncherMode, function: (result: Boolean) -> Unit,
    ) {
        val curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode()
        LogUtils.d(TAG, "switchLauncherModeInner curLauncherMode:$curLauncherMode, launcherMode:$launcherMode")
        // This early return happens before setChangingMode(true), so the changing flag is never
        // set for a no-op call.
        if (launcherMode == curLauncherMode) {
            LogUtils.d(TAG, "Same Mode, Don't need Change")
            function(false)
            return
        }
        val weakContext = WeakReference(context)
        // Stays true until the main-thread block after the callback clears it.
        LauncherModeManager.getInstance().setChangingMode(true)
        // Stopping the loader and clearing the loaded flag makes the model load again for the new
        // mode.
        LauncherAppState.getInstance(context).model.stopLoader()
        LauncherAppState.getInstance(context).model.resetLoadedFlag()
        (context as? Launcher)?.let { Executors.MAIN_EXECUTOR.execute { it.onWallpaperBrightnessChanged() } }

        // Only a Standard to Drawer switch with a context asks the created launcher activity's
        // apps view to switch to the drawer and sets the guide flag.
        if (curLauncherMode == LauncherMode.Standard && launcherMode == LauncherMode.Drawer && context != null) {
            val currentLauncher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            currentLauncher?.appsView?.switchDrawer()
            DrawerGuideManager.mSwitchDrawer = true
        }
        // Set before the coroutine starts, so syncDataForLauncherModeInner sees mode equal to the
        // current mode and loads default favorites for it.
        LauncherModeManager.getInstance().setCurLauncherMode(launcherMode, false)
        // GlobalScope keeps the work alive past the caller, and the weak reference avoids holding
        // the context. If the context is collected, the sync is skipped, switchResult stays true
        // and the grid stays 0, so changedMode still runs but no layout is saved.
        GlobalScope.launch(Dispatchers.IO) {
            mutex.withLock {
                var switchResult = true
                var gridWidth = 0
                var gridHeight = 0
                weakContext.get()?.let {
                    DisplayUtils.initTargetIdpGrid(false)
                    LauncherModeUtil.syncDataForLauncherMode(it, launcherMode, false)
                    // Entries 0 and 1 of the global layout settings are kept as grid width and
                    // height for saving after a successful switch.
                    val globalSizeSetting = LauncherModeManager.getInstance().getGlobalLayoutSettings()
                    gridWidth = globalSizeSetting[0]
                    gridHeight = globalSizeSetting[1]
                    if (LauncherModeManager.getInstance().needSwitchDataWhenModeChanged()) {
                        val layoutSettings = LauncherSharedPrefs.getLauncherPrefs(it)
                        // Reads the last saved cell counts for the target mode by its value: 2
                        // uses the LastDrawMode keys, 3 the LastSimpleMode keys, 0 the
                        // LastStandardMode keys. Missing keys and other values give 0.
                        val layoutSetting = when (launcherMode.value) {
                            2 -> intArrayOf(
                                layoutSettings.getInt("LastDrawModeCellX", 0),
                                layoutSettings.getInt("LastDrawModeCellY", 0)
                            )

                            3 -> {
                                intArrayOf(
                                    layoutSettings.getInt("LastSimpleModeCellX", 0),
                                    layoutSettings.getInt("LastSimpleModeCellY", 0)
                                )
                            }

                            0 -> {
                                intArrayOf(
                                    layoutSettings.getInt("LastStandardModeCellX", 0),
                                    layoutSettings.getInt("LastStandardModeCellY", 0)
                                )
                            }

                            else -> intArrayOf(0, 0)
                        }
                        // The result from switchCellsLayout decides whether the mode change is
                        // committed below.
                        switchResult = LauncherLayoutUtils.switchCellsLayout(it, globalSizeSetting, layoutSetting)
                    }
                }
                if (switchResult) {
                    // Skips saving when either size is 0, e.g. when the context was gone and the
                    // sync block never ran.
                    if (gridWidth != 0 && gridHeight != 0) {
                        LauncherModeManager.getInstance().saveCurrentModeLayout(gridWidth, gridHeight)
                    }
                    LauncherModeManager.getInstance().changedMode()
                } else {
                    LogUtils.d(TAG, "switch LauncherMode fail")
                }
                // Runs as a child of the IO coroutine on the main thread; the callback runs before
                // the changing flag is cleared.
                launch(Dispatchers.Main) {
                    function.invoke(switchResult)
                    LauncherModeManager.getInstance().setChangingMode(false)
                }
            }
        }
    }

    /**
     * Same switch as switchLauncherModeAndNotify but leaves mIsToNotifySceneMode untouched.
     */
    @JvmStatic
    fun switchLauncherModeWithoutNotify(context: Context?, newMode: LauncherMode, postExecute: (result: Boolean) -> Unit) {
        switchLauncherModeInner(context, newMode, postExecute)
    }

    @JvmStatic
    fun syncCurrentLauncherModeForCardRecall(context: Context?, curType: Int) {
        // Writes the mode type to a system setting only when FeatureOption.isExp is set and the
        // context is non-null; the log line prints whenever isExp is set.
        if (FeatureOption.isExp) {
            if (context != null) {
                Settings.System.putInt(context.contentResolver, "oplus_drawer_mode_apply", curType)
            }
            LogUtils.d(TAG, "syncCurrentLauncherModeForCardRecall: curType=$curType")
        }
    }

    /**
     * For Simple the loader is stopped again before syncing. The inner work runs on the model
     * executor, and executeBlockWait is given 30 as its second argument.
     */
    @JvmStatic
    fun syncDataForLauncherMode(
        context: Context,
        mode: LauncherMode,
        fromBackUpRestore: Boolean,
    ): MutableList<Long> {
        LogUtils.d(TAG, "syncDataForLauncherMode: $mode")
        if (LauncherMode.Simple == mode) {
            LauncherAppState.getInstance(context).model.stopLoader()
            LauncherAppState.getInstance(context).model.resetLoadedFlag()
        }
        // Holds whatever the runnable assigned, or this empty list if it had not assigned one when
        // executeBlockWait returned.
        var deleteDataIdList: MutableList<Long> = ArrayList()
        OplusExecutors.getMODEL_EXECUTOR().executeBlockWait(Runnable {
            deleteDataIdList = syncDataForLauncherModeInner(context, mode, fromBackUpRestore)
        }, 30)
        return deleteDataIdList
    }

    /**
     * When mode is the current mode, default favorites are loaded first. Then each application row
     * of that mode's table goes to getNeedDeleteIndex, and all rejected ids are deleted in one
     * statement. The returned list holds those ids.
     */
    @JvmStatic
    private fun syncDataForLauncherModeInner(
        context: Context,
        mode: LauncherMode,
        fromBackUpRestore: Boolean,
    ): MutableList<Long> {
        val curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode()
        LogUtils.d(TAG, "syncDataForLauncherMode: $mode curLauncherMode: $curLauncherMode")
        val deleteDataIdList: MutableList<Long> = ArrayList()
        val las = OplusLauncherAppsCompat.getInstance(context)
        if (mode == LauncherModeManager.getInstance().getCurLauncherMode()) {
            // Only the first Drawer use outside a backup restore marks drawer mode as used and
            // copies the standard layout into the drawer.
            if (mode == LauncherMode.Drawer && !fromBackUpRestore) {
                if (!DrawerGuideManager.isUsedDrawerMode(context)) {
                    LogUtils.d(TAG, "syncDataForLauncherModeInner: first to Drawer")
                    DrawerGuideManager.setUsedDrawerMode(context, true)
                    LauncherSettings.Settings.call(context.contentResolver, "init_drawer_from_standard")
                }
            }
            LauncherSettings.Settings.call(context.contentResolver, LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES)
        }

        var cursor: Cursor? = null
        try {
            // Rows come ordered by screen, then cellY, then cellX. The projection order fixes the
            // column indexes 0 to 4 read below.
            cursor = context.contentResolver.query(
                LauncherModeManager.getItemContentUri(context, mode),
                arrayOf(
                    LauncherSettings.Favorites._ID,
                    LauncherSettings.Favorites.INTENT,
                    LauncherSettings.Favorites.PROFILE_ID,
                    "user_id",
                    LauncherSettings.Favorites.RESTORED
                ),
                LauncherSettings.Favorites.ITEM_TYPE + "=" + LauncherSettings.Favorites.ITEM_TYPE_APPLICATION,
                null,
                LauncherSettings.Favorites.SCREEN + ", " + LauncherSettings.Favorites.CELLY + ", " + LauncherSettings.Favorites.CELLX
            )

            if (cursor != null) {
                val downloadAppsManager = DownloadAppsManager.getInstance(context)
                while (cursor.moveToNext()) {
                    // Each row has its own try, so one bad row is logged and the scan goes on.
                    try {
                        val id = cursor.getLong(0)
                        val intentDesFlag = cursor.getString(1)
                        val serialNumber = cursor.getInt(2)
                        val userId = cursor.getInt(3)
                        val restoreFlag = cursor.getInt(4)
                        val needDeleteId = getNeedDeleteIndex(context, mode, las, downloadAppsManager, id, intentDesFlag, serialNumber, userId, restoreFlag)
                        if (needDeleteId != null) {
                            deleteDataIdList.add(needDeleteId)
                        }
                    } catch (e: Exception) {
                        //更新失败的情况
                        LogUtils.e(TAG, "There is an error message; e = ${e.message}")
                    }
                }
                // Deleting only when the list is non-empty also guarantees a trailing comma for
                // deleteCharAt to remove; e.g. ids 12 and 40 build "12,40" and delete where _id IN
                // (12,40).
                if (deleteDataIdList.isNotEmpty()) {
                    DbTracker.i(
                        TAG,
                        DbTracker.getDbDeleteReason(
                            "syncDataForLauncherModeInner delete $mode needDeleteIndex:${deleteDataIdList.toTypedArray().contentToString()}",
                            Debug.getCallers(10)
                        )
                    )
                    val builder = StringBuilder()
                    deleteDataIdList.forEach {
                        builder.append(it)
                        builder.append(",")
                    }
                    builder.deleteCharAt(builder.length - 1)
                    context.contentResolver.delete(
                        LauncherModeManager.getItemContentUri(context, mode),
                        LauncherSettings.Favorites._ID + " IN (" + builder.toString() + ")",
                        null
                    )
                }
            }
        } catch (e1: Exception) {
            // Errors are swallowed; if the delete itself threw, the returned list still holds ids
            // that were not deleted.
            LogUtils.e(TAG, "syncDataForLauncherMode failed to SyncDownloadState e = ${e1.message}")
        } finally {
            IOUtils.closeSilently(cursor)
        }
        return deleteDataIdList
    }

    /**
     * Applies only to the "com.android.stk" package, checked against the activities of
     * context.user. If the stored class is still a launcher activity nothing changes; otherwise
     * each known name maps to its paired name and the row's intent column is rewritten.
     */
    @JvmStatic
    private fun updateSTKClassName(context: Context, id: Int, launcherMode: LauncherMode, pkg: String, className: String) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(className)) {
            return
        }
        val destPkg = pkg
        if ("com.android.stk" == destPkg) {
            val oplusLauncherAppsCompat = OplusLauncherAppsCompat.getInstance(context)
            val launcherActivityInfos = oplusLauncherAppsCompat.getActivityList(destPkg, context.user)
            // With no launcher activities for the package the row is left untouched.
            if (launcherActivityInfos.isEmpty()) {
                LogUtils.w(TAG, "updateSTKClassName launcherActivityInfos is null return")
                return
            }

            //check old className, if it is still a launcher activity, just return
            if (!checkUpdateClassName(launcherActivityInfos, destPkg, className)) {
                return
            }
            var updateClassName: String? = null

            // change old class name to new class name
            if (className == StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME1 ||
                className == "com.android.stk.OplusStkLauncherActivity1"
            ) {
                updateClassName = "com.android.stk.mtk.StkLauncherActivityI"
            } else if (className == StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME2 ||
                className == "com.android.stk.OplusStkLauncherActivity2"
            ) {
                updateClassName = "com.android.stk.mtk.StkLauncherActivityII"
            } else if (className == "com.android.stk.StkLauncherActivityI" ||
                className == "com.android.stk.mtk.StkLauncherActivityI"
            ) {
                updateClassName = "com.android.stk.OplusStkLauncherActivity1"
            } else if (className == "com.android.stk.StkLauncherActivityII" ||
                className == "com.android.stk.mtk.StkLauncherActivityII"
            ) {
                updateClassName = "com.android.stk.OplusStkLauncherActivity2"
            }
            LogUtils.d(TAG, "updateSTKClassName -- className: $className, updateClassName = $updateClassName")
            DbTracker.i(
                TAG,
                DbTracker.getDbUpdateReason(
                    "updateSTKClassName update $launcherMode item:$id intentDescription",
                    Debug.getCallers(10)
                )
            )

            // Updates only the INTENT column of row id in the given mode's table.
            val values = ContentValues()
            val newIntentDescription = BackupRestoreUtils.makeIntentDescription(destPkg, updateClassName)
            values.put(LauncherSettings.Favorites.INTENT, newIntentDescription)
            context.contentResolver.update(
                LauncherSettings.Favorites.getContentUri(context, launcherMode, id),
                values, null, null
            )
        }
    }

    /**
     * Acts only when simple mode is the default. It corrects the case where the launcher is in
     * Simple but the system setting is off. The icon size is updated here, then the provider is
     * told enabled=true with notUpdateSysIconSize true so the icon size is not updated twice.
     */
    @JvmStatic
    fun updateSysIconSizeAndNotify(context: Context) {
        if (!AppFeatureUtils.isDefaultSimpleMode()) {
            LogUtils.d(TAG, "updateSysIconSizeAndNotify return, isDefaultSimpleMode false!")
            return
        }
        if (LauncherModeManager.getInstance().isInSimpleMode() && !isInSceneSimpleMode(context)) {
            LogUtils.d(TAG, "updateSysIconSizeAndNotify updateSysIconSize and notifySceneModeToChangeState!")
            LauncherSimpleModeIconUtils.updateSysIconSizeWhenDefaultSimpleMode(context)
            notifySceneModeToChangeState(context, true, false, true)
        }
    }

    /**
     * The exit case ignores isSupportSimpleMode. E.g. support false, setting off, current Simple
     * gives true; support false, setting on, current Standard gives false.
     */
    @JvmStatic
    fun needSwitchSimpleMode(
        isSupportSimpleMode: Boolean,
        isSimpleModeEnable: Boolean,
        currentMode: LauncherMode,
    ): Boolean {
        //打开简洁模式，并且当前不是简洁桌面时，进行切换
        //关闭简洁模式，但当前是简洁桌面时，也要进行切换
        return isSupportSimpleMode && isSimpleModeEnable && currentMode != LauncherMode.Simple ||
                !isSimpleModeEnable && currentMode == LauncherMode.Simple
    }

    /**
     * A null uri returns false; otherwise uri is only checked, not used. true switches to Simple
     * and false returns to the mode saved before Simple; both skip when the change came from a
     * restore. Returns true only when a switch was started.
     */
    @JvmStatic
    fun switchLauncherMode(context: Context, uri: Uri?, result: Boolean): Boolean {
        if (uri != null) {
            // Runs after every started switch, whatever its result, and tells the provider the
            // launcher finished loading on a worker thread.
            val simpleModeChangeComplete: (result: Boolean) -> Unit = {
                notifyLauncherModeChangedInWorkThread(context, METHOD_LOAD_FINISHED_LAUNCHER, null)
            }
            val curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode()
            val isSimpleModeChangedFromRestore = LauncherSimpleModeHelper.getInstance().isSimpleModeChangedFromRestore
            LogUtils.d(TAG, "switchLauncherMode result $result, curLauncherMode:$curLauncherMode, isSimpleModeChangedFromRestore:$isSimpleModeChangedFromRestore")
            if (result) {
                //已是简洁桌面或由备份恢复切换时，不再重复切换
                if (curLauncherMode == LauncherMode.Simple || isSimpleModeChangedFromRestore) {
                    return false
                }
                switchLauncherModeInner(context, LauncherMode.Simple, simpleModeChangeComplete)
                PendingCardContainer.resetFirstCardPreviewAfterEnterSimpleMode()
                PendingCardContainer.addFirstCardPreviewAfterEnterSimpleMode(1)
            } else {
                if (curLauncherMode != LauncherMode.Simple || isSimpleModeChangedFromRestore) {
                    return false
                }
                // The mode saved before entering Simple, read with false, becomes the target of
                // the exit switch.
                val exitMode = LauncherModeManager.getInstance().getLastModeBeforeChangeToSimpleMode(false)
                switchLauncherModeInner(context, exitMode!!, simpleModeChangeComplete)
            }
            return true
        }
        return false
    }

    /**
     * Returns the row id when the row should be deleted, or null to keep it. Unparseable intents,
     * unknown users and any thrown error all keep the row.
     */
    @JvmStatic
    fun getNeedDeleteIndex(
        context: Context, mode: LauncherMode, launcherApps: OplusLauncherAppsCompat, downloadAppsManager: DownloadAppsManager,
        id: Long, intentDes: String,
        serialNumber: Int, userId: Int, restoreFlag: Int
    ): Long? {
        try {
            var item: ComponentName? = null
            var pkg: String? = null
            var cls: String? = null
            val intent = BackupRestoreUtils.parseIntent(intentDes)
            if (intent != null) {
                item = intent.component
                if (item != null) {
                    pkg = item.packageName
                    cls = item.className
                }
            }
            if (pkg == null || cls == null) {
                val invalidPkgInfoFormatStr = String.format("invalid pkg & cls info %d, %d", pkg, cls)
                LogUtils.w(TAG, invalidPkgInfoFormatStr)
                return null
            }
            // Rewrites the stored class name in the database; the local cls below is remapped
            // separately for the existence check.
            updateSTKClassName(context, id.toInt(), mode, pkg, cls)
            // pkg is non-null here, so only an empty package name leads to deletion.
            if (TextUtils.isEmpty(pkg)) {
                LogUtils.w(TAG, "Delete empty packageName, item = $item")
                return id
            } else {
                // Resolves the row's user from its serial number and user id; an unknown user
                // keeps the row.
                val user = UserCache.INSTANCE.get(context).getUserHandler(serialNumber.toLong(), userId)
                if (user == null) {
                    val invalidUserInfoFormatStr = String.format("invalid user info %d, %d", serialNumber, userId)
                    LogUtils.w(TAG, invalidUserInfoFormatStr)
                    return null
                } else {
                    var isFind = false

                    // For this package the saved class is first moved to one naming family. If
                    // that name is not a launcher activity for the user, it is swapped to its
                    // paired name before the search below.
                    if ("com.android.stk" == pkg) {
                        val launcherActivityInfos = launcherApps.getActivityList("com.android.stk", user)
                        if (cls == StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME1) {
                            cls = "com.android.stk.OplusStkLauncherActivity1"
                        } else if (cls == StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME2) {
                            cls = "com.android.stk.OplusStkLauncherActivity2"
                        } else if (cls == "com.android.stk.StkLauncherActivityI") {
                            cls = "com.android.stk.mtk.StkLauncherActivityI"
                        } else if (cls == "com.android.stk.StkLauncherActivityII") {
                            cls = "com.android.stk.mtk.StkLauncherActivityII"
                        }
                        //check className, if it is not a launcher activity, switch to the other class name
                        if (checkUpdateClassName(launcherActivityInfos, pkg, cls)) {
                            when (cls) {
                                "com.android.stk.OplusStkLauncherActivity1" -> {
                                    cls = "com.android.stk.mtk.StkLauncherActivityI"
                                }

                                "com.android.stk.OplusStkLauncherActivity2" -> {
                                    cls = "com.android.stk.mtk.StkLauncherActivityII"
                                }

                                "com.android.stk.mtk.StkLauncherActivityI" -> {
                                    cls = "com.android.stk.OplusStkLauncherActivity1"
                                }

                                "com.android.stk.mtk.StkLauncherActivityII" -> {
                                    cls = "com.android.stk.OplusStkLauncherActivity2"
                                }
                            }
                        }
                    }

                    // item is non-null whenever pkg is, so this searches the user's launcher
                    // activities for an exact package and class match.
                    if (null != item) {
                        val launcherActivityInfos = launcherApps.getActivityList(pkg, user)
                        if (launcherActivityInfos != null) {
                            for (info in launcherActivityInfos) {
                                val c = info.componentName
                                if (pkg == c.packageName && cls == c.className) {
                                    isFind = true
                                    break
                                }
                            }
                        }
                    }

                    // With no match and no download record, the row is deleted unless restoreFlag
                    // has the bit with value 2 set, or folder recommendation is supported and cls
                    // is the recommend placeholder. E.g. restoreFlag 3 keeps it, while 1 deletes
                    // it.
                    if (!isFind) {
                        if (downloadAppsManager.getDownloadInfoByPkgName(pkg) == null) {
                            if (!FeatureOption.getSIsSupportFolderContentRecommend() ||
                                cls != "MarketRecommendAppClassName"
                            ) {
                                if ((restoreFlag and 2) != 0) return null
                                LogUtils.w(TAG, "Delete invalid component, can not found a launcher activity! item = $item")
                                return id
                            }
                        }
                    }

                    // A matched row is still deleted when it has no download record, the restore
                    // bit is clear, it is not a recommend item, and the package is neither
                    // installed for that user nor archived.
                    val installInfo = downloadAppsManager.getDownloadInfoByPkgName(pkg)
                    if (installInfo == null &&
                        (restoreFlag and 2) == 0 &&
                        !FolderRecommendUtils.isRecommendItem(cls)
                    ) {
                        val packageExists = PackageUtils.isPackageInstalled(context, pkg, user)
                        val isArchived = AppArchiveManager.isAppArchived(pkg)
                        if (!packageExists && !isArchived) {
                            LogUtils.d(TAG,
                                "Delete not in download list and not exist item. " +
                                        "packageName = $pkg" +
                                        ", userId = $userId" +
                                        ", user = $user" +
                                        ", serialNumber = $serialNumber"
                            )
                            return id
                        }
                    }

                    // A recommend placeholder whose app is now downloading or installed has its
                    // market info removed and the row deleted.
                    if (FolderRecommendUtils.isRecommendItem(cls)) {
                        if (installInfo != null || PackageUtils.isPackageInstalled(context, pkg)) {
                            FolderRecommendUtils.removeMarketInfoByPkgName(pkg, true)
                            return id
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getNeedDeleteIndex e:$e")
        }
        return null
    }

    /**
     * Public form that always allows the system icon size update.
     */
    @JvmStatic
    fun notifySceneModeToChangeState(
        context: Context,
        isSimpleModeEnable: Boolean, // 开启或关闭简洁模式
        isFromRestore: Boolean, // 简洁模式设置是否是从备份还原恢复的
    ) {
        notifySceneModeToChangeState(context, isSimpleModeEnable, isFromRestore, false)
    }

    /**
     * On a pool thread the provider first gets notifySimpleMode. The icon size is then updated
     * unless the change came from a restore or the caller opted out, and loadFinishedLauncher is
     * sent last.
     */
    @JvmStatic
    private fun notifySceneModeToChangeState(
        context: Context,
        isSimpleModeEnable: Boolean,
        isFromRestore: Boolean,
        notUpdateSysIconSize: Boolean,//是否不更新系统图标大小
    ) {
        LogUtils.d(
            TAG, "notifySceneModeToChangeState, isSimpleModeEnable:$isSimpleModeEnable" +
                    ", isFromRestore:$isFromRestore, notUpdateIcon:$notUpdateSysIconSize"
        )
        val bundle: Bundle = Bundle()
        bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_ENABLED, isSimpleModeEnable)
        bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_RESTORE, isFromRestore)
        // The catch blocks cover only the submission to the pool; provider failures inside the
        // task are handled by notifyLauncherModeChanged.
        try {
            Executors.THREAD_POOL_EXECUTOR.execute {
                notifyLauncherModeChanged(context, METHOD_NOTIFY_SIMPLE_MODE, bundle)
                if (!isFromRestore && !notUpdateSysIconSize) {
                    LauncherSimpleModeIconUtils.updateSysIconSizeWhenSimpleModeChange(context, isSimpleModeEnable, true, true)
                }
                notifyLauncherModeChanged(context, METHOD_LOAD_FINISHED_LAUNCHER, null)
            }
            LogUtils.d(TAG, "notifySceneModeToChangeState done!")
        } catch (e: NullPointerException) {
            LogUtils.e(TAG, "notifySceneModeToChangeState e:$e")
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "notifySceneModeToChangeState e:$e")
        } catch (e: UnsupportedOperationException) {
            LogUtils.e(TAG, "notifySceneModeToChangeState e:$e")
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "notifySceneModeToChangeState e:$e")
            // On IllegalArgumentException with both device flags set on a light-weight OS, the
            // font and density change is applied directly on the calling thread.
            if (FeatureOption.isRLMDevice && FeatureOption.isExp) {
                if (AppFeatureUtils.isLightWeightOS()) {
                    FontManager.INSTANCE.get(context).changSystemFontAndDensity(isSimpleModeEnable)
                }
            }
        }
    }
}
