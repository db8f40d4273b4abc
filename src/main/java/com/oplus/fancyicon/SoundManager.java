/*
 * Plays a fancy icon's sounds through a single MediaPlayer. On the first request a sound resource
 * is copied from the ResourceManager into the cache directory, under a name derived from the
 * resource path. Later requests reuse that file. playSound and release share the object's lock.
 * Starting a sound always releases the previous player first, so only one sound plays at a time.
 */
package com.oplus.fancyicon;

import android.content.Context;
import android.media.MediaPlayer;

import com.oplus.fancyicon.content.res.loader.ResourceManager;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the sounds of a fancy icon's resources, one at a time: the sound file is copied to the
 * cache once and played from there.
 */
public class SoundManager {
    private static final String TAG = "SoundManager";
    private final Context mContext;
    private final ResourceManager mResourceManager;
    /**
     * Holds the current player, or null once stop() has released it or after a failed start.
     */
    private MediaPlayer mPlayer;

    public static class SoundOptions {
        public final String mName;
        public final boolean mKeepCur;
        public final boolean mLoop;
        public final float mVolume;
        public final boolean mStop;

        public SoundOptions(String name, boolean keepCur, boolean loop, float volume, boolean stop) {
            mName = name;
            mKeepCur = keepCur;
            mLoop = loop;
            mVolume = volume;
            mStop = stop;
        }
    }

    public SoundManager(Context context, ResourceManager resourceManager) {
        mContext = context;
        mResourceManager = resourceManager;
    }

    /** Stops the current sound when asked to; otherwise plays the sound unless keepCur and one plays. */
    public synchronized void playSound(String name, SoundOptions options) {
        if (options.mStop) {
            stop();
            return;
        }
        // With keepCur set, a sound that is still playing wins. The new request is dropped before
        // any file copy is made.
        if (options.mKeepCur && mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        File file = cacheFile(name);
        if (file == null) {
            return;
        }
        // The previous player is released before the new one is built. If the new player then
        // fails, nothing plays and mPlayer stays null.
        stop();
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(file.getPath());
            player.setLooping(options.mLoop);
            player.setVolume(options.mVolume, options.mVolume);
            // prepare() is synchronous, so it blocks the caller while holding this object's lock
            // until the file is ready.
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "playSound " + name + ": " + e);
        }
    }

    private File cacheFile(String name) {
        // The file name is the hex hashCode of "path/name". A hash of 255 gives "fancy_sound_ff",
        // and a negative hash such as -1 gives "fancy_sound_ffffffff".
        File file = new File(mContext.getCacheDir(), "fancy_sound_" + Integer.toHexString(
                (mResourceManager.getPath() + "/" + name).hashCode()));
        // An existing file is reused as it is, so a sound is copied only once per cache lifetime.
        if (file.exists()) {
            return file;
        }
        InputStream in = mResourceManager.getInputStream(name);
        if (in == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            // The partly written file is deleted so that the exists() check does not later serve a
            // truncated sound.
            file.delete();
            return null;
        } finally {
            // Both streams are closed in every case. out is still null if opening the file failed.
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
    }

    private void stop() {
        if (mPlayer != null) {
            // Releasing a player frees its native resources. Each later sound builds a new player.
            mPlayer.release();
            mPlayer = null;
        }
    }

    public synchronized void release() {
        stop();
    }
}
