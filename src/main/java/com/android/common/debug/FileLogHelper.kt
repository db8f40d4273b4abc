/*
 * Wraps a FileLogInfo (log type, log directory, optional file path and max file size) and tracks
 * whether a persistent log it started is still pending. startPersistentLog marks the helper valid,
 * has FileLogManager start logging and register it by type, and then at once schedules its own
 * stop after the given timeout. stopPersistentLog schedules that stop only while the helper is
 * valid. FileLogInfo travels through a Parcel, with its fields written and read in the same order.
 * The helper's isBRFileLog and isOTAFileLog look at the directory of the running persistent log,
 * while FileLogInfo's versions look only at its type.
 */
package com.android.common.debug

import android.os.Parcel
import android.os.Parcelable

open class FileLogHelper(private val mFileLogInfo: FileLogInfo) {
    /**
     * 是否为有效的helper
     */
    var isValid = false

    /**
     * 内部信息，用于存储入参信息
     */
    data class FileLogInfo(
            val type: Int,
            val fileDir: String,
            var filePath: String? = null,
            val maxFileSize: Int = 5
    ) : Parcelable {

        /**
         * Field order here must match the reads in Creator.createFromParcel: int, string, nullable
         * string, int.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeString(fileDir)
            parcel.writeString(filePath)
            parcel.writeInt(maxFileSize)
        }

        /** How many files of this log are kept (1 unless a log says otherwise). */
        var maxFileCount: Int = 1

        /**
         * A log in its own sub directory of the log dir, keeping [maxFileCount] files of at most
         * [maxFileSize]; [fileName] stands in for a missing [filePath].
         */
        constructor(
            type: Int, subDirName: String, filePath: String? = null, maxFileCount: Int = 1,
            maxFileSize: Int = 5, fileName: String? = null,
        ) : this(type, subDirName, filePath ?: fileName, maxFileSize) {
            // Set after the primary constructor runs because maxFileCount is not a constructor
            // property; e.g. (TYPE_BR, "BackupRestore", null, 3, 5, "br.log") gives filePath
            // "br.log", maxFileSize 5 and maxFileCount 3.
            this.maxFileCount = maxFileCount
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Decided by type alone, unlike the helper's isBRFileLog, which looks at the active log
         * directory.
         */
        val isBRFileLog: Boolean
            get() = type == TYPE_BR

        val isOtaFileLog: Boolean
            get() = type == TYPE_OTA

        class Creator : Parcelable.Creator<FileLogInfo> {
            override fun createFromParcel(parcel: Parcel): FileLogInfo {
                // Arguments are taken in write order; fileDir uses !! because it was written from
                // a non-null field.
                return FileLogInfo(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<FileLogInfo?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FileLogInfo> = Creator()
        }
    }

    /**
     * 获取文件log目录
     *
     * @return String
     */
    val fileDirName: String
        get() = mFileLogInfo.fileDir

    val fileLogInfo: FileLogInfo
        get() = mFileLogInfo

    val type: Int
        get() = mFileLogInfo.type

    /**
     * True when the path LogUtils reports for the running persistent log contains "BackupRestore";
     * false when nothing is running (null).
     */
    val isBRFileLog: Boolean
        get() {
            val logDir = LogUtils.getPersistentLog()
            return logDir?.contains(LOG_DIR_BR) ?: false
        }

    val isOTAFileLog: Boolean
        get() {
            val logDir = LogUtils.getPersistentLog()
            return logDir?.contains(LOG_DIR_OTA) ?: false
        }

    /**
     * 持久化日志
     */
    fun startPersistentLog(timeout: Long) {
        // Set before the manager call so that the stop scheduled below passes the isValid check.
        isValid = true
        FileLogManager.startPersistentLog(this)
        // 这里增加关闭操作
        stopPersistentLog(timeout)
    }

    /**
     * 关闭持久化日志
     */
    fun stopPersistentLog(timeout: Long) {
        // An invalid helper schedules nothing; FileLogManager.removeHelper clears isValid once
        // this type's stop has been processed.
        if (isValid) {
            FileLogManager.stopPersistentLog(type, timeout)
        }
    }

    companion object {
        // 备份还原的PLog目录
        const val LOG_DIR_BR = "BackupRestore"

        // OTA文件log目录
        const val LOG_DIR_OTA = "OTA"

        // 启动起的log目录
        const val LOG_DIR_LOADER = "Loader"

        /**
         * 备份还原log类型
         */
        const val TYPE_BR = 1

        /**
         * OTA log类型
         */
        const val TYPE_OTA = 2

        /**
         * 启动起的类型
         */
        const val TYPE_LOADER = 3
    }
}
