/*
 * Tracks whether an app on a package whitelist is playing audio and reports each change to one
 * registered callback. `register` stores the callback and subscribes a receiver to an audio-track
 * broadcast and a whitelist-reload broadcast. Audio broadcasts go to a background executor. There
 * `handleAudioStateChanged` updates the shared volatile fields `isAudioActive`, `activePid` and
 * `activePkgName`, then posts the new flag to the main thread. When a track stops, the code asks
 * the audio manager which pids still play and maps them to running processes. The companion's
 * package names mark packages to leave out, and every whitelist match is by substring.
 */
package com.oplus.quickstep.dynamictask.sys

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher.R
import com.oplus.util.OplusCommonConfig
import com.oplus.util.OplusExecutors

class AudioDetector : ISystemDetector {

    companion object {
        private const val TAG = "RDT_AudioDetector"

        private const val ACTION_AUDIOEFFECT_AUDIOTRACK_BROADCAST =
            "android.Multimedia.AudioEffect.AudioTrack_BROADCAST"

        private const val ACTION_WHITE_LIST_CHANGED = "oplus.intent.action.INIT_LIVELOCK_AUDIO_KEEP_FINISH"

        private const val EXTRA_PLAYBACK_PID = "android.media.EXTRA_PLAYBACK_PID"
        private const val EXTRA_PLAYBACK_STATE = "android.media.EXTRA_PLAYBACK_STATE"
        private const val EXTRA_PACKAGE_NAME = "android.media.EXTRA_PACKAGE_NAME"
        private const val STATE_ACTIVE = 1

        private const val KEY_WHITE_LIST = "default_livelock_audio_keep_list"
        private const val INVALID_PKG = "invalid_pkg"

        /**
         * Shared by all instances. An active broadcast whose package contains this name is only
         * logged. Processes whose names contain it are skipped when looking for a whitelisted
         * player after a stop.
         */
        var runningDynamicPkgName: String? = null

        /**
         * When a stop leaves no audio playing and the stopping package contains this name, it is
         * cleared here and no change is reported.
         */
        var detachingDynamicPkgName: String? = null
    }

    /**
     * Set by `register`. `invokeChanged` calls it on the main thread with this detector and the
     * new active flag.
     */
    private var onChangedAction: ((ISystemDetector, Boolean) -> Unit)? = null

    private val audioObserver = AudioObserver()

    private val activityManager: ActivityManager? by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    private val audioManager: AudioManager? by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    private val mainHandler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    /**
     * Written on the executor thread and read through `isActive` from any thread, so the three
     * state fields are volatile.
     */
    @Volatile
    private var isAudioActive = false

    /**
     * -1 means no tracked player. A later active broadcast for the tracked pid is treated as a
     * repeat and dropped.
     */
    @Volatile
    private var activePid = -1

    @Volatile
    private var activePkgName: String? = null

    /**
     * Replaced as a whole list each time the reload broadcast arrives.
     */
    internal var audioWhiteList: ArrayList<String>

    /**
     * The whitelist loads at once. Existing playback is then checked off-thread, and that check
     * updates state without calling `invokeChanged`.
     */
    init {
        audioWhiteList = handleAudioWhiteListChanged()
        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            val process = getActiveAudioList()?.firstOrNull { inWhiteList(it.packageName) }
            if (process != null) {
                LogUtils.d(TAG, "init(), active=$process")
                activePid = process.pid
                activePkgName = process.packageName
                isAudioActive = true
            }
        }
    }

    /**
     * Splits the audio manager's pid string on colons, so "1234:x:5678" gives [1234, 5678], and
     * keeps the running processes with those pids. Returns null when the string is null or empty.
     * It can return an empty list, or null if `runningAppProcesses` is null.
     */
    private fun getActiveAudioList(): List<AudioProcess>? {
        var cost = System.currentTimeMillis()
        val pidStrList = audioManager?.getParameters("get_deepbuffer_music_pid")
        val getParaCost = System.currentTimeMillis() - cost
        if (!pidStrList.isNullOrEmpty()) {
            val pidList = pidStrList.split(":").mapNotNull { it.toIntOrNull() }
            cost = System.currentTimeMillis()
            val runningAppProcesses = activityManager?.runningAppProcesses
            val cost1 = System.currentTimeMillis() - cost
            val audioList = runningAppProcesses
                ?.filter { it.pid in pidList }
                ?.map { AudioProcess(it.pid, it.processName.orEmpty()) }
            LogUtils.d(
                TAG,
                "getActiveAudioList(), cost=[$getParaCost, $cost1], pidStrList=$pidStrList, pidList=$pidList, audioList=$audioList"
            )
            return audioList
        }
        LogUtils.d(TAG, "getActiveAudioList(), getParaCost=$getParaCost, pidStrList invalid, return.")
        return null
    }

    /**
     * Takes the process name up to its first colon, so "com.a.b:remote" gives "com.a.b". Returns
     * "None" when no running process has the pid.
     */
    private fun getPackageNameByPid(pid: Int): String {
        val cost = System.currentTimeMillis()
        val pkgName = activityManager?.runningAppProcesses?.find {
            it.pid == pid
        }?.processName?.split(":")?.getOrNull(0) ?: "None"
        LogUtils.d(TAG, "getPackageNameByPid(), $pkgName#$pid, cost=${System.currentTimeMillis() - cost}")
        return pkgName
    }

    /**
     * Only a null bundle yields pid and state -1. A bundle that lacks the int keys gives 0 through
     * `getInt`.
     */
    internal fun handleAudioStateChanged(bundle: Bundle?) {
        val pid = bundle?.getInt(EXTRA_PLAYBACK_PID) ?: -1
        val state = bundle?.getInt(EXTRA_PLAYBACK_STATE) ?: -1
        val pkgName = bundle?.getString(EXTRA_PACKAGE_NAME) ?: ""
        // Repeat active events for the tracked player return before any logging.
        if (state == STATE_ACTIVE && pid == activePid) {
            // ignore
            return
        }
        val commonSection = "pid=$pid, pkg=$pkgName, dynamic=[$runningDynamicPkgName, $detachingDynamicPkgName], whiteListSize=${audioWhiteList.size}"
        // When no dynamic package is running, `INVALID_PKG` is used as the substring to test.
        if (state == STATE_ACTIVE && pkgName.contains(runningDynamicPkgName ?: INVALID_PKG)) {
            // tag: flexible
            LogUtils.d(TAG, "onReceive, AudioTrack_BROADCAST, Active, flexible, $commonSection")
        } else if (pid == -1 || state == -1) {
            // Invalid input resets the state silently; no callback is posted.
            isAudioActive = false
            activePid = -1
            activePkgName = null
            LogUtils.d(TAG, "onReceive, AudioTrack_BROADCAST, invalid, state=$state, $commonSection")
        } else {
            if (state == STATE_ACTIVE) {
                val inWhiteList = inWhiteList(pkgName)
                LogUtils.d(
                    TAG, "onReceive, AudioTrack_BROADCAST, Active, $commonSection, " +
                            "isAudioActive=$isAudioActive, inWhite=$inWhiteList, whiteSize=${audioWhiteList.size}"
                )
                // An app off the whitelist cannot replace whitelisted audio already tracked. For
                // example, if whitelisted A is tracked and B (not listed) starts, nothing changes.
                // If nothing is tracked and B starts, the flag stays false and false is still
                // reported.
                if (!isAudioActive || inWhiteList) {
                    isAudioActive = inWhiteList
                    activePid = if (isAudioActive) pid else -1
                    activePkgName = if (isAudioActive) pkgName else null
                    invokeChanged(isAudioActive)
                }
            } else {
                // The broadcast describes one track only, so on any non-active state the pids
                // still playing are queried again.
                val activeAudio = getActiveAudioList()
                if (activeAudio.isNullOrEmpty()) {
                    // close
                    isAudioActive = false
                    activePid = -1
                    activePkgName = null
                    LogUtils.d(TAG, "onReceive, AudioTrack_BROADCAST, Inactive, $commonSection, activeAudio empty")
                    // The stop of a detaching dynamic package is absorbed once, and no `false` is
                    // posted for it.
                    if (detachingDynamicPkgName?.let { pkgName.contains(it) } == true) {
                        detachingDynamicPkgName = null
                        LogUtils.d(TAG, "onReceive, AudioTrack_BROADCAST, detachingDynamicPkg, state=$state, $commonSection, isAudioActive=$isAudioActive")
                    } else {
                        invokeChanged(false)
                    }
                } else {
                    // there are some audio is active, check whether has white one
                    activeAudio.firstOrNull { inWhiteList(it.packageName) && isNotDynamicPkg(it.packageName) }
                        ?.also {
                            isAudioActive = true
                            activePid = it.pid
                            activePkgName = it.packageName
                            LogUtils.d(
                                TAG,
                                "onReceive, AudioTrack_BROADCAST, Inactive, $commonSection also has active whitelist audio: $it"
                            )
                            invokeChanged(true)
                        } ?: let {
                        // Is true if any remaining player is outside both dynamic packages. In
                        // that case state is reset but no callback fires. `false` is reported only
                        // when every remaining player is a dynamic package.
                        val notDynamicPkg = activeAudio.any { isNotDynamicPkg(it.packageName) }
                        // set default
                        isAudioActive = false
                        activePid = -1
                        activePkgName = null
                        LogUtils.d(
                            TAG,
                            "onReceive, AudioTrack_BROADCAST, Inactive, $commonSection, active audios all not in whitelist and isNotDynamicPkg=${notDynamicPkg}"
                        )
                        if (!notDynamicPkg) {
                            invokeChanged(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the list from the common config. If that yields null, it falls back to the bundled
     * string array, choosing the export variant when `FeatureOption.isExp` is set.
     */
    fun handleAudioWhiteListChanged(): ArrayList<String> {
        val info = OplusCommonConfig.getInstance().getConfigInfo(KEY_WHITE_LIST, 1)
        val newOne = info?.getStringArrayList(KEY_WHITE_LIST)
            // if failed to fetch, fallback to local.
            ?: LauncherApplication.getAppContext().resources.getStringArray(
                if (FeatureOption.isExp) R.array.flexible_audio_white_list_exp else R.array.flexible_audio_white_list
            ).toList().toCollection(ArrayList())
        if (LogUtils.isInternalLogOpen()) {
            LogUtils.internal(TAG, "handleAudioWhiteListChanged, size=${newOne.size}, $newOne")
        }
        return newOne
    }

    private fun inWhiteList(pkgName: String?): Boolean {
        // Substring match: the entry "com.music" matches "com.music.player:play". A null name is
        // never in the list.
        return pkgName?.let { pkg -> audioWhiteList.any { pkg.contains(it) } } ?: false
    }

    private fun invokeChanged(active: Boolean) {
        // Posting keeps every callback on the main looper in broadcast order, whichever thread
        // produced the change.
        mainHandler.post { onChangedAction?.invoke(this, active) }
    }

    private fun isNotDynamicPkg(name: String): Boolean {
        // True only when the name contains neither companion package. A null companion name counts
        // as no match.
        return runningDynamicPkgName?.let { name.contains(it) } != true &&
                detachingDynamicPkgName?.let { name.contains(it) } != true
    }

    override fun type(): Int {
        return 8
    }

    override fun isActive(): Boolean {
        return isAudioActive
    }

    /**
     * Always returns true. The receiver is registered on the application context.
     */
    override fun register(context: Context, onChanged: ((ISystemDetector, Boolean) -> Unit)): Boolean {
        this.onChangedAction = onChanged
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_AUDIOEFFECT_AUDIOTRACK_BROADCAST)
        intentFilter.addAction(ACTION_WHITE_LIST_CHANGED)
        context.applicationContext.registerReceiver(audioObserver, intentFilter)
        return true
    }

    override fun name() = TAG

    data class AudioProcess(
        val pid: Int,
        val processName: String
    ) {
        /**
         * The process name before its first colon. Because split always returns at least one
         * element, the "PKG_None" fallback is not reached.
         */
        val packageName: String = processName.split(":").getOrNull(0) ?: "PKG_None"
    }

    /**
     * Audio events are handled off the receiving thread. Whitelist reloads run on the receiving
     * thread itself.
     */
    private inner class AudioObserver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_AUDIOEFFECT_AUDIOTRACK_BROADCAST -> {
                    // handle audio state changed
                    OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute { handleAudioStateChanged(intent.extras) }
                }
                ACTION_WHITE_LIST_CHANGED -> {
                    // update white list
                    audioWhiteList = handleAudioWhiteListChanged()
                    LogUtils.d(TAG, "ACTION_WHITE_LIST_CHANGED, audioWhiteList=${audioWhiteList.size}")
                }
            }
        }
    }

}
