/*
 * Mirrors the secure setting fileBagVisibilityChanged into a cached state and forwards each valid
 * change to one listener. A single instance, built on the application context, registers a
 * ContentObserver for the current user. Its callbacks run on the utils executor handler, reread
 * the setting, and pass the value on unless it is -1. Unregistering drops both the observer and
 * the listener.
 */
package com.android.launcher3.taskbar.filemanager

import android.app.ActivityManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.android.common.config.ConfigLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import kotlin.jvm.JvmStatic

class FileManagerState private constructor(private val mContext: Context) {
    /**
     * Stays -1 until the first change arrives, because registration does not read the current
     * value.
     */
    private var mFileManagerState = INVALID_VALUE
    private val mHandler: Handler = OplusExecutors.UTILS_EXECUTOR.handler
    fun getFileManagerState(): Int {
        return mFileManagerState
    }

    private val fileManagerStateObserver: ContentObserver = object : ContentObserver(
        mHandler) {
        override fun onChange(selfChange: Boolean) {
            // Rereads the whole value on each change and defaults to -1 when the setting is
            // absent, so nothing is forwarded in that case.
            mFileManagerState = Settings.Secure.getInt(
                mContext.contentResolver,
                KEY_FILE_BAG_VISIBILITY_CHANGE,
                INVALID_VALUE
            )
            ConfigLogUtils.logInt(mFileManagerState," fileManagerState = ", TAG)
            fileManagerStateListener?.let {
                if (mFileManagerState != INVALID_VALUE)
                    it.onFileManagerState(mFileManagerState)
            }
        }
    }

    fun registerFileBagVisibilityChange(onChangeListener: OnFileManagerStateListener) {

        mContext.contentResolver.asyncRegisterContentObserverPurely(URI_FILE_BAG_VISIBILITY_CHANGE,
            false, fileManagerStateObserver, ActivityManager.getCurrentUser()
        )
        LogUtils.d(TAG, "registerFileBagVisibilityChange")
        // Only one listener is held, so a second call replaces the first.
        fileManagerStateListener = onChangeListener
    }

    fun unregisterFileBagVisibilityChange() {
        mContext.contentResolver.asyncUnregisterObserverPurely(fileManagerStateObserver)
        fileManagerStateListener = null
    }

    private var fileManagerStateListener: OnFileManagerStateListener? = null

    interface OnFileManagerStateListener {
        fun onFileManagerState(state: Int)
    }

    companion object {
        const val TAG = "FileManagerState"
        const val INVALID_VALUE = -1
        const val KEY_FILE_BAG_VISIBILITY_CHANGE = "fileBagVisibilityChanged"
        const val STATE_CLOSE = 0
        const val STATE_OPEN = 1
        const val STATE_OPEN_PERMISSION_PAGE = 2
        const val STATE_MINIMIZE = 3
        private val URI_FILE_BAG_VISIBILITY_CHANGE =
            Settings.Secure.getUriFor(KEY_FILE_BAG_VISIBILITY_CHANGE)
        private var sInstance: FileManagerState? = null

        @JvmStatic
        fun get(context: Context): FileManagerState {
            if (null == sInstance) {
                // Keeps the application context whatever context the first caller passes, so the
                // singleton never stores a shorter-lived context.
                sInstance = FileManagerState(context.applicationContext)
            }
            return sInstance!!
        }
    }
}
