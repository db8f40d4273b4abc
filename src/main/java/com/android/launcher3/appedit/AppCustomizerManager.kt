/*
 * Stores, applies and reports custom app titles and icon-edit flags, using AppEditModelLoader
 * entries keyed as "package_class_userId". A single shared instance opens the edit bottom sheet
 * and registers a non-exported receiver for the panel's save broadcast. On each save,
 * updateItemTitle writes the title on MODEL_EXECUTOR and then refreshes the launcher model, the
 * recents icon cache and the suggestion cards. The flatMap methods work the other way: once the
 * store passes verification, they copy stored titles and edit flags onto loaded items. The query
 * methods turn store entries into a JSON string inside a Bundle. onCreate must run before saves
 * are received, and handlerLauncherDestory writes a save only after destroys has set mIsDestory.
 */
package com.android.launcher3.appedit

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Debug
import android.os.Process
import android.provider.Settings
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.android.common.config.ContextFetcher
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.model.UpdateSplitScreenCombinationTitleTask
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.folder.Folder
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.OplusPackageUpdatedTask
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.UserCache
import com.android.launcher3.util.PackageManagerHelper
import com.android.launcher3.util.PendingRequestArgs
import com.android.quickstep.RecentsModel
import com.android.statistics.AppIconShortcutStatisticsManager
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely
import com.oplus.uxicon.ui.ui.UxEditPanelFragment

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the per-launcher edit state: which item the panel was opened for, whether the panel is
 * visible, and whether the save receiver is still registered.
 */
class AppCustomizerManager {
    companion object {
        private const val TAG = "AppCustomizerManager"
        private const val DEBUG = false
        /**
         * Title shown when the panel opened, with null stored as "". The receiver drops a save
         * that has reset false, modify 0 and this same title. The card notification turns modify 0
         * into a title-only edit when the saved title differs from it. It is shared statically, so
         * it holds only the most recently opened panel's title.
         */
        @JvmField var oldTitle = ""
        /**
         * Keys and values read from the Bundle passed to queryDesktopAppEdit; a missing query type
         * falls back to QUERY_TYPE_ALL.
         */
        private const val EXTRA_QUERY_TYPE: String = "query_type"
        private const val EXTRA_PACKAGE_NAME_LIST: String = "package_name_list"
        private const val EXTRA_COMPONENT_NAME_LIST: String = "component_name_list"
        private const val EXTRA_APP_EDIT_LIST: String = "app_edit_list"
        private const val QUERY_TYPE_ALL = 0
        private const val QUERY_TYPE_MULTIPLE = 1
        /**
         * Settings.Secure key that is stamped with the wall-clock time in milliseconds after every
         * title write.
         */
        private const val CUSTOMIZE_EDIT_TIME = "app_name_customize_edit_time"


        /**
         * Returns the lazily created shared instance, so every caller works on the same receiver,
         * pending args and flags.
         */
        @JvmStatic
        fun getInstance(): AppCustomizerManager {
            return sInstance
        }

        /**
         * Records the click statistic and saves the current title as oldTitle. It then builds a
         * bottom sheet whose main panel is an edit fragment for this package, component and app
         * id, and shows it. The fragment is returned so the caller can keep it or dismiss it.
         */
        fun showPanelFragment(
            packageName: String,
            componentName: String?,
            appid: Int,
            title: String?,
            act: FragmentActivity
        ): COUIBottomSheetDialogFragment {
            //statistics [appEdit]  click app edit
            AppIconShortcutStatisticsManager.getInstance().statsClickAppEdit()

            // Must be set before the panel can send a save, because both the receiver's early
            // return and the card notification compare against this value.
            oldTitle = title ?: ""

            val sheetDialog = COUIBottomSheetDialogFragment()
            sheetDialog.setMainPanelFragment(
                UxEditPanelFragment.newInstance(
                    packageName, title, componentName, appid, false
                )
            )
            sheetDialog.setIsShowInMaxHeight(false)
            // Shown with the tag "bottom sheet" through the activity's support fragment manager.
            sheetDialog.show(act.getSupportFragmentManager(), "bottom sheet")

            LogUtils.d("AppEdit", TAG, "show $sheetDialog")
            return sheetDialog
        }

        private val sInstance by lazy { AppCustomizerManager() }

    }

    /**
     * Wrapper that tracks one registered receiver per Context; onCreate and destroys go through
     * it.
     */
    private var mReceiver = AppEditBroadcastReceiver()
    /**
     * True between onAppEditActivityShow and onAppEditActivityDestroy; resetDragLayer reads it to
     * pick alpha and scale.
     */
    private var mAppEditIsShow = false
    /**
     * Set by destroys and cleared by onCreate; handlerLauncherDestory does nothing unless it is
     * true.
     */
    private var mIsDestory = false
    /**
     * Item the current edit applies to, set by pendingReqArgs; both save paths prefer its class
     * name and user over the broadcast's values.
     */
    private var mArgs = PendingReqArgs()

    /**
     * Registers the save receiver with a callback that resolves which key to write. If the saved
     * class equals the pending item's target class, the pending item's user id is used. Otherwise
     * the broadcast's class and user id are used, and both must be present. Example: the pending
     * item is user 0 and the broadcast carries the same class with user 10, so the title is
     * written under user 0.
     */
    fun onCreate(cxt: Context) {
        registerReceiver(cxt) { packageName: String, className: String?, userId: Int?, title: String, modify: Int, reset: Boolean ->

            val componentName = mArgs.itemInfo?.getTargetComponent()
            val argClassName = componentName?.getClassName()
            // A null pending item gives a null argClassName, so the save always falls to the else
            // branch and the broadcast's own user id.
            if (argClassName != null && argClassName == className) {
                if (componentName != null) {
                    val argClassName2 = componentName.getClassName()
                    if (argClassName2 != null) {
                        updateItemTitle(
                            cxt.getApplicationContext(),
                            identifier(mArgs.itemInfo),
                            packageName,
                            argClassName2,
                            title, modify, reset
                        )
                    }
                }
            } else if (!className.isNullOrEmpty() && userId != null) {
                LogUtils.i(
                    TAG,
                    "[onCreate] registerReceiver user intent's componentName or args className != componentName"
                )
                updateItemTitle(
                    cxt.getApplicationContext(),
                    userId,
                    packageName,
                    className,
                    title, modify, reset
                )
            }
        }
        // Re-arms normal handling: while this is false, handlerLauncherDestory ignores calls.
        mIsDestory = false
    }

    /**
     * Unregisters the receiver for this context and marks the instance destroyed, so later saves
     * must come through handlerLauncherDestory.
     */
    fun destroys(cxt: Context) {
        unRegisterReceiver(cxt)
        mIsDestory = true
    }


    /**
     * Writes a save that arrives after destroys. When a pending item with a target class exists,
     * its class and user are used and the componentName argument is ignored. Otherwise the given
     * componentName and userId are used, and both must be present.
     */
    fun handlerLauncherDestory(
        cxt: Context,
        packageName: String, componentName: String?, userId: Int?,
        title: String, modify: Int, reset: Boolean, callBack: () -> Unit = {}
    ) {
        LogUtils.d("AppEdit", TAG, "mIsDestory $mIsDestory")
        if (mIsDestory) {
            val targetComponent = mArgs.itemInfo?.getTargetComponent()
            val argClassName = targetComponent?.getClassName()
            if (mArgs.itemInfo != null && targetComponent != null && argClassName != null) {
                updateItemTitle(
                    cxt.getApplicationContext(),
                    identifier(mArgs.itemInfo),
                    packageName,
                    argClassName,
                    title, modify, reset
                )
            } else if (!componentName.isNullOrEmpty() && userId != null) {
                LogUtils.i(TAG, "[handlerLauncherDestory] registerReceiver user intent's componentName")
                updateItemTitle(
                    cxt.getApplicationContext(),
                    userId,
                    packageName,
                    componentName,
                    title, modify, reset
                )
            }
        }
    }

    /**
     * Forwards to the wrapper; the default callback does nothing, so a save is then only logged
     * and, for multi-app users, aliased.
     */
    fun registerReceiver(
        cxt: Context,
        callBack: (packageName: String, className: String?, userId: Int?, title: String, modify: Int, reset: Boolean) -> Unit = { packageName, className, userId, title, modify, reset -> },
    ) {
        mReceiver.registerReceiver(cxt, callBack)
    }

    fun unRegisterReceiver(cxt: Context) {
        mReceiver.unRegisterReceiver(cxt)
    }

    /**
     * Keeps the item only when it carries an icon, otherwise null. Callbacks therefore fall back
     * to the broadcast's user id for other item types. component holds the target class name, or
     * "" when there is none.
     */
    fun pendingReqArgs(itemInfo: ItemInfo) {
        mArgs.itemInfo = if (itemInfo is ItemInfoWithIcon) itemInfo else null
        mArgs.component = itemInfo.targetComponent?.className ?: ""
    }

    fun getPendingArgs(): PendingReqArgs {
        return mArgs
    }

    /**
     * Reports whether the edit panel is currently marked as shown.
     */
    val isShowAppEdit: Boolean
        get() = mAppEditIsShow


    /**
     * Sets the flag before rescaling, because resetDragLayer reads it to pick the values.
     */
    fun onAppEditActivityShow() {
        mAppEditIsShow = true
        resetDragLayer()
    }

    fun onAppEditActivityDestroy() {
        mAppEditIsShow = false
        resetDragLayer()
    }

    /**
     * Adjusts only in a stable NORMAL or OVERVIEW state, or in ALL_APPS while the panel is closed.
     * Opening in ALL_APPS therefore changes nothing, and closing there restores 1f. In OVERVIEW
     * the workspace and page indicator are faded and scaled; in other states the whole drag layer
     * is. Example: opening in NORMAL gives drag layer alpha 0 and scale 0.85, and closing gives
     * alpha 1 and scale 1.
     */
    private fun resetDragLayer() {
        val launcher = ContextFetcher.getInstance().launcher ?: return
        if (!(launcher.getStateManager().isInStableState(LauncherState.NORMAL) || launcher.getStateManager()
                .isInStableState(
                    LauncherState.OVERVIEW
                ) || (launcher.getStateManager().isInStableState(
                LauncherState.ALL_APPS
            ) && !mAppEditIsShow))
        ) return
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "AppEdit",
                TAG,
                "mAppEditIsShow " + mAppEditIsShow +
                        " ,isInStableState as OVERVIEW ?= " +
                        launcher.getStateManager().isInStableState(LauncherState.OVERVIEW)
            )
        }
        val scale = if (mAppEditIsShow) 0.85f else 1f
        if (launcher.getStateManager().isInStableState(LauncherState.OVERVIEW)) {
            val workspace = launcher.getWorkspace() ?: return
            // Workspace alpha follows only the panel flag, while its scale uses the shared value.
            workspace.alpha = if (mAppEditIsShow) 0f else 1f
            workspace.scaleX = scale
            workspace.scaleY = scale

            val pageIndicator: OplusPageIndicator? = workspace.pageIndicator
            if (pageIndicator != null) {
                // The indicator stays hidden while a folder is open, even after the panel closes.
                pageIndicator.alpha =
                    if (mAppEditIsShow || Folder.getOpen(launcher) != null) 0f else 1f
                pageIndicator.scaleX = scale
                pageIndicator.scaleY = scale
            }
        } else {
            //skip resetting while the overview is showing
            if (launcher.getContentViewAnimManager().isOverviewShowing()) {
                LogUtils.i(TAG, "Cannot reset as overview state.")
                return
            }
            // A missing drag layer leaves everything unchanged.
            val dragLayer = launcher.getDragLayer() ?: return
            // A lock state of 2 keeps the drag layer hidden after the panel closes, while scale
            // still returns to 1.
            dragLayer.alpha =
                if (mAppEditIsShow || launcher.getCurScreenLockState().lockState == 2) 0f else 1f
            dragLayer.scaleX = scale
            dragLayer.scaleY = scale
        }
    }


    /**
     * Returns before recording the success statistic if the package, class, title or context is
     * null. All later work runs as one runnable on MODEL_EXECUTOR. The callBack parameter is not
     * invoked here.
     */
    private fun updateItemTitle(
        cxt: Context?,
        userId: Int,
        packageName: String?,
        className: String?,
        title: String?, modify: Int, reset: Boolean, callBack: () -> Unit = {}
    ) {
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append(" updateItemTitle write: packageName = ")
                .append(packageName)
                .append(", className = ")
                .append(className)
                .append(", title = ")
                .append(title)
                .append(", cxt = ")
                .append(cxt)
                .append(", identifier = ")
                .append(userId)
                .append(", modify = ")
                .append(modify)
                .append(", reset = ").append(reset)
            LogUtils.d("AppEdit", TAG, sb.toString())
        }
        if (packageName == null || className == null || title == null || cxt == null) return
        //statistics [appEdit]  save app edit success
        AppIconShortcutStatisticsManager.getInstance().statsClickAppEditResult()

        // The store write comes first in this runnable, so the rename notice, cache update and
        // enqueued tasks below are issued after the new title is stored.
        OplusExecutors.MODEL_EXECUTOR.execute(Runnable {
            LogUtils.d(
                "AppEdit", TAG,
                " updateItemTitle mArgs.itemInfo?.user " + mArgs.itemInfo?.user.toString()
            )
            // Key example: package "com.a", class "com.a.Main" and user 10 give
            // "com.a_com.a.Main_10"; lookups must build it the same way through generateKey.
            AppEditModelLoader.getInstance()
                .updateTitle(
                    cxt, generateKey(packageName, className, userId),
                    userId,
                    title, modify, reset
                )
            val launcherModel = LauncherAppState.getInstance(cxt).model
            launcherModel?.onAppLabelRenamed(packageName)
            // Updates the recents icon cache for this package and user with the new title.
            RecentsModel.INSTANCE.get(cxt).iconCache.updateCache(packageName, userId, title)

            // Despite the name, this holds System.currentTimeMillis; the returned success flag is
            // only logged.
            val nanoTime = System.currentTimeMillis()
            val isSucceed = Settings.Secure.putLong(cxt.contentResolver, CUSTOMIZE_EDIT_TIME, nanoTime)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "AppEdit", TAG,
                    "updateItemTitle：" +
                            " isSucceed =  " + isSucceed +
                            ", key = " + CUSTOMIZE_EDIT_TIME +
                            ", value = " + nanoTime
                )
            }

            // Enqueues one package update task for every user profile, not only the edited user,
            // each with card notification turned off.
            UserCache.INSTANCE.get(cxt).userProfiles?.forEach { userHandle ->
                val task = OplusPackageUpdatedTask(
                    2,
                    userHandle,
                    packageName
                )
                task.setNeedNotifyCard(false)
                LauncherAppState.getInstance(cxt).model?.enqueueModelUpdateTask(
                    task
                )
            }

            // A reset with modify 0 deletes the same key that updateTitle wrote earlier in this
            // runnable.
            if (reset && modify == 0) {
                AppEditModelLoader.getInstance()
                    .deleteTitle(cxt, generateKey(packageName, className, userId))
            }
            // The split-screen title task is always built with the process's own user handle,
            // whatever userId was edited.
            LauncherAppState.getInstance(cxt).model?.enqueueModelUpdateTask(
                UpdateSplitScreenCombinationTitleTask(
                    Process.myUserHandle(),
                    cxt, packageName
                )
            )
            // Posted as a separate task, so the card helper is told only after everything above
            // has been queued.
            OplusExecutors.MODEL_EXECUTOR.post {
                // Example: oldTitle "Mail", new title "Post" and modify 0 are reported as
                // ONLY_TITTLE_EDIT_VALUE. An unchanged title, or any non-zero modify, passes
                // modify through unchanged.
                if (modify == 0 && title != oldTitle) {
                    AppSuggestNopaddingHelper.notifyAppEditChanged(
                        packageName, className, userId,
                        title, AppEditBroadcastReceiver.ONLY_TITTLE_EDIT_VALUE, reset
                    )
                } else {
                    AppSuggestNopaddingHelper.notifyAppEditChanged(
                        packageName, className, userId,
                        title, modify, reset
                    )
                }
            }
        })
    }

    /**
     * Creates a new receiver on each registerReceiver call and remembers it under the registering
     * Context, so unRegisterReceiver can find it by the same Context.
     */
    class AppEditBroadcastReceiver {
        companion object {
            const val TAG = "AppEditBroadcastReceiver"

            const val CHOOSE_ICON_KEY = "choose_icon_key"
            const val USER_SET_NAME = "user_set_name"
            const val USE_CHOOSE_PACKAGE = "use_choose_package"
            const val USE_CHOOSE_COMPONENT = "use_choose_item_component"
            const val USE_CHOOSE_USER_ID = "use_choose_package_userid"
            const val USER_MODIFY_TYPE_KEY = "user_modify_type" //1 for modify title, 16 for modify icon, 17 for all edit
            const val ONLY_TITTLE_EDIT_VALUE = 1
            const val ONLY_ICON_EDIT_VALUE = 16
            const val ALL_EDIT_VALUE = 17
            const val NONE_EDIT_VALUE = 0
            const val USER_RESET_TYPE_KEY = "user_reset_type" //reset 不传和false相同
        }

        /**
         * Context to receiver map; an entry is replaced when the same Context registers again.
         */
        private val mMapReceiver = HashMap<Context, BroadcastReceiver>()
        private var mReceiver: BroadcastReceiver? = null

        fun registerReceiver(
            cxt: Context,
            callBack: (packageName: String, className: String?, userId: Int?, title: String, modify: Int, reset: Boolean) -> Unit = { packageName, className, userId, title, modify, reset -> },
        ) {
            mReceiver = object : BroadcastReceiver() {
                // Ignores intents without an action and reacts only to the save-choose-icon
                // action, reading every field from the nested bundle.
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (TextUtils.isEmpty(action)) {
                        return
                    }
                    LogUtils.d("AppEdit", TAG, "receive:" + intent.action)
                    if ("com.oplus.uxdesign.action.SAVE_CHOOSE_ICON" == action) {
                        val bundle = intent.getBundleExtra(CHOOSE_ICON_KEY)
                        val title = bundle?.getString(USER_SET_NAME)
                        val packageName = bundle?.getString(USE_CHOOSE_PACKAGE)
                        val className = bundle?.getString(USE_CHOOSE_COMPONENT)
                        // Bundle.getInt returns 0 for a missing key, so userId and modify are null
                        // only when the whole bundle is absent.
                        val userId = bundle?.getInt(USE_CHOOSE_USER_ID)
                        val modify = bundle?.getInt(USER_MODIFY_TYPE_KEY)
                        val reset = bundle?.getBoolean(USER_RESET_TYPE_KEY, false)
                        // Drops a save that changes nothing: no reset, modify 0 and the same title
                        // the panel was opened with.
                        if (reset == false && modify == 0 && oldTitle == title) {
                            return
                        }
                        if (!TextUtils.isEmpty(title)) {
                            LogUtils.d(
                                "AppEdit",
                                TAG,
                                "receive:title $title packageName $packageName modify $modify"
                            )
                            // The package, modify and reset values must all be present, while the
                            // class name and user id may be null; the callback decides how to
                            // handle missing ones.
                            if (packageName != null && modify != null && reset != null) {
                                callBack(packageName, className, userId, title!!, modify, reset)
                                // Runs after the callback; a null user id is treated as 0 both for
                                // the multi-app check and for setting the alias.
                                if (MultiAppManager.getInstance() != null && MultiAppManager.getInstance().isMultiAppUserId(
                                        userId ?: 0
                                    )
                                ) {
                                    val setted = MultiAppManager.getInstance().setMultiAppAlias(
                                        packageName,
                                        title, userId ?: 0
                                    )
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d(TAG, "setMultiAppAlias isSuccess : $setted")
                                    }
                                }

                            }
                        }
                    }
                }

            }
            // Filters on the save action only and registers asynchronously with
            // RECEIVER_NOT_EXPORTED, so only broadcasts sent inside this app are delivered.
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.oplus.uxdesign.action.SAVE_CHOOSE_ICON")
            // Only this app's own edit panel (UxEditPanelFragment) sends the save broadcast.
            cxt.asyncRegisterReceiverPurely(
                mReceiver!!, intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
            // Recorded after registration is requested, so unRegisterReceiver can look it up by
            // the same Context.
            mMapReceiver.put(cxt, mReceiver!!)
            LogUtils.d(
                "AppEdit",
                TAG,
                "registerReceiver: $cxt， mReceiver：$mReceiver"
            )
        }

        /**
         * Uses the receiver stored for this Context. The IllegalArgumentException that Android
         * throws for an unregistered receiver is logged and not rethrown.
         */
        fun unRegisterReceiver(cxt: Context) {
            val receiver = mMapReceiver.get(cxt)
            if (receiver != null) {
                LogUtils.d("AppEdit", TAG, "unregisterReceiver: $cxt， mReceiver：$receiver")
                try {
                    cxt.asyncUnregisterReceiverPurely(receiver)
                } catch (e: IllegalArgumentException) {
                    LogUtils.w("AppEdit", TAG, "unregisterReceiver context: \$$cxt  error: $e")
                }
            }
            // The map entry is removed even when unregistering failed or nothing was stored.
            mMapReceiver.remove(cxt)
        }
    }

    /**
     * Base receiver that carries a mutable isRegister flag for subclasses to track.
     */
    abstract class CustomBroadcastReceiver : BroadcastReceiver() {
        var isRegister = false
    }

    /**
     * Holds the item, request args and component class for the edit in progress; clear2 resets all
     * three fields to empty values.
     */
    class PendingReqArgs {
        var itemInfo: ItemInfoWithIcon? = null
        var pendingRequestArgs: PendingRequestArgs? = null
        var component = ""
        fun clear2() {
            pendingRequestArgs = null
            itemInfo = null
            component = ""
        }
    }

    /**
     * Returns the item's user handle id, or 0 when the item or its user is null.
     */
    private fun identifier(itemInfo: ItemInfo?): Int {
        return itemInfo?.getUser()?.identifier ?: 0
    }

    /**
     * A null package is written as "null" inside the key.
     */
    private fun generateKey(packageName: String?, className: String, userId: Int): String {
        return "${packageName}_${className}_${userId}"
    }

    /**
     * Deletes the stored entry for an item's component. It does nothing when verification fails,
     * when the item type is 1, or when the item has no target class.
     */
    fun removePackage(cxt: Context, itemInfo: ItemInfo) {
        if (!flatMapVerify(cxt)) return
        if (itemInfo.itemType == 1) return
        LogUtils.d("AppEdit", TAG, "removePackage $itemInfo")
        val componentName = itemInfo.getTargetComponent()
        val className = componentName?.getClassName()
        className?.let {
            AppEditModelLoader.getInstance()
                .deleteTitle(cxt, generateKey(itemInfo.getTargetPackage(), it, identifier(itemInfo)))
        }
    }

    /**
     * Passes screenId -1, so every updated item is matched regardless of which screen it is on.
     */
    fun reqUpdateWorkspaceItemInfo(cxt: Context, updatedWorkspaceItems: ArrayList<WorkspaceItemInfo>?) {
        if (!flatMapVerify(cxt)) return
        val sb = StringBuilder()
        val size = updatedWorkspaceItems?.size ?: null
        sb.append("reqUpdateWorkspaceItemInfo ").append(size).apply {
            append(" ").append(line("st_end"))
        }
        LogUtils.d("AppEdit", TAG, "$sb")
        updatedWorkspaceItems?.forEach { info ->
            flatMapInfo(info, cxt, -1)
        }
    }


    /**
     * The start banner is logged before verification, but the end banner only after it passes.
     */
    fun flatMapAllAppInfo(cxt: Context, allAppInfo: ArrayList<AppInfo>?) {
        run {
            val sb = StringBuilder()
            val size = allAppInfo?.size ?: null
            sb.append("flatMap allAppInfo ").append(size).apply {
                append(" ").append(this@AppCustomizerManager.line("start"))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
        if (!flatMapVerify(cxt)) return
        // Iterates a copy of the list, so the loop walks the items present when the copy was made;
        // a null list yields no iterations.
        ArrayList<AppInfo>().also { list ->
            allAppInfo?.let { list.addAll(it) }
        }.forEach { info ->
            flatMapInfo(info, cxt, -1)
        }
        run {
            val sb = StringBuilder()
            val size = allAppInfo?.size ?: null
            sb.append("flatMap allAppInfo ").append(size).apply {
                append(" ").append(this@AppCustomizerManager.line("end"))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
    }

    /**
     * Applies stored titles to workspace items and to the contents of every folder. Only items on
     * screenId are applied, unless screenId is -1.
     */
    fun flatMapWorkItemInfo(cxt: Context, bgDataModel: BgDataModel?, screenId: Int) {
        if (!flatMapVerify(cxt)) return
        run {
            var sb = StringBuilder()
            val size = bgDataModel?.workspaceItems?.size ?: null
            sb.append("flatMapWorkItemInfo workspaceItems ").append(size).apply {
                append(" ").append(this@AppCustomizerManager.line("start"))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
            sb = StringBuilder()
            val folders = bgDataModel?.folders?.size() ?: null
            sb.append("flatMapWorkItemInfo folders ").append(folders).apply {
                append(" ").append(this@AppCustomizerManager.line("start"))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
        // Indexes back into workspaceItems, which yields the same element the loop already holds.
        bgDataModel?.workspaceItems?.forEachIndexed { index, info ->
            flatMapInfo(bgDataModel.workspaceItems[index], cxt, screenId)
        }
        bgDataModel?.folders?.forEach { item ->
            item.contents?.forEach { info ->
                flatMapInfo(info, cxt, screenId)
            }
        }
        run {
            val sb = StringBuilder()
            val folders = bgDataModel?.folders?.size() ?: null
            sb.append("flatMapWorkItemInfo folders ").append(folders).apply {
                append(" ").append(this@AppCustomizerManager.line("end"))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
    }

    /**
     * Single-item form, with screenId -1 so the item's screen is not checked.
     */
    fun flatMapWorkItemInfo(cxt: Context, info: WorkspaceItemInfo) {
        if (!flatMapVerify(cxt)) return
        run {
            val sb = StringBuilder()
            sb.append("flatMapWorkItemInfo workspaceItems ").append(info).apply {
                append(" ").append(this@AppCustomizerManager.line(""))
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
        flatMapInfo(info, cxt, -1)
    }

    /**
     * Returns false without asking the store when the config reports the feature as unsupported;
     * otherwise returns the loader's verification result.
     */
    private fun flatMapVerify(cxt: Context): Boolean {
        if (AppEditConfig.isNotSupportOpen("flatMapVerify")) return false
        val verify = AppEditModelLoader.getInstance().flatMapVerify(cxt)
        LogUtils.d("AppEdit", TAG, "flatMapVerify $verify")
        return verify
    }

    /**
     * Returns 1 when a stored entry was applied, and 0 for a null item, item type 1, a different
     * screen (unless -1), a missing class or a missing entry. The title is copied only when
     * tittleStatus is 1, and mIsIconEdited is set only when iconStatus is 1. Example: tittleStatus
     * 17 leaves the title unchanged and sets mIsLabelEdited to false.
     */
    fun flatMapInfo(itemInfo: ItemInfo?, cxt: Context, screenId: Int): Int {
        if (itemInfo == null) return 0
        if (itemInfo.itemType == 1) return 0
        if (itemInfo.screenId != screenId && screenId != -1) {
            if (LogUtils.isLoggableDebug()) {
                val sb = StringBuilder()
                sb.append("flatMapInfo screenId ").append(screenId)
                    .append(" != itemInfo.screenId continue; title ").append(itemInfo.title)
                LogUtils.d("AppEdit", TAG, "$sb")
            }
            return 0
        }
        val componentName = itemInfo.getTargetComponent()
        if (componentName == null || componentName.className == null) return 0
        val className = componentName.className
        val entry2 = AppEditModelLoader.getInstance().mapEntry(
            cxt,
            generateKey(itemInfo.getTargetPackage(),
                className,
            identifier(itemInfo))
        ) ?: return 0
        // After the elvis return, entry2 is non-null, so the null-safe calls below always read the
        // entry.
        if (entry2 != null && entry2.tittleStatus == AppEditBroadcastReceiver.ONLY_TITTLE_EDIT_VALUE) {
            itemInfo.setTitle(entry2.title, null)
        }
        // Items that reach this point must be ItemInfoWithIcon, otherwise the forced cast throws.
        val icon = (itemInfo as? ItemInfoWithIcon)!!
        icon.mIsLabelEdited = (entry2?.tittleStatus == AppEditBroadcastReceiver.ONLY_TITTLE_EDIT_VALUE)
        icon.mIsIconEdited = (entry2?.iconStatus == 1)
        val userId = icon.getUser().identifier
        // For multi-app users, the alias replaces the title even when a stored title was applied
        // above, and the recents cache is updated to match.
        if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
            icon.title = MultiAppManager.getInstance()
                .getMultiAppAlias(icon.getTargetComponent()?.packageName, icon.getUser().identifier)
            val iconCache = RecentsModel.INSTANCE.get(cxt).iconCache
            val packageName = icon.getTargetComponent()?.packageName
            val userId = icon.getUser().identifier
            iconCache.updateCache(packageName, userId, icon.title.toString())
        }
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append("flatMapInfo screenId ").append(screenId).apply {
                append(" screenId 2 ").append(itemInfo.screenId).apply {
                    append(" className ").append(className).apply {
                        append(" title ").append(itemInfo.title).apply {
                            append(" map title 2 ").append(entry2?.title).apply {
                                append(" IsLabelEdited: ").append(icon.mIsLabelEdited)
                                    .apply { append("mIsIconEdited: ").append(icon.mIsIconEdited) }
                            }
                        }
                    }
                }
            }
            LogUtils.d("AppEdit", TAG, "$sb")
        }
        return 1
    }

    /**
     * Unlike flatMapInfo, this does not check tittleStatus: any stored entry's title is written
     * onto the item and returned. It returns null when there is no component or no entry.
     */
    fun getCustomizeAppTitle(itemInfo: ItemInfo?, cxt: Context): String? {
        itemInfo ?: return null
        val componentName = itemInfo.getTargetComponent()
        if (componentName == null || componentName.className == null) return null
        val className = componentName.className
        val entry2 = AppEditModelLoader.getInstance().mapEntry(
            cxt,
            generateKey(itemInfo.getTargetPackage(),
                className,
            identifier(itemInfo))
        ) ?: return null
        val sb = StringBuilder()
        sb.append("flatMapInfo className ").append(className).apply {
            append(" title ").append(itemInfo.title).apply {
                append(" map title 2 ").append(entry2.title)
            }
        }
        LogUtils.d("AppEdit", TAG, "$sb")
        val title = entry2.title
        itemInfo.title = title
        return title
    }

    /**
     * Banner that frames the start and end log lines.
     */
    private fun line(s: String) = "--------------------------------$s-------------------------------"

    /**
     * For multi-app users the alias is returned instead of the stored title, even though the entry
     * was already looked up.
     */
    fun getCustomizeAppTitle(componentName: ComponentName?, userId: Int, cxt: Context): String? {
        if (componentName == null) return null
        val entry2 = AppEditModelLoader.getInstance().mapEntry(
            cxt,
            generateKey(componentName.getPackageName(), componentName.getClassName(), userId)
        )
        if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
            return MultiAppManager.getInstance().getMultiAppAlias(componentName.packageName, userId)
        }
        return entry2?.title

    }

    /**
     * Returns only the stored title, with no multi-app alias.
     */
    fun getLoadCustomizeAppTitle(componentName: ComponentName?, userId: Int, cxt: Context): String? {
        if (componentName == null) return null
        val entry2 = AppEditModelLoader.getInstance().mapEntry(
            cxt,
            generateKey(componentName.getPackageName(), componentName.getClassName(), userId)
        )
        return entry2?.title
    }

    /**
     * Built with Arrays.toString, so order matters: ["a","b"] with [0,10] gives "pks:[a, b],ids[0,
     * 10]".
     */
    fun getCombinationKey(pks: Array<String>, userIds: IntArray): String {
        return "pks:${Arrays.toString(pks)},ids${Arrays.toString(userIds)}"
    }

    fun getCombinationTitle(pks: Array<String>, userIds: IntArray, cxt: Context): String? {
        val entry2 = AppEditModelLoader.getInstance().mapEntry(cxt, getCombinationKey(pks, userIds))
        return entry2?.title
    }

    /**
     * Cards and widgets use their own key formats. Any other type returns "" and logs its callers,
     * while a card or widget with no entry returns null and logs nothing.
     */
    fun getCardOrWidgetTitle(itemInfo: ItemInfo?, cxt: Context): String? {
        return if (itemInfo is LauncherCardInfo) {
            AppEditModelLoader.getInstance()
                .mapEntry(cxt, getCardKey(itemInfo))?.title
        } else if (itemInfo is LauncherAppWidgetInfo) {
            AppEditModelLoader.getInstance()
                .mapEntry(cxt, getWidgetKey(itemInfo))?.title
        } else {
            ""
        }.also {
            if (it == "" && LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "itemInfo : " + itemInfo + ", caller : " + Debug.getCallers(5)
                )
            }
        }
    }

    fun getCardKey(itemInfo: LauncherCardInfo): String = "cardType:${itemInfo.mCardType},cardId:${itemInfo.mCardId}"

    /**
     * Uses the provider's short flattened name, so the key changes if either the provider or the
     * widget id changes.
     */
    fun getWidgetKey(itemInfo: LauncherAppWidgetInfo): String {
        val providerNameStr = itemInfo.providerName.flattenToShortString()
        return "widgetProvider:${providerNameStr},widgetId:${itemInfo.appWidgetId}"
    }


    /**
     * True once hitCount reaches the number of entries the loader reports for its table.
     */
    private fun flatMapVerifyBreak(cxt: Context, hitCount: Int): Boolean {
        val tableCount = AppEditModelLoader.getInstance().getTableCount(cxt)
        return hitCount >= tableCount
    }

    /**
     * Always returns a Bundle, and EXTRA_APP_EDIT_LIST is present only when a query ran without a
     * JSON error. With QUERY_TYPE_MULTIPLE, a non-empty component list takes precedence over the
     * package list. If neither list is usable, or the type is unknown, an empty Bundle is
     * returned.
     */
    fun queryDesktopAppEdit(context: Context?, extras: Bundle?): Bundle {
        val responseBundle = Bundle()

        try {
            // Null extras give QUERY_TYPE_ALL, so a caller that sends no Bundle receives every
            // entry.
            val queryType = extras?.getInt(EXTRA_QUERY_TYPE, QUERY_TYPE_ALL) ?: QUERY_TYPE_ALL
            val packageNameList = extras?.getStringArray(EXTRA_PACKAGE_NAME_LIST)
            val componentNameList = extras?.getStringArray(EXTRA_COMPONENT_NAME_LIST)

            if (context == null) {
                LogUtils.e(TAG, "queryDesktopAppEdit context is null")
                return responseBundle
            }

            val resultArray: JSONArray = when {
                queryType == QUERY_TYPE_MULTIPLE && componentNameList != null && componentNameList.isNotEmpty() -> {
                    queryDesktopAppEditMultipleByComponentName(context, componentNameList)
                }
                queryType == QUERY_TYPE_MULTIPLE && packageNameList != null && packageNameList.isNotEmpty() -> {
                    queryDesktopAppEditMultiple(context, packageNameList)
                }
                queryType == QUERY_TYPE_ALL -> {
                    queryDesktopAppEditAll(context)
                }
                else -> {
                    LogUtils.i(TAG, "queryDesktopAppEdit extras error:$extras")
                    return responseBundle
                }
            }

            responseBundle.putString(EXTRA_APP_EDIT_LIST, resultArray.toString())

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "queryDesktopAppEdit queryType=$queryType, componentNameListSize=${packageNameList?.size ?: 0}, resultCount=${resultArray.length()}"
                )
            }
        } catch (e: JSONException) {
            LogUtils.e(TAG, "queryDesktopAppEdit JSONException:$e")
        }

        return responseBundle
    }

    /**
     * Resolves each package to its launch activity, first from the cache and then from
     * PackageManager. Empty names and packages without a launch activity are skipped.
     */
    private fun queryDesktopAppEditMultiple(
            context: Context,
            packageNameArray: Array<String>
    ): JSONArray {
        val resultArray = JSONArray()
        val cacheInfo = AppEditModelLoader.getInstance()

        for (packageName in packageNameArray) {
            if (TextUtils.isEmpty(packageName)) continue

            var componentName = PackageManagerHelper.getLaunchActivityFromCache(packageName)

            if (componentName == null) {
                LogUtils.d(TAG,
                        "queryDesktopAppEditMultiple getLaunchIntentForPackage use getPackageManager, packageName=$packageName")
                componentName = context.packageManager.getLaunchIntentForPackage(packageName)?.component
            }

            if (componentName == null) {
                LogUtils.d(TAG,
                        "queryDesktopAppEditMultiple componentName is null, packageName=$packageName")
                continue
            }

            // The key always uses the calling process's user id, so entries stored for other users
            // are not found here.
            val componentNameKey = generateKey(packageName, componentName.className, Process.myUserHandle().identifier)

            LogUtils.d(TAG, "queryDesktopAppEditMultiple componentNameKey=$componentNameKey")

            cacheInfo.mapEntry(context, componentNameKey)?.let { entry ->
                resultArray.put(createAppEditJsonItem(entry))
            }
        }

        return resultArray
    }

    /**
     * Each string is used directly as a store key, so callers must send the "package_class_userId"
     * form.
     */
    private fun queryDesktopAppEditMultipleByComponentName(
            context: Context,
            componentNameArray: Array<String>
    ): JSONArray {
        val resultArray = JSONArray()
        val cacheInfo = AppEditModelLoader.getInstance()

        for (componentNameKey in componentNameArray) {
            LogUtils.d(TAG, "queryDesktopAppEditMultipleByComponentName componentNameKey=$componentNameKey")

            cacheInfo.mapEntry(context, componentNameKey)?.let { entry ->
                resultArray.put(createAppEditJsonItem(entry))
            }
        }

        return resultArray
    }

    /**
     * Uses the in-memory cache only when it is non-empty and its size equals the table count;
     * otherwise it reads the database. Example: 5 cached entries and 6 rows in the table means the
     * database is used.
     */
    private fun queryDesktopAppEditAll(context: Context): JSONArray {
        val resultArray = JSONArray()

        var allCacheInfo: List<AppEditInfo?>? = AppEditModelLoader.getAllCacheInfo()
        val cacheSize = allCacheInfo?.size ?: 0
        val dbTableCount = AppEditModelLoader.getInstance().getTableCount(context)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "queryDesktopAppEditAll cacheSize=$cacheSize, dbTableCount=$dbTableCount")
        }

        if (cacheSize <= 0 || cacheSize != dbTableCount) {
            allCacheInfo = AppEditDBManager.dbQueryList("queryDesktopAppEditAll", context)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "queryDesktopAppEditAll using database, size=${allCacheInfo?.size ?: 0}")
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "queryDesktopAppEditAll using cache, size=$cacheSize")
            }
        }

        // Every entry must be non-null, because of the forced unwrap.
        allCacheInfo?.forEach { entry ->
            resultArray.put(createAppEditJsonItem(entry!!))
        }

        return resultArray
    }

    /**
     * A null title becomes "" and null statuses become 0; the "tittleStatus" spelling is the key
     * readers of this JSON see.
     */
    private fun createAppEditJsonItem(entry: AppEditInfo): JSONObject {
        return JSONObject().apply {
            put("packageName", entry.getPackageName())
            put("componentName", entry.componentName)
            put("title", entry.title ?: "")
            put("iconStatus", entry.iconStatus ?: 0)
            put("tittleStatus", entry.tittleStatus ?: 0)
            put("profileId", entry.profileId)
        }
    }

}
