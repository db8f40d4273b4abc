/*
 * Tracks effect animations by name. load records the asset name; setAnimMode and
 * setAnimEndListener store settings for each name; playAnim marks an animation as playing. Any
 * mode other than LOOP, including no mode at all, ends the animation in the same call and runs its
 * end listener. A looping animation stays playing until seekAnimToEnd ends it or stopAllAnim
 * clears it.
 */
package com.albelio.syseffect;

import android.view.SurfaceControl;

import com.oplus.vfxsdk.common.Animator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A system effect drawn on a window's surface: loads an effect asset and plays its named
 * animations, each once or in a loop. This stand-in keeps the state only (no renderer): an
 * animation played once ends at once, a looping one runs until it is stopped.
 */
public class SurfaceEffect {
    /** The surface the effect draws on. */
    public SurfaceControl i;

    private final Object mContext;
    private String mAssets;
    private final Map<String, Animator.AnimMode> mModes = new HashMap<>();
    private final Map<String, Runnable> mEndListeners = new HashMap<>();
    private final Set<String> mPlaying = new HashSet<>();

    public SurfaceEffect(Object p0) {
        mContext = p0;
    }

    public void load(String assets, boolean p1, boolean p2) {
        mAssets = assets;
    }

    public void setAnimMode(String name, Animator.AnimMode mode) {
        mModes.put(name, mode);
    }

    public void setAnimEndListener(String name, Runnable listener) {
        mEndListeners.put(name, listener);
    }

    public void playAnim(String name) {
        // Before load, play calls do nothing, and the end listener does not run.
        if (mAssets == null) {
            return;
        }
        mPlaying.add(name);
        if (mModes.get(name) != Animator.AnimMode.LOOP) {
            end(name);
        }
    }


    public void seekAnimToEnd(String name) {
        // Only a playing animation ends, so a second seek, or a seek after stopAllAnim, runs no
        // listener.
        if (mPlaying.contains(name)) {
            end(name);
        }
    }

    /**
     * Clears every playing name without running any end listener.
     */
    public void stopAllAnim() {
        mPlaying.clear();
    }

    private void end(String name) {
        // The name is removed before the listener runs, so a listener that calls playAnim again
        // starts a new play.
        mPlaying.remove(name);
        Runnable listener = mEndListeners.get(name);
        if (listener != null) {
            listener.run();
        }
    }
}
