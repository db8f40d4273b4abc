/*
 * Tracks the animators it starts in a list, and each animator removes itself from that list when
 * it ends. isAnimating then only sees animators still running, and endAnim can finish all of them.
 * Animators added here are started at once, so the list never holds one that was not started by
 * play.
 */
package com.android.launcher3.shortcuts.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * Keeps the smooth move animations of shortcuts in the drag layer, so that a rotation, a fold or
 * a new touch can ask whether one runs and end them all.
 */
public class ShortcutSmoothAnimationManager {

    private final ArrayList<Animator> mRunning = new ArrayList<>();

    /** Starts anim and keeps it until it ends. */
    public void play(Animator anim) {
        mRunning.add(anim);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(animation);
            }
        });
        anim.start();
    }

    public boolean isAnimating() {
        for (Animator anim : mRunning) {
            if (anim.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /** Ends every running animation at its final values. */
    public void endAnim() {
        // The loop iterates a copy, because end() fires onAnimationEnd, which removes the animator
        // from mRunning during the loop. The clear afterwards drops anything left over.
        for (Animator anim : new ArrayList<>(mRunning)) {
            anim.end();
        }
        mRunning.clear();
    }
}
