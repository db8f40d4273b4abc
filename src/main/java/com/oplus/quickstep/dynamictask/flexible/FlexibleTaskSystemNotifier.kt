/*
 * Mutes a flexible task's audio and tells the power manager about it when the task enters, then
 * undoes both on exit through delayed UnmuteTask runnables. It also pushes a freeze flag to common
 * config. The muted pid/uid and the pending unmute string live in the recents SharedPreferences.
 * Three UnmuteTask references track posted runnables, so re-muting the same pid/uid can cancel
 * them. Audio, power and config calls run on DYNAMIC_TASK_EXECUTOR.
 */
package com.oplus.quickstep.dynamictask.flexible

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.os.OplusPowerManager
import android.util.Log

import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.util.OplusCommonConfig
import com.oplus.util.OplusExecutors
import com.oplus.basecommon.thread.OplusLooperExecutor

import java.lang.reflect.Method

/**
 * Notifies system services (audio, power manager, common config) when a flexible task
 * enters, exits or freezes.
 */
class FlexibleTaskSystemNotifier {
    companion object {
        private const val TAG = "RFT_SystemNotifier"
        /**
         * These hold the currently muted pid and uid, with -1 meaning none, plus the last unmute
         * parameter string that has not yet been applied.
         */
        private const val KEY_SP_MUTE_PID = "key_sp_mute_pid"
        private const val KEY_SP_MUTE_UID = "key_sp_mute_uid"
        private const val KEY_SP_UNMUTING = "key_sp_unmuting_pid_uid"

        private const val KEY_COMMON_CONFIG = "ENTER_SMART_LAUNCHER"
        private const val NOTIFY_METHOD = "disableScreenStayAwakeOfApp"
        /**
         * Each code is placed into "oplusMuteStream=<code>:<pid>|<uid>". MUTE_CODE is used when
         * muting and UNMUTE_CODE when unmuting.
         */
        private const val MUTE_CODE = 4
        private const val UNMUTE_CODE = 3
        private const val UNMUTE_DELAY = 1000L

        /**
         * This lives in the companion, so every notifier instance and UnmuteTask.run share one
         * pending primary unmute.
         */
        @Volatile
        var unmuteTask: UnmuteTask? = null
    }

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so first access must not happen from two
     * threads at once.
     */
    private val powerManager: OplusPowerManager by lazy(LazyThreadSafetyMode.NONE) {
        OplusPowerManager()
    }

    private val audioManager: AudioManager? by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    /**
     * One Bundle is reused for every freeze call. It is written on the caller's thread and read
     * later on the executor.
     */
    private val bundle: Bundle by lazy(LazyThreadSafetyMode.NONE) {
        Bundle()
    }

    private val sp: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        LauncherSharedPrefs.getRecentsPrefs(LauncherApplication.getAppContext())
    }

    val executors: OplusLooperExecutor = OplusExecutors.DYNAMIC_TASK_EXECUTOR

    /**
     * This caches the reflected method after the first successful lookup.
     */
    private var notifyClazz: Method? = null

    @Volatile
    private var savedUnmuteTask: UnmuteTask? = null

    @Volatile
    private var recoveryUnmuteTask: UnmuteTask? = null

    /**
     * Mutes the entering task and stores its pid/uid in the sp file.
     * A previously muted task that differs from the entering one is unmuted first.
     */
    fun notifyDynamicEnter(id: Int, uid: Int, launchingTaskId: Int) {
        // -1 is the "no process" marker, so nothing is muted or stored.
        if (id == -1 || uid == -1) {
            Log.d(TAG, "notifyDynamicEnter(), [${id}, ${uid}], return.")
            return
        }

        val originalId = sp.getInt(KEY_SP_MUTE_PID, -1)
        val originalUid = sp.getInt(KEY_SP_MUTE_UID, -1)

        Log.d(TAG, "notifyDynamicEnter(), ${launchingTaskId}, [${originalId}, ${originalUid}], [${id}, ${uid}]")

        // For example, with [100, 1000] stored and [200, 1000] entering, 100|1000 is unmuted and
        // released from the power manager before 200|1000 is muted.
        if ((originalId != -1) && (originalUid != -1)
            && ((originalId != id) || (originalUid != uid))) {
            muteStream(false, originalId, originalUid)
            executors.execute {
                notifyPowerManager(false, originalId, originalUid)
            }
        }

        /**
         * remember the muted task so it can be unmuted on exit.
         */
        sp.edit().apply {
            putInt(KEY_SP_MUTE_PID, id)
            putInt(KEY_SP_MUTE_UID, uid)
        }.apply()

        // Muting first cancels any pending unmute for this pid/uid, so a stale delayed task cannot
        // unmute a task that has just re-entered.
        muteStream(true, id, uid)
        executors.execute {
            notifyPowerManager(true, id, uid)
        }
    }

    /**
     * Exit unmutes the exiting pid/uid, then any differently stored muted pair, and, when unmute
     * is true, any persisted pending unmute string. It always resets the stored pair to -1.
     */
    fun notifyDynamicExit(id: Int, uid: Int, launchingTaskId: Int, unmute: Boolean) {
        val currentId = sp.getInt(KEY_SP_MUTE_PID, -1)
        val currentUid = sp.getInt(KEY_SP_MUTE_UID, -1)

        Log.d(TAG, "notifyDynamicExit(), ${launchingTaskId}, [${id}, ${uid}], [${currentId}, ${currentUid}], [${unmuteTask?.pid}, ${unmuteTask?.uid}]")

        if (id != -1 && uid != -1) {
            executors.execute {
                notifyPowerManager(false, id, uid)
            }

            // A pending unmute for another pid is run at once rather than dropped when it is
            // replaced.
            if (unmuteTask != null && unmuteTask?.pid != id) {
                unmuteTask?.run()
            }
            val task = UnmuteTask(pid = id, uid = uid, taskId = launchingTaskId, audioManager = audioManager)
            unmuteTask = task
            // If the launching task is the one the system is currently starting, audio is restored
            // at once. Otherwise it is restored after UNMUTE_DELAY (1000 ms).
            if ((launchingTaskId != -1)
                && (launchingTaskId == ActivityManagerWrapper.getInstance().startingTaskId)) {
                task.run()
            } else {
                executors.postDelayed(task, UNMUTE_DELAY)
            }
        }

        if (currentId != -1 && currentUid != 1 && currentId != id && currentUid != uid) {
            val task = UnmuteTask(pid = currentId, uid = currentUid, taskId = -1, audioManager = audioManager)
            savedUnmuteTask = task
            // keyValuePairs is compared rather than the tasks, so an identical primary unmute is
            // cancelled and only the saved one runs.
            if (unmuteTask?.keyValuePairs == savedUnmuteTask?.keyValuePairs) {
                unmuteTask?.let { executors.handler.removeCallbacks(it) }
                unmuteTask = null
            }
            executors.postDelayed(task, UNMUTE_DELAY)
            executors.execute {
                notifyPowerManager(false, currentId, currentUid)
            }
        }

        if (unmute) {
            val keyValuePairs = sp.getString(KEY_SP_UNMUTING, null)
            if (keyValuePairs != null) {
                Log.d(TAG, "notifyDynamicExit(), recovery unmute ${keyValuePairs}")
                // Building this task runs UnmuteTask's init, which rewrites KEY_SP_UNMUTING before
                // keyValuePairs is replaced with the persisted string.
                if (keyValuePairs == unmuteTask?.keyValuePairs) {
                    unmuteTask?.let { executors.handler.removeCallbacks(it) }
                    unmuteTask = null
                }
                val task = UnmuteTask(pid = -1, uid = -1, taskId = -1, audioManager = audioManager).apply {
                    this.keyValuePairs = keyValuePairs
                }
                recoveryUnmuteTask = task
                executors.postDelayed(task, UNMUTE_DELAY)
            }
        }

        /**
         * clear the current uid and pid.
         */
        sp.edit().apply {
            putInt(KEY_SP_MUTE_PID, -1)
            putInt(KEY_SP_MUTE_UID, -1)
        }.apply()
    }

    fun notifyDynamicFreeze(enter: Boolean) {
        bundle.putBoolean(KEY_COMMON_CONFIG, enter)
        executors.execute {
            Log.d(TAG, "notifyDynamicFreeze(), enter=${enter}")
            runCatching {
                // Failures are caught and logged, so a missing config service does not crash the
                // executor.
                OplusCommonConfig.getInstance().putConfigInfoAsUser(KEY_COMMON_CONFIG, bundle, 1, -2)
            }.onFailure { e ->
                Log.d(TAG, "notifyDynamicFreeze(), e=${e}")
            }
        }
    }

    /**
     * calls OplusPowerManager.disableScreenStayAwakeOfApp through reflection.
     */
    private fun notifyPowerManager(show: Boolean, id: Int, uid: Int) {
        // The method is looked up with (boolean, int) and called with show and uid. id is only
        // logged. Any reflection failure is logged and ignored.
        runCatching {
            if (notifyClazz == null) {
                notifyClazz = OplusPowerManager::class.java.getDeclaredMethod(NOTIFY_METHOD, java.lang.Boolean.TYPE, Integer.TYPE)
            }
            Log.d(TAG, "notifyPowerManager(), ${show}, [$id, $uid]")
            notifyClazz?.invoke(powerManager, show, uid)
        }.onFailure { e ->
            Log.d(TAG, "notifyPowerManager(), show=${show}, e=${e}")
        }
    }

    /**
     * Mutes or unmutes the audio of the given pid/uid through AudioManager parameters.
     * When muting, pending unmute tasks for the same pid/uid are cancelled.
     */
    @SuppressLint("WrongConstant", "NewApi")
    private fun muteStream(mute: Boolean, id: Int, uid: Int) {
        Log.d(TAG, "muteStream(), ${mute}, [${id}, ${uid}], [${unmuteTask?.pid}, ${unmuteTask?.uid}], [${savedUnmuteTask?.pid}, ${savedUnmuteTask?.uid}, [${recoveryUnmuteTask?.pid}, ${recoveryUnmuteTask?.uid}")

        // Cancellation happens before the negative-id return, so a mute with -1 still clears
        // matching pending tasks.
        if (mute) {
            val task = unmuteTask
            if (task != null && task.pid == id && task.uid == uid) {
                executors.handler.removeCallbacks(task)
                unmuteTask = null
            }
            val savedTask = savedUnmuteTask
            if (savedTask != null && savedTask.pid == id && savedTask.uid == uid) {
                executors.handler.removeCallbacks(savedTask)
                savedUnmuteTask = null
            }
            val recoveryTask = recoveryUnmuteTask
            // The recovery task has no real pid/uid, so it is matched by the "id|uid" substring
            // inside its parameter string.
            if (recoveryTask != null && recoveryTask.keyValuePairs.contains("${id}|${uid}")) {
                executors.handler.removeCallbacks(recoveryTask)
                recoveryUnmuteTask = null
            }
        }

        if (id < 0 || uid < 0) return

        val keyValuePairs = "oplusMuteStream=${if (mute) MUTE_CODE else UNMUTE_CODE}:${id}|${uid}"
        // Already on the executor looper, setParameters runs directly. Otherwise it is posted and
        // wrapped in runCatching.
        if (Looper.myLooper() == executors.looper) {
            audioManager?.setParameters(keyValuePairs)
        } else {
            executors.execute {
                runCatching {
                    audioManager?.setParameters(keyValuePairs)
                }.onFailure { e ->
                    Log.d(TAG, "muteStream(), e=${e}")
                }
            }
        }
    }

    /**
     * As a data class, equality uses only the four constructor values. keyValuePairs is not part
     * of it.
     */
    data class UnmuteTask(
        val pid: Int,
        val uid: Int,
        val taskId: Int,
        val audioManager: AudioManager?
    ) : Runnable {
        var keyValuePairs: String = "oplusMuteStream=${UNMUTE_CODE}:${pid}|${uid}"

        private val executors: OplusLooperExecutor = OplusExecutors.DYNAMIC_TASK_EXECUTOR
        private val sp: SharedPreferences =
            LauncherSharedPrefs.getRecentsPrefs(LauncherApplication.getAppContext())

        /**
         * Every construction overwrites KEY_SP_UNMUTING, even before the task is posted, so the
         * latest-created task is the one recovery sees.
         */
        init {
            sp.edit().putString(KEY_SP_UNMUTING, keyValuePairs).apply()
        }

        override fun run() {
            // Removing itself first stops a directly run task from running again through an
            // earlier delayed post.
            executors.handler.removeCallbacks(this)
            // The shared reference is cleared only when it points to this pid, so a newer task for
            // another pid stays tracked.
            if (unmuteTask?.pid == pid) {
                unmuteTask = null
            }
            if (Looper.myLooper() == executors.looper) {
                unmute(keyValuePairs)
            } else {
                executors.execute { unmute(keyValuePairs) }
            }
        }

        /**
         * sends the unmute parameters and clears the pending unmute record if it matches.
         */
        fun unmute(keyValuePairs: String) {
            runCatching {
                Log.d(TAG, "unmute(), ${keyValuePairs}")
                audioManager?.setParameters(keyValuePairs)
                // The record is cleared only when it still equals this string, so a newer task's
                // record is not erased.
                if (sp.getString(KEY_SP_UNMUTING, null) == keyValuePairs) {
                    sp.edit().putString(KEY_SP_UNMUTING, null).apply()
                }
            }.onFailure { e ->
                Log.d(TAG, "unmute(), e=${e}")
            }
        }
    }
}
