/*
 * Moves a home-screen layout left by another launcher package into this launcher after a system
 * update. runOtaAsyncIfNeeded checks a device flag, user unlock, a stored done flag and that the
 * other package is installed, then posts OTARunnable to the model executor handler. Each attempt
 * asks that package's provider for its files and copies them into the input dir. It converts the
 * copied databases into XML files under the output dir, then restores them through the restore
 * plugin and deletes both dirs. Failed attempts repost themselves with a growing count until a
 * cap, and mRunning reports whether a migration is still pending.
 */
package com.android.launcher3.ota

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.UserUtils
import com.android.launcher3.backup.OpLauncherOTARestorePlugin
import com.android.launcher3.util.Executors
import com.android.statistics.LauncherStatistics
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

import converter.HiddenSpaceExporter
import converter.LayoutExporter
import converter.ParameterReader
import converter.SearchHistoryExporter
import converter.SimplifiedLayoutExporter

/**
 * The constructor is private; getInstance passes the application context, so the singleton does
 * not hold an Activity.
 */
class OpOtaManager private constructor(context: Context) {
    private var mContext: Context
    /**
     * Set by runOtaAsyncIfNeeded when the provider says its data is not yet backed up, and cleared
     * on success or when retries run out; an AtomicBoolean so isRunning sees the latest value from
     * any thread.
     */
    private val mRunning = AtomicBoolean(false)
    /**
     * Receives the XML written by backup and is the root path handed to the restore plugin; it is
     * emptied after restore.
     */
    private val mBackupOutputDir: String
    /**
     * Receives the files copied from the provider by getOldData; it is emptied right after backup
     * has read them.
     */
    private val mBackupInputDir: String
    /**
     * Every attempt runs on this handler, so attempts never overlap with each other.
     */
    private val mHandler: Handler?
    private var mOTARunnable: OTARunnable?

    init {
        mContext = context
        mBackupOutputDir = (mContext.dataDir.path + File.separator
                + BACKUP_OUTPUT_DIR)
        mBackupInputDir = mContext.dataDir.path + File.separator + BACKUP_INPUT_DIR
        mHandler = Executors.MODEL_EXECUTOR.handler
        mOTARunnable = OTARunnable()
    }

    fun isRunning(): Boolean {
        return mRunning.get()
    }

    /**
     * Reads the copied databases from the input dir and writes five XML files into output/Layout.
     * ParameterReader runs first because its layoutInfo, screenInfo and gridInfo feed the
     * exporters after it.
     */
    private fun backup() {
        val launcherOTAConfigDir = mBackupOutputDir + File.separator + "Layout"
        val dir = File(launcherOTAConfigDir)
        // The exporters write straight into this directory, so it must exist first.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val context: Context = mContext

        val inputDir = mBackupInputDir
        val outputDir = "$mBackupOutputDir${File.separator}Layout"
        // Convert ParameterReader
        val reader = ParameterReader()
        val outputFilePath = "$outputDir/launcher_layout_parameters.xml"
        reader.load(context, inputDir)
        reader.prepare(context)
        reader.export(context, outputFilePath)
        // Convert LayoutExporter
        val exporter = LayoutExporter()
        // This exporter runs with enabled set false and writes launcher_draw_layout.xml; the
        // fallback exporter below keeps its default and writes launcher_layout.xml.
        exporter.enabled = false
        exporter.setInfo(reader.layoutInfo, reader.screenInfo)
        exporter.gridInfo = reader.gridInfo
        val filePath = "$inputDir/databases/launcher.db"
        val outputFilePath2 = "$outputDir/launcher_draw_layout.xml"
        exporter.load(context, filePath)
        exporter.prepare(context)
        exporter.export(context, outputFilePath2)
        // Convert Simple LayoutExporter
        val exporter2 = SimplifiedLayoutExporter()
        exporter2.enabled = false
        // Use the simplified layout only when its table holds rows
        var hasSimplifiedData = false
        val database = SQLiteDatabase.openDatabase(
            inputDir + "/databases/launcher.db", null, SQLiteDatabase.OPEN_READONLY
        )
        try {
            // A missing table throws SQLiteException, which is logged and leaves hasSimplifiedData
            // false, so the fallback exporter is used.
            val cursor = database.query("favorites_simplify", null, null, null, null, null, null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    hasSimplifiedData = true
                }
                cursor.close()
            }
        } catch (e: SQLiteException) {
            Log.w(
                "StandardLayoutConverter",
                "readData: table = " + "favorites_simplify" + ", exception = " + e.message
            )
        }
        // Both branches write the same launcher_layout.xml, so exactly one layout file of that
        // name is produced; only the fallback branch receives gridInfo.
        if (hasSimplifiedData) {
            exporter2.setInfo(reader.layoutInfo, reader.screenInfo)
            val filePath2 = mBackupInputDir + "/databases/launcher.db"
            val outputFilePath3 = "$outputDir/launcher_layout.xml"
            exporter2.load(context, filePath2)
            exporter2.prepare(context)
            exporter2.export(context, outputFilePath3)
        } else {
            // Convert LayoutExporter
            val exporter3 = LayoutExporter()
            exporter3.setInfo(reader.layoutInfo, reader.screenInfo)
            exporter3.gridInfo = reader.gridInfo
            val filePath3 = mBackupInputDir + "/databases/launcher.db"
            val outputFilePath4 = "$outputDir/launcher_layout.xml"
            exporter3.load(context, filePath3)
            exporter3.prepare(context)
            exporter3.export(context, outputFilePath4)
        }
        // Convert HiddenSpaceExporter
        val exporter4 = HiddenSpaceExporter()
        // The hidden apps list comes from its own database, and this exporter and the search
        // history exporter skip the prepare step.
        val filePath4 = mBackupInputDir + "/databases/hidden_apps.db"
        val outputFilePath5 = "$outputDir/launcher_hidden_space_list.xml"
        exporter4.load(context, filePath4)
        exporter4.export(context, outputFilePath5)
        // Convert SearchHistoryExporter
        val exporter5 = SearchHistoryExporter()
        val filePath5 = mBackupInputDir + "/databases/launcher.db"
        val outputFilePath5_2 = "$outputDir/launcher_search_history.xml"
        exporter5.load(context, filePath5)
        exporter5.export(context, outputFilePath5_2)
    }

    /**
     * Clear OTA tmp data.
     */
    private fun clearOTATmpData() {
        deleteDir(mBackupOutputDir)
    }

    /**
     * Clear OTA old data.
     */
    private fun clearOldData() {
        deleteDir(mBackupInputDir)
    }

    /**
     * Deletes everything below path, recursing into a directory before deleting it so it is empty
     * by then; the directory at path itself is kept. A missing path makes listFiles return null,
     * and the method returns at once.
     */
    private fun deleteDir(path: String) {
        val dir = File(path)
        if (dir.listFiles() == null) {
            return
        }
        for (file in dir.listFiles()) {
            if (file.isDirectory) {
                deleteDir(file.path)
            }
            file.delete()
        }
    }

    /**
     * get oldData
     * @param context
     * @return true when there is old data
     */
    private fun getOldData(context: Context?): Boolean {
        // The provider's bundle maps each key to a URI string, and the key is used as a path
        // relative to the input dir. For backup to find launcher.db, the key must be
        // databases/launcher.db, which lands at input dir/databases/launcher.db.
        if (context == null) {
            LogUtils.i(TAG, this.javaClass.simpleName, "context is null")
            return false
        }
        val bundle = context.contentResolver.call(
            BACKUP_CONTENT_URI,
            BACKUP_ENABLED, null, null
        )
        if (bundle == null) {
            LogUtils.d(TAG, "back up bundle is null")
            return false
        }
        for (key in bundle.keySet()) {
            val uri = Uri.parse(bundle.getString(key))
            val targetFile =
                (context.dataDir.path
                        + File.separator + BACKUP_INPUT_DIR
                        + File.separator + key)
            LogUtils.d(TAG, "key: $key, uri: $uri, filePath: $targetFile")
            // Keys such as ../x that resolve outside the input dir are skipped and not copied.
            if (!isInsideDir(context.dataDir.path + File.separator + BACKUP_INPUT_DIR, targetFile)) {
                LogUtils.d(TAG, "skip key outside input dir: $key")
                continue
            }
            saveFile(context, uri, targetFile)
        }
        // True whenever the bundle holds any key, even when every key was skipped or its copy
        // failed.
        return bundle.keySet().size > 0
    }

    /**
     * Canonical paths resolve .. and symlinks before comparing. The separator is appended so a
     * sibling such as old_data2, or the base dir itself, does not count as inside.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * True only when getPackageInfo finds the package; the not-found exception leaves info null.
     */
    private fun isOPLauncherProviderExist(context: Context?): Boolean {
        var info: PackageInfo? = null
        if (context == null) {
            return false
        }
        try {
            info = context.packageManager.getPackageInfo("net.oneplus.launcher", 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return info != null
    }

    /**
     * is OPPreference Exist
     * @param context
     * @return true when OPPreference exist
     */
    private fun isOpPreferenceExist(context: Context): Boolean {
        // The presence of this copied preferences file is the last gate in needRunOTA before a
        // migration runs.
        val opPreFile =
            File(
                mBackupInputDir
                        + File.separator + "shared_prefs"
                        + File.separator + "gesture_settings.xml"
            )
        return opPreFile.exists()
    }

    /**
     * Clears the singleton and cancels any pending attempt. Nulling mOTARunnable stops later
     * retries and later runOtaAsyncIfNeeded calls from posting again.
     */
    fun release() {
        releaseInstance()
        mOTARunnable?.let { mHandler!!.removeCallbacks(it) }
        mOTARunnable = null
    }

    /**
     * Returns true once every gate passes, even when release has left no runnable to post.
     */
    fun runOtaAsyncIfNeeded(): Boolean {
        if (!FeatureOption.isOPDevice) {
            return false
        }
        if (!UserUtils.isUserUnlocked(mContext)) {
            return false
        }
        LogUtils.d(TAG, "runOTAIfNeeded path = " + mContext.dataDir.path)
        val sharedPrefs: SharedPreferences = mContext.getSharedPreferences(
            "com.android.launcher3.prefs", Context.MODE_PRIVATE
        )
        // setOTADone writes this flag on success and also after retries run out, so once it is set
        // the migration is not attempted again.
        val done = sharedPrefs.getBoolean(PREF_OP_OTA_DONE, false)
        if (done) {
            LogUtils.d(TAG, javaClass.simpleName + " runOTAIfNeeded OTA done")
            return false
        }
        if (!isOPLauncherProviderExist(mContext)) {
            LogUtils.d(TAG, javaClass.simpleName + " runOTAIfNeeded OPLauncher not exist")
            return false
        }
        // When the provider reports no pending data, mRunning stays false but the attempt is still
        // posted, and needRunOTA then fails and schedules retries.
        if (shouldGetOldData(mContext)) {
            LogUtils.d(TAG, "opDevice ota is running")
            mRunning.set(true)
        }
        if (mOTARunnable != null) {
            // Attempts are counted from 1; runOTAIfNeededRetry compares this count with
            // SPEED_RETRY_COUNT and MAX_RETRY_COUNT.
            mOTARunnable!!.setTime(1)
            mHandler!!.post(mOTARunnable!!)
        }
        return true
    }

    /**
     * A single instance is reused for every post. setTime must be called before each post, because
     * run reads mTime when it executes.
     */
    inner class OTARunnable : Runnable {
        private var mTime = 0
        fun setTime(time: Int) {
            mTime = time
        }

        override fun run() {
            runOTAIfNeededRetry(mTime)
        }
    }

    /**
     * Three gates run in order. getOldData copies files as a side effect, so each failed retry
     * copies again and overwrites the earlier copies.
     */
    private fun needRunOTA(): Boolean {
        if (!shouldGetOldData(mContext)) {
            LogUtils.d(TAG, this.javaClass.simpleName + " runOTAIfNeeded should not get Old Data")
            return false
        }
        if (!getOldData(mContext)) {
            LogUtils.d(TAG, this.javaClass.simpleName + " runOTAIfNeeded get oldData fail")
            return false
        }
        if (!isOpPreferenceExist(mContext)) {
            return false
        }
        return true
    }

    /**
     * The plugin reads from mBackupOutputDir through the config root path, and its callbacks are
     * ignored. Its lifecycle runs in the order create, prepare, restore, destroy.
     */
    private fun restore() {
        val plugin = OpLauncherOTARestorePlugin()
        val handler: BRPluginHandler = object : BRPluginHandler() {
            override fun sendMsg(msg: Intent, restore: Boolean) {}
            override fun updateProgress(progressValue: Bundle) {}
            override fun error(progressValue: Bundle) {}
        }
        val config = BREngineConfig()
        config.setRestoreRootPath(mBackupOutputDir)
        plugin.onCreate(mContext, handler, config)
        plugin.onPrepare(Bundle())
        plugin.onRestore(Bundle())
        plugin.onDestroy(Bundle())
    }

    /**
     * The first attempt has time 1. After failed attempts 1 to 3 the next one waits 500 ms, and
     * after attempts 4 to 9 it waits 1000 ms. A failure on attempt 10 gives up, which makes 10
     * attempts and 7500 ms of waiting at most.
     */
    private fun runOTAIfNeededRetry(time: Int) {
        LogUtils.d(TAG, this.javaClass.simpleName + " runOTAIfNeededRetry time = " + time)
        if (needRunOTA()) {
            LogUtils.d(TAG, this.javaClass.simpleName + " runOTAIfNeeded do migrate")
            LauncherStatistics.getInstance(mContext).statsOpOTAResult(true, null)
            // The order matters: backup reads the input dir, so clearOldData must follow it, and
            // restore reads the output dir, so clearOTATmpData must follow restore.
            backup()
            clearOldData()
            restore()
            clearOTATmpData()
            mRunning.set(false)
            setOTADone()
        } else {
            if (time < MAX_RETRY_COUNT) {
                val delay = if (time <= SPEED_RETRY_COUNT) RETRY_DURATION_SHORT else RETRY_DURATION
                if (mOTARunnable != null) {
                    mOTARunnable!!.setTime(time + 1)
                    mHandler!!.postDelayed(mOTARunnable!!, delay.toLong())
                }
            } else {
                mRunning.set(false)
                setOTADone()
                LauncherStatistics.getInstance(mContext).statsOpOTAResult(
                    false,
                    "OPLauncher exist but fetch data fail"
                )
            }
        }
    }

    /**
     * Creates at most the grandparent and parent directories of the target, one level each. The
     * copy uses 1024-byte chunks and truncates any existing file. A null stream returns before the
     * file is created; an IOException is only printed and can leave a partial file.
     */
    private fun saveFile(context: Context, uri: Uri, targetPath: String) {
        var bis: InputStream? = null
        var bos: OutputStream? = null
        try {
            val targetFile = File(targetPath)
            if (!targetFile.parentFile!!.parentFile!!.exists()) {
                targetFile.parentFile!!.parentFile!!.mkdir()
            }
            if (!targetFile.parentFile!!.exists()) {
                targetFile.parentFile!!.mkdir()
            }
            bis = context.contentResolver.openInputStream(uri)
                ?: return
            bos = FileOutputStream(targetPath, false)
            val temp = ByteArray(1024)
            var len = bis.read(temp)
            while (len != -1) {
                bos.write(temp, 0, len)
                len = bis.read(temp)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bis?.close()
                bos?.close()
            } catch (ee: IOException) {
                ee.printStackTrace()
            }
        }
    }

    /**
     * commit writes the flag synchronously, so it is stored before the attempt ends.
     */
    private fun setOTADone() {
        if (mContext == null) {
            LogUtils.d(TAG, javaClass.simpleName, "mContext is null")
            return
        }
        val sharedPreferences: SharedPreferences = mContext.getSharedPreferences(
            "com.android.launcher3.prefs", Context.MODE_PRIVATE
        )
        sharedPreferences.edit().putBoolean(
            PREF_OP_OTA_DONE, true
        )
            .commit()
    }

    /**
     * should get Old Data
     * @param context
     * @return true when it's ok to get old data.
     */
    private fun shouldGetOldData(context: Context?): Boolean {
        // True only when the provider answers with IS_BACKUPED false. A null bundle, or any
        // exception such as the provider being absent, gives false.
        if (context == null) {
            LogUtils.i(TAG, this.javaClass.simpleName, "context is null")
            return false
        }
        val contentResolver = context.contentResolver
        try {
            val bundle = contentResolver.call(
                IS_BACKUPED_CONTENT_URI,
                IS_BACKUPED, null, null
            )
            if (bundle == null) {
                LogUtils.d(TAG, "back up bundle is null")
                return false
            }
            val status = bundle.getBoolean(IS_BACKUPED, false)
            return !status
        } catch (e: Exception) {
            LogUtils.d(TAG, "OPLauncher BackupProvider not exit, skip backup msg = " + e.message)
        }
        return false
    }

    companion object {
        @JvmField
        val TAG: String = OpOtaManager::class.java.simpleName
        private const val isOnesOtaDebug = false
        private const val BACKUP_OUTPUT_DIR = "oneplus_ota"
        private const val BACKUP_INPUT_DIR = "old_data"
        private const val PREF_OP_OTA_DONE = "oneplus_ota_done"
        /**
         * The delays are in milliseconds because they are passed to postDelayed.
         */
        private const val RETRY_DURATION = 1000
        private const val RETRY_DURATION_SHORT = 500
        private const val SPEED_RETRY_COUNT = 3
        private const val MAX_RETRY_COUNT = 10
        const val AUTHORITY = "net.oneplus.launcher.backup.BackUpProvider"
        const val BACKUP_ENABLED = "BACKUP_ENABLED"
        const val IS_BACKUPED = "IS_BACKUPED"
        @JvmField
        val IS_BACKUPED_CONTENT_URI: Uri = Uri.parse("content://" + AUTHORITY + "/" + IS_BACKUPED)
        @JvmField
        val BACKUP_CONTENT_URI: Uri = Uri.parse("content://" + AUTHORITY + "/" + BACKUP_ENABLED)
        @Volatile
        private var sInstance: OpOtaManager? = null

        @JvmStatic
        fun getInstance(context: Context): OpOtaManager {
            // Double-checked locking: @Volatile makes the instance written inside the lock visible
            // to threads that test it outside the lock.
            if (sInstance == null) {
                synchronized(OpOtaManager::class.java) {
                    if (sInstance == null) {
                        sInstance = OpOtaManager(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }

        /**
         * After this, the next getInstance builds a fresh manager with its own runnable.
         */
        private fun releaseInstance() {
            sInstance = null
        }
    }
}
