/*
 * Exposes launcher layout facts through call() and forwards insert, query, update and delete to
 * the launcher favorites table. Every favorites access runs on one lazily started worker
 * HandlerThread, while the calling binder thread blocks on a FutureTask until the result is ready.
 * After each forwarded operation, a model reload is queued on the same worker, so the reload runs
 * after the operation that triggered it. The layout facts come from shared preferences, the device
 * profile, fixed constants or a favorites query that is also run on the worker.
 */
package com.android.launcher.provider

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.android.common.util.CallerLogger
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.UiConfig
import com.android.launcher.backup.statistics.ResultLogger
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class FacadeProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return false
    }

    override fun getType(uri: Uri): Nothing? = null

    /**
     * Answers only when the method is FACADE_INFO and extras is non-null; anything else gets an
     * empty Bundle. Only the keys of extras are read, never their values, and unknown keys are
     * logged but get no entry. For example, extras with keys "launcher" and "homescreen_rows"
     * produce a bundle holding the component name string and the row count.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        if (extras != null && FACADE_INFO == method) {
            val infoBundle = Bundle()
            val builder = StringBuilder()
            val keySet: Set<String?> = extras.keySet()
            for (key in keySet) {
                builder.append("\nkey: $key")
                when (key) {
                    KEY_LAUNCHER -> {
                        val keyLauncherValue = LAUNCHER_COMPONENT_NAME.toString()
                        infoBundle.putString(KEY_LAUNCHER, keyLauncherValue)
                        builder.append("\t$KEY_LAUNCHER: $keyLauncherValue")
                    }

                    KEY_LAUNCHER_STATUS -> {
                        val status = LAUNCHER_STATUS

                        infoBundle.putInt(KEY_LAUNCHER_STATUS, status)
                        builder.append("\t$KEY_LAUNCHER_STATUS: $status")
                    }

                    KEY_MAX_HOME_SCREENS -> {
                        val maxHomeScreens = MAX_HOME_SCREENS

                        infoBundle.putInt(KEY_MAX_HOME_SCREENS, maxHomeScreens)
                        builder.append("\t$KEY_MAX_HOME_SCREENS: $maxHomeScreens")
                    }

                    KEY_MAX_HOTSEAT_CELLS -> {
                        // A null context leaves this key out of the result, though the log still
                        // records it as null.
                        val maxHotseatCells = context?.let { getHotseatCells(it) }
                        if (maxHotseatCells != null) {
                            infoBundle.putInt(KEY_MAX_HOTSEAT_CELLS, maxHotseatCells)
                        }
                        builder.append("\t$KEY_MAX_HOTSEAT_CELLS: $maxHotseatCells")
                    }

                    KEY_HOMESCREEN_ROWS -> {
                        val homeScreenRows = context?.let { getRow(it) }
                        if (homeScreenRows != null) {
                            infoBundle.putInt(KEY_HOMESCREEN_ROWS, homeScreenRows)
                        }
                        builder.append("\t$KEY_HOMESCREEN_ROWS: $homeScreenRows")
                    }

                    KEY_HOMESCREEN_COLUMNS -> {
                        val homescreenColumns = context?.let { getColumns(it) }
                        if (homescreenColumns != null) {
                            infoBundle.putInt(KEY_HOMESCREEN_COLUMNS, homescreenColumns)
                        }
                        builder.append("\t$KEY_HOMESCREEN_COLUMNS: $homescreenColumns")
                    }

                    KEY_ACTIVE_HOME_SCREENS -> {
                        // Runs on the worker thread, so the count waits behind any writes or
                        // reloads queued before it.
                        val activeHomeScreens = post {
                            context?.let { getScreenSize(it) }
                        }
                        if (activeHomeScreens != null) {
                            infoBundle.putInt(KEY_ACTIVE_HOME_SCREENS, activeHomeScreens)
                        }
                        builder.append("\t$KEY_ACTIVE_HOME_SCREENS: " + activeHomeScreens)
                    }

                }
            }
            LogUtils.d(TAG, "call: result: " + builder)
            return infoBundle
        } else {
            return Bundle()
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        LogUtils.d(
            TAG,
            "insert: callingPackage: " + callingPackage + " , uri: " + uri + " , values: " + values
        )
        // The given uri is only logged; the row always goes to the favorites table. The result is
        // null when there is no context or resolver.
        val result = postAndReload {
            context?.contentResolver?.insert(LauncherSettings.Favorites.CONTENT_URI, values)
        }
        LogUtils.d(TAG, "insert: result: " + result)
        return result
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        LogUtils.d(TAG, "query: callingPackage: " + callingPackage + " , uri: " + uri)
        // Queries also queue a reload, just as writes do. The cursor is returned open, so closing
        // it falls to the caller.
        val result = postAndReload {
            context?.contentResolver?.query(
                LauncherSettings.Favorites.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder
            )
        }

        val cursorCount: Int? = result?.count
        LogUtils.d(TAG, "query: result: " + result + " cursorCount: " + cursorCount);
        return result
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val callingPackage = callingPackage
        CallerLogger.appendAndLog(
            selection,
            TAG,
            StringBuilder("update: callingPackage: ").append(callingPackage).append(" , uri: ")
                .append(uri).append(" , selection: ")
        )
        val result = postAndReload {
            context?.contentResolver?.update(
                LauncherSettings.Favorites.CONTENT_URI,
                values, selection, selectionArgs
            )
        }
        ResultLogger.logResult(result, "update: result: ", TAG)
        // -1 stands for a missing context or resolver, since the resolver itself never returned a
        // count.
        return result ?: -1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        CallerLogger.appendAndLog(
            selection,
            TAG,
            StringBuilder("delete: uri: ").append(uri).append(" , selection: ")
        )
        val result = postAndReload {
            context?.contentResolver?.delete(LauncherSettings.Favorites.CONTENT_URI, selection, selectionArgs)
        }
        ResultLogger.logResult(result, "delete: result: ", TAG)
        return result ?: -1
    }

    companion object {
        /**
         * Request keys that call() matches against the keys of the incoming extras.
         */
        private const val KEY_MAX_HOME_SCREENS = "max_home_screens"
        private const val KEY_MAX_HOTSEAT_CELLS = "max_hotseat_cells"
        private const val KEY_LAUNCHER = "launcher"
        private const val KEY_LAUNCHER_STATUS = "launcher_status"
        private const val KEY_HOMESCREEN_ROWS = "homescreen_rows"
        private const val KEY_HOMESCREEN_COLUMNS = "homescreen_columns"
        private const val KEY_ACTIVE_HOME_SCREENS = "active_home_screens"

        private const val FACADE_INFO = "FacadeInfo"
        private const val TAG = "FacadeProvider"
        private const val LAUNCHER_STATUS = 1
        @JvmStatic
        private val LAUNCHER_COMPONENT_NAME: ComponentName =
            ComponentName("com.android.launcher", "com.android.launcher.Launcher")
        private const val MAX_HOME_SCREENS: Int = 27;

        // Worker handler on which all favorites operations are serialized
        @JvmStatic
        private val sHandler: Handler by lazy {
            HandlerThread("Facade_TaskWorker").run {
                start()
                Handler(looper)
            }
        }

        @JvmStatic
        private val app: LauncherAppState?
            get() = LauncherAppState.getInstanceNoCreate()

        @JvmStatic
        private val model: LauncherModel?
            get() {
                val app = app
                return app?.model
            }

        @JvmStatic
        private fun reloadLauncher() {
            LogUtils.d(TAG, "reloadLauncher#")
            val model = model;
            if (model != null) {
                model.forceReload();
            }
        }

        @JvmStatic
        private fun getScreenSize(context: Context): Int {
            val screenList: MutableSet<Int?> = LinkedHashSet<Int?>()
            val result =
                context.contentResolver.query(
                    LauncherSettings.Favorites.CONTENT_URI,
                    arrayOf<String>("screen"),
                    "container = -100",
                    null,
                    null
                )
            // use closes the cursor even if reading throws.
            result?.use { cursor ->
                while (cursor.moveToNext()) {
                    val scressIndex = cursor.getInt(0)
                    screenList.add(scressIndex)
                }
            }


            val size = screenList.size
            return size
        }

        @JvmStatic
        private fun getColumns(context: Context): Int {
            // The column count is read from "layout_cellcount_y" and falls back to index 1 of the
            // default layout.
            return LauncherSharedPrefs.getLauncherPrefs(context).getInt(
                "layout_cellcount_y",
                UiConfig.getDefaultLayout()[1]
            )
        }

        @JvmStatic
        private fun getRow(context: Context): Int {
            // The row count is read from "layout_cellcount_x" and falls back to index 0 of the
            // default layout.
            return LauncherSharedPrefs.getLauncherPrefs(context).getInt(
                "layout_cellcount_x",
                UiConfig.getDefaultLayout()[0]
            )
        }

        @JvmStatic
        private fun getHotseatCells(context: Context): Int {
            // Returns the number of hotseat icons shown by the device profile, not a value stored
            // in preferences.
            val inflaterParams = LauncherAppState.getIDP(context)
            return inflaterParams.numShownHotseatIcons
        }

        @JvmStatic
        private fun postInternal(runnable: Runnable) {
            // Queues the runnable behind everything already posted to the worker.
            sHandler.post(runnable)
        }

        // Runs the task on the worker thread, then schedules a launcher reload after it
        @JvmStatic
        private fun <R> postAndReload(task: () -> R): R {
            return post {
                val result = task()
                // The reload is posted from inside the worker, so it runs only after this task
                // finishes. The caller gets the result back without waiting for the reload.
                postInternal { reloadLauncher() }
                result
            }
        }

        // Runs the task on the worker thread and blocks until its result is available
        @JvmStatic
        private fun <R> post(task: () -> R): R {
            // get() blocks the caller until the worker runs the task. Calling this from the worker
            // thread itself would therefore never return. An exception thrown by the task comes
            // back from get() wrapped in an ExecutionException.
            val futureTask = FutureTask(Callable { task() })
            postInternal(futureTask)
            return futureTask.get()
        }
    }
}
