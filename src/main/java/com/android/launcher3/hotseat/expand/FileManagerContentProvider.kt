/*
 * Forwards queries and method calls made to this launcher provider on to a file manager provider,
 * whose URI is chosen once in the companion init by device type. query forwards to that provider
 * under the launcher process's own identity. call first checks that the provider can be reached,
 * then forwards the method with its extras and logs the returned resCode for each known method.
 * When openFileWindow reports that permission is needed, call opens the file manager's permission
 * page. Delete, insert and update do nothing and report no change.
 */
package com.android.launcher3.hotseat.expand

import android.content.ContentProvider
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.Intent
import android.os.Bundle
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.oplus.basecommon.log.LogUtils

class FileManagerContentProvider : ContentProvider() {
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * Nothing to set up here, because the target URI is fixed in the companion object.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
            uri: Uri,
            projection: Array<String?>?,
            selection: String?,
            selectionArgs: Array<String?>?,
            sortOrder: String?
    ): Cursor? {
        // The incoming uri is ignored; every query goes to mUri, and null is returned when mUri is
        // null.
        val contentResolver = context!!.contentResolver
        var cursor: Cursor? = null
        // Clearing the calling identity makes the forwarded query run as the launcher process
        // rather than as the original caller. The identity is restored before returning.
        val callingIdentity = clearCallingIdentity()
        if (mUri != null) {
            cursor = contentResolver.query(mUri!!, projection, selection, selectionArgs, sortOrder)
        }
        restoreCallingIdentity(callingIdentity)
        return cursor
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    /**
     * Forwards the call to the file manager provider and logs the result code of each method.
     *
     * @param method one of the file manager methods, e.g. dragToLauncherFinish or openFileWindow
     * @param arg argument passed through to the file manager
     * @param extras CurrentDir, category_type, position and result of the request
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The currently created Launcher activity supplies the context; with no such activity, the
        // call returns null.
        var launcher = ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.e(TAG, "launcher is null")
            return null
        }
        val contentResolver = launcher.applicationContext.contentResolver
        if (contentResolver == null) {
            LogUtils.e(TAG, "ContentResolver is null")
            return null
        }
        var client: ContentProviderClient? = null
        try {
            // The unstable client is acquired only to confirm that the file manager provider
            // exists. The call itself goes through the resolver, and the client is closed in
            // finally.
            client = contentResolver.acquireUnstableContentProviderClient(mUri!!)
            if (client == null) {
                LogUtils.e(TAG, "client is null")
                return null
            }
            val call = contentResolver.call(mUri!!, method, arg, extras)
            if (call == null) {
                LogUtils.e(TAG, "bundle  is null ")
                return null
            }
            // These extras are read only for logging and for the permission page. When extras is
            // null, position defaults to 0, while currentDir, categoryType and result stay null.
            val currentDir = extras?.getString("CurrentDir", "")
            val categoryType = extras?.getInt("category_type", 0)
            val position = extras?.getInt("position", 0) ?: 0
            var result = extras?.getBoolean("result", false)
            // Stays -1 when the reply has no resCode or the method matches none of the branches
            // below.
            var resultCode = -1
            when (method) {
                OPENFILEWINDOW -> {
                    resultCode = call.getInt("resCode", -1)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "open docker file folder:--->openResultCode = $resultCode")
                    }

                    // For example, a resCode of 2 from openFileWindow opens the permission page
                    // with the same CurrentDir and category_type; any other code is only logged.
                    if (resultCode == RES_CODE_NEED_PERMISSION) {
                        startFileManagerPermissionPage(launcher, currentDir, categoryType)
                    }
                }
                DRAGTOLAUNCHERFINISH -> {
                    resultCode = call.getInt("resCode", -1)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "create ShotCutSuccess: resCode=$resultCode, result=$result, currentDir=$currentDir, position=$position")
                    }
                }
                "dismissFilePanel" -> {
                    resultCode = call.getInt("resCode", -1)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "dissMIss docker file folder:--->dissMissResultCode = $resultCode")
                    }
                }
                ADDFILE -> {
                    resultCode = call.getInt("resCode", -1)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "add OTG :--->addResultCode = $resultCode")
                    }
                }
                REMOVEFILE -> {
                    resultCode = call.getInt("resCode", -1)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "remove OTG--->removeResultCode = $resultCode")
                    }
                }
            }
            // The file manager's reply bundle is returned unchanged, whatever its resCode.
            return call
        } catch (e: Exception) {
            // Any exception, from acquiring the client or from the remote call, is logged, and the
            // method falls through to return null.
            LogUtils.e(FileManagerContentProvider.TAG, "getClient Exception: $e")
        } finally {
            if (client != null) {
                client.close()
            }
        }
        return null
    }

    /**
     * Starts the permission activity by its intent action; NEW_TASK is set so the page opens in a
     * task of its own. Failures such as a missing activity are logged, not thrown.
     */
    private fun startFileManagerPermissionPage(launcher: Launcher, currentDir: String?, currentType: Int?) {
        try {
            val intent = Intent(ACTION_FILEBAG_PERMISSION)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("CurrentDir", currentDir)
            intent.putExtra("category_type", currentType)
            launcher.startActivity(intent)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(FileManagerContentProvider.TAG, "startFileManagerPermissionPage: started permission page")
            }
        } catch (e: Exception) {
            LogUtils.e(FileManagerContentProvider.TAG, "startFileManagerPermissionPage: failed to start permission page, exception: $e")
        }
    }

    companion object {
        private const val TAG: String = "FileManagerContentProvider"
        const val DRAGTOLAUNCHERFINISH: String = "dragToLauncherFinish"
        const val ADDFILE: String = "deviceAttach"
        const val REMOVEFILE: String = "deviceDetach"
        const val OPENFILEWINDOW: String = "openFileWindow"
        private val CONTENT_URI: Uri = Uri.parse("content://com.coloros.filemanager.filebag")
        private val OPLUS_CONTENT_URI: Uri = Uri.parse("content://com.oneplus.filemanager.filebag")
        /**
         * Set once in init and only read afterwards, by query and call.
         */
        private var mUri: Uri? = null
        private const val RES_CODE_NEED_PERMISSION = 2

        private const val ACTION_FILEBAG_PERMISSION = "oplus.filemanager.intent.action.filebag.per"
        /**
         * Picks the target provider by FeatureOption.isOPExpDevice. The companion initializes on
         * first access, before query or call reads mUri.
         */
        init {
            if (FeatureOption.isOPExpDevice) {
                mUri = OPLUS_CONTENT_URI
            } else {
                mUri = CONTENT_URI
            }
        }
    }
}
