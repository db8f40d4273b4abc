package com.android.launcher3.util

import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.DebugLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.PackageUtils
import com.oplus.basecommon.log.LogUtils

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NoteWidgetOfflineHelper {

    /**
     * Handler() binds to the looper of the constructing thread, so register must be called on a
     * thread that has a Looper.
     */
    inner class NoteSettingObserver : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Acts only while the state is still shown (0), so once the hidden state is stored,
            // later changes to the setting trigger no further replacement.
            if (uri == noteSettingUri && FeatureOption.isExp && widgetHideState == 0) {
                val context = LauncherApplication.getAppContext() ?: return
                // For example, a setting value of 3 has bit 0 set and gives 1, which proceeds; 2
                // gives 0 and nothing happens.
                val isToDoDeprecated = if (isNoteTodoOfflineExport(context)) 1 else 0
                if (isToDoDeprecated == 1) {
                    widgetHideState = isToDoDeprecated
                    if (LogUtils.isLoggableInfo()) {
                        DisplayDensityLogger.logInt(widgetHideState, "Settings value change, put new value: ", TAG)
                    }
                    // Persisting the hidden state makes a later updateNoteWidgetState read it back
                    // and return early instead of re-checking.
                    Settings.Secure.putInt(context.contentResolver, NOTE_WIDGET_STATE, widgetHideState)
                    replaceNoteWidget(context)
                }
            }
        }
    }

    fun register(context: Context) {
        // Once hidden there is nothing left to react to, so no observer is registered.
        if (FeatureOption.isExp && widgetHideState != STATE_HIDE) {
            // Reusing the stored observer keeps one instance, which is the one unregister removes.
            if (noteSettingObserver == null) {
                noteSettingObserver = NoteSettingObserver()
            }
            noteSettingObserver?.let {
                context.contentResolver.registerContentObserver(noteSettingUri, false, it)
            }
        }
    }

    fun unregister(context: Context) {
        // Clearing the field lets the next register create a fresh observer.
        if (FeatureOption.isExp && noteSettingObserver != null) {
            context.contentResolver.unregisterContentObserver(noteSettingObserver!!)
            noteSettingObserver = null
        }
    }

    companion object {
        private const val CALENDAR_PACKAGE_DOMESTIC = "com.coloros.calendar"
        private const val CALENDAR_PACKAGE_EXPORT = "com.oplus.calendar"
        private const val CALENDAR_TODO_WIDGET_CLASS = "com.coloros.calendar.launcher.widget.todo.TodoWidgetProvider"
        /**
         * Default returned when the export setting is absent; zero or below counts as not
         * deprecated.
         */
        private const val FLAG_TODO_DEPRECATE_STATUS = 0
        private const val NOTE_PACKAGE_DOMESTIC = "com.coloros.note"
        private const val NOTE_PACKAGE_EXPORT = "com.oneplus.note"
        private const val NOTE_PERSIST_SETTING = "com_oplus_note_persist_status_set"
        private const val NOTE_TODO_OFFLINE_KEY = "isToDoDeprecated"
        private const val NOTE_WIDGET_CLASS = "com.nearme.note.appwidget.todowidget.ToDoWidgetProvider"
        private const val NOTE_WIDGET_STATE = "note_widget_state"
        private const val STATE_HIDE = 1
        private const val STATE_SHOW = 0
        private const val TAG = "NoteWidgetHelper"

        /**
         * All state sits in the companion, so this singleton and any other instance see the same
         * values.
         */
        val instance: NoteWidgetOfflineHelper by lazy { NoteWidgetOfflineHelper() }

        private val noteSettingUri: Uri by lazy {
            Settings.Secure.getUriFor(NOTE_PERSIST_SETTING)
        }

        /**
         * Launches below switch to Dispatchers.IO, so the main dispatcher of this scope is not
         * used for their work.
         */
        private val scope: CoroutineScope by lazy { MainScope() }

        /**
         * Kept so a newer note-state refresh cancels the one still running.
         */
        private var job: Job? = null

        private var calendarJob: Job? = null

        private var noteSettingObserver: NoteSettingObserver? = null

        private var hasCalendarTodoWidget = false

        /**
         * Stays STATE_SHOW until updateNoteWidgetState or the observer writes it.
         */
        private var widgetHideState = STATE_SHOW

        /**
         * Calendar package is chosen by isExp, while notePackage below is chosen by isOPExpDevice,
         * a separate flag.
         */
        @JvmStatic
        val calendarPackage: String
            get() = if (FeatureOption.isExp) CALENDAR_PACKAGE_EXPORT else CALENDAR_PACKAGE_DOMESTIC

        @JvmStatic
        val calendarProvider: String
            get() = "$calendarPackage/$CALENDAR_TODO_WIDGET_CLASS"

        @JvmStatic
        val notePackage: String
            get() = if (FeatureOption.isOPExpDevice) NOTE_PACKAGE_EXPORT else NOTE_PACKAGE_DOMESTIC

        @JvmStatic
        val noteProvider: String
            get() = "$notePackage/$NOTE_WIDGET_CLASS"

        @JvmStatic
        fun shouldHideNoteWidget(): Boolean = widgetHideState == STATE_HIDE

        @JvmStatic
        fun shouldReplaceNoteWidget(): Boolean {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "shouldReplaceNoteWidget state = $widgetHideState, hasCalendarTodoWidget = $hasCalendarTodoWidget")
            }
            // Both conditions are needed, so a hidden note widget with no enabled calendar widget
            // is not replaced.
            return widgetHideState == STATE_HIDE && hasCalendarTodoWidget
        }

        @JvmStatic
        @JvmOverloads
        fun updateNoteAndCalendarWidget(context: Context, packageName: String? = "") {
            // Each helper filters on packageName: null or empty refreshes both, while the calendar
            // package name only rechecks the calendar widget.
            updateNoteWidgetState(context, packageName)
            checkHasCalendarWidget(context, packageName)
        }

        @JvmStatic
        private fun updateNoteWidgetState(context: Context, updatePkg: String? = "") {
            val notePackage = notePackage
            // For example, an update for the calendar package returns here without touching the
            // note state.
            if (!updatePkg.isNullOrEmpty() && notePackage != updatePkg) {
                return
            }
            // A previously persisted hidden state wins and stops the recomputation below.
            widgetHideState = Settings.Secure.getInt(context.applicationContext.contentResolver, NOTE_WIDGET_STATE, STATE_SHOW)
            if (LogUtils.isLoggableInfo()) {
                DisplayDensityLogger.logInt(widgetHideState, "updateNoteWidgetState curState = ", TAG)
            }
            if (widgetHideState == STATE_HIDE) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "updateNoteWidgetState widget state hide, return")
                }
                return
            }
            // Cancelling is cooperative; the isActive check after the lookup is what stops a
            // superseded job from writing its result.
            job?.cancel()
            job = scope.launch(Dispatchers.IO) {
                // Export builds read the persisted secure setting; other builds read the note
                // app's manifest metadata.
                val isToDoDeprecated = if (FeatureOption.isExp) isNoteTodoOfflineExport(context) else isNoteTodoOfflineDomestic(context)
                val newState = if (isToDoDeprecated) STATE_HIDE else STATE_SHOW
                if (!isActive) return@launch
                widgetHideState = newState
                // Only the hidden state is persisted
                if (widgetHideState == STATE_HIDE) {
                    if (LogUtils.isLoggableInfo()) {
                        DisplayDensityLogger.logInt(widgetHideState, "updateNoteWidgetState put Settings value: ", TAG)
                    }
                    Settings.Secure.putInt(context.applicationContext.contentResolver, NOTE_WIDGET_STATE, widgetHideState)
                }
            }
        }

        @JvmStatic
        private fun checkHasCalendarWidget(context: Context, updatePkg: String? = "") {
            val calendarPackage = calendarPackage
            if (!updatePkg.isNullOrEmpty() && calendarPackage != updatePkg) return
            calendarJob?.cancel()
            // Same cancel-then-check pattern as the note job, so only the latest check updates
            // hasCalendarTodoWidget.
            calendarJob = scope.launch(Dispatchers.IO) {
                val result = hasCalendarTodoWidget(context)
                if (!isActive) return@launch
                if (LogUtils.isLoggableInfo()) {
                    DebugLogUtils.logBoolean("checkHasCalendar = ", TAG, result)
                }
                hasCalendarTodoWidget = result
            }
        }

        @JvmStatic
        private fun hasCalendarTodoWidget(context: Context): Boolean {
            val packageManager = context.packageManager
            return PackageUtils.isReceiverEnabled(packageManager, calendarPackage, CALENDAR_TODO_WIDGET_CLASS)
        }

        @JvmStatic
        private fun isNoteTodoOfflineDomestic(context: Context): Boolean {
            try {
                val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                    notePackage,
                    PackageManager.GET_META_DATA
                )
                // Missing metadata gives false, and Bundle.getBoolean also gives false when the
                // key is absent.
                val metaData = applicationInfo.metaData ?: return false
                return metaData.getBoolean(NOTE_TODO_OFFLINE_KEY)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "isNoteTodoWidgetOffline package not found")
            }
            return false
        }

        @JvmStatic
        private fun isNoteTodoOfflineExport(context: Context): Boolean {
            val state = Settings.Secure.getInt(context.applicationContext.contentResolver, NOTE_PERSIST_SETTING, FLAG_TODO_DEPRECATE_STATUS)
            ConfigLogUtils.logInt(state, "isNoteTodoOfflineExport state ", TAG)
            // Only bit 0 of a positive value counts: 1 and 3 give true, 2 gives false.
            if (state <= 0) {
                return false
            }
            return (state and 1) == 1
        }

        // Asks the launcher favorites provider to swap the note todo widget for the calendar one
        @JvmStatic
        private fun replaceNoteWidget(context: Context) {
            // Both packages are read when the call is made and passed into the coroutine as
            // captured values.
            val oldPackage = notePackage
            val newPackage = calendarPackage
            scope.launch(Dispatchers.IO) {
                var client: ContentProviderClient? = null
                try {
                    // The provider receives this map as a JSON string with the old and new package
                    // and class.
                    val map = mapOf(
                        "oldPackage" to oldPackage,
                        "oldClass" to NOTE_WIDGET_CLASS,
                        "newPackage" to newPackage,
                        "newClass" to CALENDAR_TODO_WIDGET_CLASS
                    )
                    val json = Gson().toJson(map)
                    // The client is null when the provider cannot be found, and then the call is
                    // skipped.
                    client = context.contentResolver.acquireUnstableContentProviderClient("com.android.launcher.OplusFavoritesProvider")
                    client?.call("replaceAppWidget", json, null)
                    client?.close()
                } catch (e: Throwable) {
                    // The client is also closed on failure, and any Throwable is logged instead of
                    // propagating.
                    client?.close()
                    ErrorLogger2.logError("replaceNoteWidget err: ", e.message, TAG)
                }
            }
        }
    }
}
