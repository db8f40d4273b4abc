/*
 * Collects animators and listeners to be played together under one common duration. The add and
 * set methods only queue animators, some with their own duration or keeping theirs. buildAnim
 * applies the durations, puts everything in one AnimatorSet and attaches the listeners, once.
 * Anything added after the first buildAnim, getAnimatorSet or createPlaybackController call is
 * left out of that set.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Collects animators (with a common duration) to be played together, either as an
 * {@link AnimatorSet} or through an {@link AnimatorPlaybackController}.
 */
public class PendingAnimation extends PropertySetter {

    private final ArrayList<Animator> mAnimators = new ArrayList<>();
    private final ArrayList<Animator.AnimatorListener> mListeners = new ArrayList<>();
    private final long mDuration;
    private AnimatorSet mAnim;
    /** Animators added with their own duration (KEEP_DURATION: the one they already have). */
    private final java.util.IdentityHashMap<Animator, Long> mOwnDurations =
            new java.util.IdentityHashMap<>();
    /**
     * A duration no animator can have, so buildAnim reads it as leaving the animator's duration
     * alone; add(anim, -1) therefore behaves like addWithoutDuration.
     */
    private static final long KEEP_DURATION = -1;

    public PendingAnimation() {
        this(0);
    }

    public PendingAnimation(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    /** Adds the animator, played from the start with the common duration. */
    @Override
    public void add(Animator anim) {
        // Nulls are dropped, so the results of setViewAlpha and the like, null when nothing
        // changes, can be passed straight in.
        if (anim != null) {
            mAnimators.add(anim);
        }
    }

    public void add(Animator anim, SpringProperty springProperty) {
        add(anim);
    }

    /**
     * Adds a spring: it is not a timed animator, so it is started when the built animation
     * starts and runs on its own from there.
     */
    public void add(com.android.quickstep.util.animation.SpringAnimation spring) {
        if (spring == null) {
            return;
        }
        // Takes effect only if added before the set is built, since listeners are copied into it
        // then. Under a playback controller the spring starts on dispatchOnStart, which calls
        // these listeners.
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                spring.start();
            }
        });
    }

    /** Adds the animator with a duration of its own instead of the common one. */
    public void add(Animator anim, long duration) {
        if (anim != null) {
            // Stored by instance; any entry also keeps buildAnim from setting the set's own
            // duration.
            mOwnDurations.put(anim, duration);
            add(anim);
        }
    }

    /** Adds the animator keeping the duration it already has. */
    public void addWithoutDuration(Animator anim) {
        if (anim != null) {
            mOwnDurations.put(anim, KEEP_DURATION);
            add(anim);
        }
    }

    public void add(Animator a, TimeInterpolator interpolator, SpringProperty springProperty) {
        if (a == null) {
            return;
        }
        a.setInterpolator(interpolator);
        add(a);
    }

    @Override
    public Animator setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
        // Exact float comparison: a view already at the target alpha gets no animator, and null is
        // returned.
        if (view == null || view.getAlpha() == alpha) {
            return null;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        // Registered as a plain listener, not an update listener: the view is shown on start and,
        // after an end without a cancel, hidden if its alpha is below the cutoff.
        anim.addListener(new AlphaUpdateListener(view));
        anim.setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    @Override
    public Animator setViewBackgroundColor(View view, int color, TimeInterpolator interpolator) {
        if (view == null) {
            return null;
        }
        // Without a ColorDrawable background the fade starts from 0, fully transparent black.
        int fromColor = 0;
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            fromColor = ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
        }
        // ofArgb blends each colour channel, alpha included, separately.
        ValueAnimator anim = ValueAnimator.ofArgb(fromColor, color);
        anim.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
        anim.setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    @Override
    public <T> Animator setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        // The Float is unboxed for the comparison; a property already at the value adds nothing.
        if (property.get(target) == value) {
            return null;
        }
        Animator anim = ObjectAnimator.ofFloat(target, property, value);
        // buildAnim applies the common duration again, so setting it here matters only before the
        // set is built.
        anim.setDuration(mDuration).setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    @Override
    public <T> Animator setInt(T target, Property<T, Integer> property, int value,
            TimeInterpolator interpolator) {
        if (property.get(target) == value) {
            return null;
        }
        Animator anim = ObjectAnimator.ofInt(target, property, value);
        anim.setDuration(mDuration).setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    /** Animates the property from {@code from} to {@code to} over the whole animation. */
    public <T> Animator setFloats(T target, Property<T, Float> property,
            TimeInterpolator interpolator, float from, float to) {
        // No skip when the property already holds the values, unlike setFloat.
        Animator anim = ObjectAnimator.ofFloat(target, property, from, to);
        anim.setDuration(mDuration).setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    /** Animates the property from {@code from} to {@code to}. */
    public <T> void addFloat(T target, Property<T, Float> property, float from, float to,
            TimeInterpolator interpolator) {
        Animator anim = ObjectAnimator.ofFloat(target, property, from, to);
        anim.setInterpolator(interpolator);
        add(anim);
    }

    /** Runs the callback on every frame of the animation. */
    public void addOnFrameCallback(Runnable runnable) {
        addOnFrameListener(anim -> runnable.run());
    }

    public void addOnFrameListener(ValueAnimator.AnimatorUpdateListener listener) {
        // An otherwise empty 0 to 1 animator spanning the common duration, kept only for its
        // frames.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(listener);
        add(anim);
    }

    public void addListener(Animator.AnimatorListener listener) {
        if (listener != null) {
            // Copied into the set by buildAnim; listeners added after the build are not attached.
            mListeners.add(listener);
        }
    }

    /** The callback gets true when the animation ended without being cancelled. */
    public void addEndListener(Consumer<? super Boolean> endListener) {
        addListener(AnimatorListeners.forEndCallback(endListener));
    }

    /** Builds the animator set once; later calls give the same set. */
    public AnimatorSet buildAnim() {
        if (mAnim == null) {
            mAnim = new AnimatorSet();
            for (Animator a : mAnimators) {
                // With a common 300 ms: a plain add gets 300, add(b, 100) gets 100, and an
                // addWithoutDuration animator keeps whatever it had.
                Long own = mOwnDurations.get(a);
                if (own == null) {
                    a.setDuration(mDuration);
                } else if (own != KEEP_DURATION) {
                    a.setDuration(own);
                }
            }
            mAnim.playTogether(mAnimators);
            // A set duration would override the animators' own ones, so it is only set when
            // every animator uses the common duration.
            if (mOwnDurations.isEmpty()) {
                mAnim.setDuration(mDuration);
            }
            for (Animator.AnimatorListener l : mListeners) {
                mAnim.addListener(l);
            }
        }
        return mAnim;
    }

    /** The animator set this animation plays in (built on first use). */
    public AnimatorSet getAnimatorSet() {
        return buildAnim();
    }

    /** The listeners added so far, in order. */
    public ArrayList<Animator.AnimatorListener> getListeners() {
        // The live list, not a copy; changes to it before the build change which listeners the set
        // gets.
        return mListeners;
    }

    public AnimatorPlaybackController createPlaybackController() {
        // Progress is measured against the common duration: at progress 1 each leaf animator is
        // seeked to the smaller of that duration and its own.
        return new AnimatorPlaybackController(buildAnim(), mDuration);
    }
}
