/*
 * Keeps at most one FileLogHelper per log type and turns off the shared persistent log after a
 * delay. startPersistentLog starts logging through LogUtils and registers the helper by type,
 * cancelling any stop still pending for that type. stopPersistentLog posts a main-looper message
 * whose what is the type, delayed by the timeout. When that message arrives, processFileLogHelper
 * stops the persistent log only if no other registered helper is still valid, then drops the
 * helper for that type. The handler is created lazily with double-checked locking.
 */
package com.android.common.debug

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.launcher3.util.IntSparseArrayMap

/**
 * 文件log暂存类
 */
object FileLogManager {
    private const val TAG = "FileLogManager"

    /**
     * Volatile so the double-checked creation in handler publishes the finished instance to other
     * threads.
     */
    @Volatile
    private var mHandler: Handler? = null
    /**
     * Keyed by helper type, so registering a new helper of the same type replaces the old one.
     */
    private val mFileLogHelpers = IntSparseArrayMap<FileLogHelper>()
    private val mLock = Any()

    /**
     * 添加一个FileLogHelper
     *
     * @param helper helper
     */
    private fun addHelper(helper: FileLogHelper) {
        // Removing the pending message for this type means a restart within the timeout cancels
        // the earlier scheduled stop.
        val handler = this.handler
        handler?.removeMessages(helper.type)
        mFileLogHelpers.put(helper.type, helper)
    }

    /**
     * 清空
     */
    private fun clearHelpers() {
        // Pending stops for every registered type are cancelled before the map is emptied, so no
        // later message refers to a dropped helper.
        for (helper in mFileLogHelpers) {
            val handler = this.handler
            handler?.removeMessages(helper.type)
        }
        mFileLogHelpers.clear()
    }

    /**
     * 获取除指定类型外第一个有效的helper
     *
     * @param type 剔除key
     * @return 第一个有效的helper，没有则为null
     */
    private fun getOtherValidHelper(type: Int): FileLogHelper? {
        // Returns the first match in iteration order; any one valid helper is enough to keep the
        // log running.
        for (helper in mFileLogHelpers) {
            if (helper.type != type) {
                if (helper.isValid) {
                    return helper
                }
            }
        }
        return null
    }

    private fun processFileLogHelper(type: Int) {
        // A type with no registered helper, because it was already removed or cleared, does
        // nothing.
        val helper = mFileLogHelpers[type] ?: return
        OplusFileLog.d(
            TAG,
            "stopPersistentLog: helpers:" + mFileLogHelpers.size() + ", dirName:" +
                    helper.fileDirName + ", isValid:" + helper.isValid + ", currentLogDir:" +
                    LogUtils.getPersistentLog()
        )
        // Only a valid helper, with a persistent log still active, can end the log.
        if (helper.isValid && LogUtils.getPersistentLog() != null) {
            // Another valid helper means another type still needs the shared log; e.g. the BR stop
            // fires while an OTA helper is valid, so the log stays on and only BR is removed.
            val validHelper = getOtherValidHelper(type)
            if (validHelper == null) {
                // 取消当前的持久化
                LogUtils.stopPersistentLog()
                // 清除信息
                clearHelpers()
            } else {
                OplusFileLog.d(
                    TAG,
                    "stopPersistentLog failed: validHelper:" + validHelper.fileDirName
                )
            }
        }
        // Runs in every branch, so this type's helper is invalidated and unregistered even when
        // the log was kept.
        removeHelper(type)
    }

    /**
     * 移除指定类型的FileLogHelper
     */
    private fun removeHelper(type: Int) {
        val helper = mFileLogHelpers[type]
        if (helper != null) {
            helper.isValid = false
        }
        val handler = this.handler
        handler?.removeMessages(type)
        mFileLogHelpers.remove(type)
    }

    val handler: Handler?
        get() {
            if (mHandler == null) {
                synchronized(
                    mLock
                ) {
                    if (mHandler == null) {
                        // Bound to the main looper, so processFileLogHelper always runs on the
                        // main thread, with msg.what carrying the type.
                        mHandler = object : Handler(Looper.getMainLooper()) {
                            override fun handleMessage(msg: Message) {
                                processFileLogHelper(msg.what)
                            }
                        }
                    }
                }
            }
            return mHandler
        }

    /**
     * 启动持久化log
     *
     * @param helper helper
     */
    fun startPersistentLog(helper: FileLogHelper) {
        LogUtils.startPersistentLog(helper.fileLogInfo)
        addHelper(helper)
    }

    /**
     * 关闭持久化log
     *
     * @param type    type
     * @param timeout 超时时长
     */
    fun stopPersistentLog(type: Int, timeout: Long) {
        val handler = this.handler
        // Message.obtain(handler, type) sets what to the type, which lets addHelper and
        // removeHelper cancel it with removeMessages(type).
        handler?.sendMessageDelayed(Message.obtain(handler, type), timeout)
    }
}
