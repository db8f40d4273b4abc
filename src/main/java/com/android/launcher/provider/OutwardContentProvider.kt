/*
 * Turns four content URIs into launcher commands: go home, show recents, switch to the adjacent
 * app, and toggle the app drawer. The commands run as side effects of query(), which always
 * returns null. insert, update, delete and getType store nothing. query() first refuses every
 * command while the keyguard is locked, then dispatches on the UriMatcher code to a private helper
 * or to tryGoToStateAllApps. That method is in the companion and marked @JvmStatic, so it can be
 * called without a provider instance. It runs its guard checks on the caller's thread and then
 * posts the actual state change to the main executor.
 */
package com.android.launcher.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.view.KeyEvent

import com.android.common.LauncherApplication
import com.android.keyguardservice.KeyGuardDismissedUtils
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.folder.Folder
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TouchInteractionService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.appswitch.AppSwitchController
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.zoomwindow.OplusZoomWindowManager

import kotlin.jvm.JvmStatic

class OutwardContentProvider : ContentProvider() {

    companion object {
        private const val TAG = "OutwardContentProvider"

        private const val AUTHORITY = "com.android.launcher.provider.outward"

        private const val CODE_CMD_GO_HOME = 0

        private const val CODE_CMD_SHOW_OVERVIEW = 1

        private const val CODE_CMD_SWITCH_APP = 2

        private const val CODE_CMD_GO_ALL_APPS = 3

        private const val VALUE_YES = 1

        private const val PARAM_SWITCH_FROM_RIGHT = "switch_from_right"

        /**
         * Each path maps to one command code. Any other URI matches NO_MATCH, which no branch in
         * query() handles, so nothing happens for it.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "/cmd/go_home", CODE_CMD_GO_HOME)
            addURI(AUTHORITY, "/cmd/show_overview", CODE_CMD_SHOW_OVERVIEW)
            addURI(AUTHORITY, "/cmd/switch_app", CODE_CMD_SWITCH_APP)
            addURI(AUTHORITY, "/cmd/go_all_apps", CODE_CMD_GO_ALL_APPS)
        }

        /**
         * Returns false at the first failing guard. Returns true only once the transition has been
         * posted, not once it has finished. The posted work toggles the drawer: from ALL_APPS it
         * goes to NORMAL, and from NORMAL it goes to ALL_APPS.
         */
        @JvmStatic
        fun tryGoToStateAllApps(): Boolean {
            // Null when the tracker has no created activity; the cast to this package's Launcher
            // also accepts null.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
            val stateManager = launcher?.stateManager
            if (launcher == null || stateManager == null) {
                return false
            }
            if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                LogUtils.i(TAG, "not in drawer mode, do not proceed it")
                return false
            }
            // Blocks when the state is neither NORMAL nor ALL_APPS, and also blocks in either
            // state if the launcher has not yet been resumed.
            if ((stateManager.state != LauncherState.NORMAL && stateManager.state != LauncherState.ALL_APPS || !launcher.hasBeenResumed())) {
                LogUtils.i(TAG, "not in normal or all apps state, do not proceed it")
                return false
            }
            if (launcher.isAssistantScreenVisible()) {
                LogUtils.i(TAG, "assist screen showing, do not proceed it")
                return false
            }
            if (Folder.isFolderOpened(launcher) || Stack.isStackOpened(launcher)) {
                LogUtils.i(
                    TAG, "folder:" + Folder.isFolderOpened(launcher)
                            + " stack:" + Stack.isStackOpened(launcher)
                            + ", do not proceed it"
                )
                return false
            }
            // A folder or stack that is no longer reported as opened can still be animating
            // closed, and that also blocks. With no such view the value is null, which is not
            // treated as closing.
            val isFolderAnimateClosing = AbstractFloatingView.getAnyFolder(launcher)?.isAnimateClosing
            val isStackAnimateClosing = AbstractFloatingView.getAnyStack(launcher)?.isAnimateClosing
            if (isFolderAnimateClosing == true || isStackAnimateClosing == true) {
                LogUtils.i(
                    TAG, "folderClosing:" + isFolderAnimateClosing
                            + " stackClosing:" + isStackAnimateClosing + ", do not proceed it"
                )
                return false
            }
            if (SuperPowerModeManager.getInstance(launcher).isInSuperPowerMode()) {
                LogUtils.i(TAG, "in power save mode, do not proceed it")
                return false
            }
            if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
                LogUtils.i(TAG, "pop up window showing, do not proceed it")
                return false
            }
            if (SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.STUDY_MODE)) {
                LogUtils.i(TAG, "in study mode, do not proceed it")
                return false
            }
            if (SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.CHILD_MODE)) {
                LogUtils.i(TAG, "in child mode, do not proceed it")
                return false
            }
            LogUtils.d(TAG, "handle cmd: go_all_apps")
            // The state is read again inside the posted block, so the branch follows the state
            // when the block runs, not the state seen by the checks above.
            Executors.MAIN_EXECUTOR.post {
                // Floating views and the file manager are closed before the state change, so
                // neither stays on top of the new state.
                AbstractFloatingView.closeAllOpenViews(launcher)
                FileManagerUtils.getInstance().closeFileManager()
                if (stateManager.state == LauncherState.ALL_APPS) {
                    stateManager.goToState(LauncherState.NORMAL)
                } else {
                    // reset all apps to main page before transit
                    launcher.appsView?.resetToMainPageWhenSupportCategory()
                    stateManager.goToState(LauncherState.ALL_APPS)
                }
            }
            return true
        }
    }

    private fun goHome() {
        OplusInputInjectorUtils.notifyInjectKeyEvent(KeyEvent.KEYCODE_HOME)
    }

    private fun showOverView() {
        if (SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.STUDY_MODE) ||
            SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.CHILD_MODE)
        ) {
            LogUtils.d(TAG, "in study mode or child mode, do not go to recent")
            return
        }
        // Only an instance that is a TouchInteractionService gets the call; a null or other
        // instance leaves recents unshown.
        val service = OplusBaseTouchInteractionService.getInstance()
        if (service is TouchInteractionService) {
            service.showOverView()
        }
    }

    private fun switchApp(fromRight: Boolean) {
        AppSwitchController.INSTANCE.get(context).switchAdjacentApp(fromRight)
    }

    /**
     * No setup is done here; the provider only reports that creation succeeded.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Whatever the URI, the caller gets a null cursor; the command's effect is the only result.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? {
        // Checked before URI matching, so no command runs while the keyguard is locked.
        if (KeyGuardDismissedUtils.isKeyguardLocked(LauncherApplication.getAppContext())) {
            LogUtils.d(TAG, "keyguard locked, do nothing")
            return null
        }
        // Read once and used only in the log lines below.
        val callingPackage = callingPackage
        when (MATCHER.match(uri)) {
            CODE_CMD_GO_HOME -> {
                LogUtils.d(TAG, "$callingPackage request go home")
                goHome()
            }
            CODE_CMD_SHOW_OVERVIEW -> {
                LogUtils.d(TAG, "$callingPackage request show overview")
                // The zoom window is hidden before recents is requested; the argument is passed
                // through as given.
                OplusZoomWindowManager.getInstance().hideZoomWindow(12)
                showOverView()
            }
            CODE_CMD_SWITCH_APP -> {
                // True only when the parameter is exactly "1". For example, ?switch_from_right=1
                // gives true, while a missing parameter, "0" or "true" gives false.
                val fromRight = VALUE_YES.toString() == uri.getQueryParameter(
                    PARAM_SWITCH_FROM_RIGHT
                )
                LogUtils.d(TAG, "$callingPackage request switch app, fromRight: $fromRight")
                switchApp(fromRight)
            }
            CODE_CMD_GO_ALL_APPS -> {
                LogUtils.d(TAG, "$callingPackage go all apps")
                // The Boolean result is ignored, so a blocked request leaves only the log lines
                // from the guards.
                tryGoToStateAllApps()
            }
        }
        return null
    }

    /**
     * The write and type methods hold no data: they return 0 or null for every URI.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int {
        return 0;
    }

    override fun getType(uri: Uri): String? {
        return null
    }

}
