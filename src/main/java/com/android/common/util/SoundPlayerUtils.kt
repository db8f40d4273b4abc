/*
 * Plays short UI sound effects through one shared SoundPool, which is built lazily and can be
 * released and rebuilt. Callers use playDeleteSound, playDropSound and playGatherSound, which post
 * runnables to soundHandler so that loading and playback run on that handler's thread. Each sound
 * is loaded first and then played from a load-complete listener. The delete sound keeps its sample
 * id and the isSoundPrepared flag, so later calls can play it directly. The delete-sound and
 * sound-effects switches are read from system settings once, cached, and kept current by content
 * observers that run on the same handler.
 */
package com.android.common.util

import android.app.AppGlobals
import android.content.Context
import android.database.ContentObserver
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import android.provider.Settings
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.io.File

object SoundPlayerUtils {
    private const val TAG = "SoundPlayerUtil"
    /**
     * This is the preferred location of the delete sound; DELETE_PATH_OLD is tried only when this
     * file does not exist.
     */
    private const val DELETE_PATH = "/my_stock/media/audio/ui/global_delete.ogg"
    private const val DELETE_PATH_OLD = "/system_ext/media/audio/ui/global_delete.ogg"
    private var soundPool: SoundPool? = null
    private val soundHandler: Handler = OplusExecutors.UTILS_EXECUTOR.handler
    /**
     * Null until first read; after that the matching observer keeps it in step with the setting.
     */
    private var soundEffectEnable: Boolean? = null
    private var deleteSoundEnable: Boolean? = null
    private const val GLOBAL_DELETE_SOUND = "global_delete_sound"
    /**
     * Set once the delete sample finishes loading and cleared by release, so a rebuilt pool
     * reloads the sample instead of playing an id from the old pool.
     */
    private var isSoundPrepared = false
    private var deleteSoundId = 0
    /**
     * Existence is checked on first use only, so a file added or removed later is not noticed
     * while the process lives.
     */
    private val isDeleteSoundExist by lazy { File(DELETE_PATH).exists() }
    private val isOldDeleteSoundExist by lazy { File(DELETE_PATH_OLD).exists() }
    /**
     * Callbacks run on soundHandler because it is passed to the constructor, and they reread the
     * setting with the same default of 1.
     */
    private var deleteSoundEnableObserver: ContentObserver =
        object : ContentObserver(soundHandler) {
            override fun onChange(selfChange: Boolean) {
                val contentResolver = AppGlobals.getInitialApplication().contentResolver
                // A missing setting reads as 1 and counts as enabled; any stored value other than
                // 1, such as 0 or 2, disables the delete sound.
                deleteSoundEnable = Settings.Secure.getInt(
                    contentResolver, SoundPlayerUtils.GLOBAL_DELETE_SOUND, 1) == 1
                "deleteSoundSwitchObserver isDeleteSoundEnable = $deleteSoundEnable".let {
                    LogUtils.d(
                        TAG,
                        it
                    )
                }
            }
        }

    private var soundEffectsEnableObserver: ContentObserver =
        object : ContentObserver(soundHandler) {
            override fun onChange(selfChange: Boolean) {
                val contentResolver = AppGlobals.getInitialApplication().contentResolver
                soundEffectEnable =
                    Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1
                "soundEffectsEnableObserver isSoundEffectEnable = $soundEffectEnable".let {
                    LogUtils.d(
                        TAG,
                        it
                    )
                }
            }
        }

    private class PlayDeleteSoundRunnable: Runnable {
        override fun run() {
            playDeleteSoundNow()
        }
    }

    private class PlayDropSoundRunnable(val context: Context) : Runnable {
        override fun run() {
            playDropSoundNow(context)
        }
    }

    private class DeleteSoundLoadListener: SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(pool: SoundPool, sampleId: Int, status: Int) {
            onDeleteSoundLoaded(pool, sampleId, status)
        }
    }

    private class SpringAnimationCanceller(val context: Context): Runnable {
        override fun run() {
            playGatherSoundNow(context)
        }
    }

    private class InitSoundPoolRunnable: Runnable {
        override fun run() {
            initSoundPoolIfNeeded()
        }
    }

    /**
     * Builds the pool on soundHandler when the object is first used; later calls still rebuild it
     * if release has cleared it.
     */
    init {
        soundHandler.post(InitSoundPoolRunnable())
    }

    @JvmStatic
    private fun isDeleteSoundEnable(): Boolean {
        // Only the first call reads the setting and registers the observer, so the observer is
        // registered once per process even though this runs for every delete sound.
        if (deleteSoundEnable == null) {
            val contentResolver = AppGlobals.getInitialApplication().contentResolver
            deleteSoundEnable = Settings.Secure.getInt(
                contentResolver,
                GLOBAL_DELETE_SOUND, 1
            ) == 1
            contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(GLOBAL_DELETE_SOUND),
                false,
                deleteSoundEnableObserver
            )
        }
        return deleteSoundEnable!!
    }

    @JvmStatic
    private fun isSoundEffectEnable(): Boolean {
        if (soundEffectEnable == null) {
            val contentResolver = AppGlobals.getInitialApplication().contentResolver
            soundEffectEnable =
                Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1
            contentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.SOUND_EFFECTS_ENABLED),
                false,
                soundEffectsEnableObserver
            )
        }
        return soundEffectEnable!!
    }

    fun loadFile(path: String, priority: Int): Int {
        initSoundPoolIfNeeded()
        // Returns the SoundPool sample id, or 0 if no pool exists. Loading is asynchronous, so the
        // id can be played only after the load-complete listener fires.
        return soundPool?.load(path, priority) ?: 0
    }

    @JvmStatic
    fun play(
        soundId: Int,
        leftVolume: Float,
        rightVolume: Float,
        priority: Int,
        loop: Int,
        rate: Float
    ): Int? {
        initSoundPoolIfNeeded()
        return soundPool?.play(soundId, leftVolume, rightVolume, priority, loop, rate)
    }

    fun play(soundId: Int) {
        // Uses full volume on both sides, priority 1, loop 0 so the sound plays once, and normal
        // rate 1.
        val streamId = play(soundId, 1f, 1f, 1, 0, 1f)
        // SoundPool reports a failed play as stream id 0, so the pool is released and rebuilt on
        // the next call; a null id means no pool existed.
        if (streamId != null && streamId == 0) {
            LogUtils.i(TAG, "play release")
            release()
        }
    }

    fun playDeleteSound() {
        soundHandler.post(PlayDeleteSoundRunnable())
    }

    private fun playDropSoundNow(context: Context) {
        if (isSoundEffectEnable()) {
            // The drop sample is reloaded on every call, and the listener set next plays it once
            // the load completes.
            val dropSoundId = loadFile(context, R.raw.drop, 1)
            // SoundPool holds one load-complete listener, so this replaces whichever listener was
            // set before, including the delete sound's.
            setCompleteListener { pool: SoundPool?, sampleId: Int, status: Int ->
                "playDropSound dropSoundId = $dropSoundId".let {
                    LogUtils.d(
                        TAG,
                        it
                    )
                }
                play(dropSoundId)
            }
        }
    }

    private fun playDeleteSoundNow() {
        if (isDeleteSoundEnable()) {
            "playDeleteSound isSoundPrepared = $isSoundPrepared deleteSoundId = $deleteSoundId".let {
                LogUtils.d(
                    TAG,
                    it
                )
            }
            // After the first completed load, the cached id is played at once; otherwise the
            // sample is loaded and then played from DeleteSoundLoadListener.
            if (isSoundPrepared && deleteSoundId != 0) {
                play(deleteSoundId)
            } else {
                deleteSoundId =
                    if (isDeleteSoundExist) loadFile(DELETE_PATH, 1)
                    else if (isOldDeleteSoundExist) loadFile(DELETE_PATH_OLD, 1)
                    else {
                        "playDeleteSound, delete sound not found".let {
                            LogUtils.d(
                                TAG,
                                it
                            )
                        }
                        // Returning here leaves deleteSoundId and the listener unchanged, so
                        // nothing plays.
                        return
                    }
                setCompleteListener(DeleteSoundLoadListener())
            }
        }
    }

    fun playDropSound(context: Context) {
        soundHandler.post(PlayDropSoundRunnable(context))
    }

    private fun onDeleteSoundLoaded(pool: SoundPool?, sampleId: Int, status: Int) {
        // Marks the sample as ready, so the next playDeleteSoundNow skips loading.
        isSoundPrepared = true
        "playDeleteSound deleteSoundId = $deleteSoundId".let {
            LogUtils.d(
                TAG,
                it
            )
        }
        play(deleteSoundId)
    }

    /**
     * Follows the same load-then-play pattern as the drop sound, but it is not gated by the
     * sound-effects setting.
     */
    private fun playGatherSoundNow(context: Context) {
        val gatherSoundId = loadFile(context, R.raw.gather, 1)
        setCompleteListener { pool: SoundPool?, sampleId: Int, status: Int ->
            "playDeleteSound gatherSoundId = $gatherSoundId".let {
                LogUtils.d(
                    TAG,
                    it
                )
            }
            play(gatherSoundId)
        }
    }

    fun playGatherSound(context: Context) {
        soundHandler.post(SpringAnimationCanceller(context))
    }

    fun setCompleteListener(listener: SoundPool.OnLoadCompleteListener) {
        // The pool is created first so that the listener attaches to the same pool that later
        // loads use.
        initSoundPoolIfNeeded()
        soundPool?.setOnLoadCompleteListener(listener)
    }

    private fun initSoundPoolIfNeeded() {
        if (soundPool == null) {
            val builder = SoundPool.Builder()
            val attributes = AudioAttributes.Builder().setLegacyStreamType(1).build()
            // With one stream, starting a sound at the same priority stops the one already
            // playing.
            builder.setMaxStreams(1)
            builder.setAudioAttributes(attributes)
            soundPool = builder.build()
        }
    }

    fun loadFile(context: Context, resId: Int, priority: Int): Int {
        initSoundPoolIfNeeded()
        return soundPool?.load(context, resId, priority) ?: 0
    }

    fun release() {
        soundPool?.release()
        // Nulling the pool lets initSoundPoolIfNeeded build a fresh one. deleteSoundId is kept,
        // but clearing isSoundPrepared makes the delete sound reload into the new pool.
        soundPool = null
        isSoundPrepared = false
    }
}
