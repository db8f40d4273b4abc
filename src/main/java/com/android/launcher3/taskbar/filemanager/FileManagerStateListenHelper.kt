/*
 * Fans out file bag visibility changes from FileManagerState to any number of registered
 * listeners. registerObserver hands a shared FileManagerStateObserver to the state singleton. Each
 * valid change then goes through notifyFileManagerStateChange to every entry in a static list that
 * all helpers share.
 */
package com.android.launcher3.taskbar.filemanager

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 *in:监听"fileBagVisibilityChanged"的设置值
 *out:计数observer被监听对象列表
 *通知:列表中所有被监听对象
 *
 */
class FileManagerStateListenHelper {
    /**
     * Resolved lazily, so the state singleton is created on the first observer call.
     */
    private val mState : FileManagerState by lazy { FileManagerState.get(LauncherApplication.getAppContext()) }

    fun registerListener(listener: FileManagerVisibilityChangeListener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unRegisterListener(listener : FileManagerVisibilityChangeListener){
        if(listeners.contains(listener))
            listeners.remove(listener)
    }

    fun registerObserver(){
        mState.registerFileBagVisibilityChange(fileBagVisibilityObserver)

    }

    fun unRegisterOberver(){
        mState.unregisterFileBagVisibilityChange()
    }

    companion object {
        private const val TAG = "FileManagerStateListenHelper"
        private val sInstance : FileManagerStateListenHelper by lazy { FileManagerStateListenHelper() }
        /**
         * CopyOnWriteArrayList lets a listener register or unregister during a notification
         * without breaking the loop, which walks a snapshot.
         */
        private val listeners : CopyOnWriteArrayList<FileManagerVisibilityChangeListener> = CopyOnWriteArrayList()
        private var  fileBagVisibilityObserver = FileManagerStateObserver(FileManagerState.KEY_FILE_BAG_VISIBILITY_CHANGE)

        @JvmStatic
        fun getInstance() : FileManagerStateListenHelper = sInstance
        fun notifyFileManagerStateChange(key : String , state : Int){
            for (l in listeners) {
                l.onFileManagerVisibilityChange(key , state)
            }
        }
    }


    /**
     * 监听 [settingsKey] 状态
     */
    class FileManagerStateObserver(val settingsKey: String) : FileManagerState.OnFileManagerStateListener {

        override fun onFileManagerState(state: Int) {
            ConfigLogUtils.logInt(state , "FileManager Window open or close complete : " , TAG)
            // Passes the key given at construction, which is the file bag key.
            notifyFileManagerStateChange(settingsKey , state)
        }
    }

    interface FileManagerVisibilityChangeListener {
        fun onFileManagerVisibilityChange(settingsKey: String, state: Int)
    }

}
