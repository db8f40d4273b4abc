/*
 * Keeps one process-wide FileLogConfig, reached through getInstance, that passes the temporary log
 * target to OplusFileLog, remembers its parent directory in fileDir and reports the change to one
 * registered listener. A listener must be registered through registerLogConfigChangeEvent before
 * setTemporaryFileLogInfo, or the change goes unreported.
 */
package com.oplus.basecommon.log.config

import android.annotation.SuppressLint
import android.os.Parcelable
import com.oplus.basecommon.log.LogConfigChangeListener
import com.oplus.basecommon.log.OplusFileLog
import kotlinx.parcelize.Parcelize

class FileLogConfig private constructor() {

    private var logConfigChangeListener: LogConfigChangeListener? = null

    var fileDir: String? = null
        private set

    /**
     * 设置为 null 表示关闭临时日志存储功能.
     */
    fun setTemporaryFileLogInfo(
        fileLogInfo: FileLogInfo?,
        notifyConfigChange: Boolean = true
    ) {
        OplusFileLog.setTemporaryDir(fileLogInfo)
        fileDir = fileLogInfo?.parentDir
        // Passing false still updates OplusFileLog and fileDir but skips the listener; a null info
        // reports false to the listener.
        if (notifyConfigChange) {
            logConfigChangeListener?.onConfigChange(
                "specific_system_operation",
                fileLogInfo != null
            )
        }
    }

    /**
     * Replaces any earlier listener, so only the last one registered is notified.
     */
    internal fun registerLogConfigChangeEvent(listener: LogConfigChangeListener) {
        logConfigChangeListener = listener
    }

    object SingletonHolder {
        val mInstance = FileLogConfig()
    }

    companion object {
        @JvmStatic
        fun getInstance(): FileLogConfig {
            return SingletonHolder.mInstance
        }
    }

    /**
     * 日志文件信息.
     */
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class FileLogInfo(
        val parentDir: String? = null,
        val fileName: String? = null,
        var append: Boolean = true,
        val maxFileSize: Int? = null,
        val maxFileLength: Long? = null,
    ) : Parcelable
}
