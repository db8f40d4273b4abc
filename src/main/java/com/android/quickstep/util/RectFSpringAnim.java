/*
 * Animates a rect between two rects through three values (centre x, the y of a tracked edge, and a
 * 0-to-1 scale progress), rebuilding the rect from them on each frame and handing it to the update
 * listeners. The constructor seeds the values from the start rect; start drives them with one
 * decelerating ValueAnimator, while cancel and end stop it early. The three ended flags, together
 * with mAnimsStarted and mAleardyNotifyAnimEnd, make sure animator listeners hear the end at most
 * once per run, whichever of the animator, cancel or end gets there first.
 */
package com.android.quickstep.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;

import com.android.launcher3.DeviceProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a rect from a start rect to a target rect with springs on its centre x, its tracked y
 * edge and its scale progress, telling listeners the current rect on each frame. Subclasses
 * build and start the springs; this class keeps the current values and reports them.
 */
public class RectFSpringAnim {

    /** Tracks the top edge of the rect on the y axis. */
    public static final int TRACKING_TOP = 0;
    /**
     * Tracks the vertical centre; the constructor picks this mode.
     */
    public static final int TRACKING_CENTER = 1;
    /**
     * Tracks the bottom edge.
     */
    public static final int TRACKING_BOTTOM = 2;

    /** Told the current rect on each frame, and when the animation is cancelled. */
    public interface OnUpdateListener {
        void onUpdate(RectF currentRect, float progress);

        /** A frame with the assistant screen's scale and alpha; plain listeners ignore these. */
        default void onUpdate(RectF currentRect, float progress, float assistantScale,
                float assistantAlpha) {
            // Forwards to the two-argument form, dropping the assistant values.
            onUpdate(currentRect, progress);
        }

        default void onCancel() {
        }

        /** The animation was cancelled; [isInterrupt] when a new gesture took over. */
        default void onCancel(boolean isInterrupt) {
            // Both cancel forms end up in the no-argument one unless a listener overrides this.
            onCancel();
        }

        /** A reverse of the animation, started from recents, was interrupted. */
        default void interruptInRecentReverse() {
        }
    }

    protected final RectF mStartRect;
    protected final RectF mTargetRect;
    protected final RectF mCurrentRect = new RectF();
    /**
     * Told on every frame by doOnUpdate; when the list is empty, onUpdate also skips rebuilding
     * the rect.
     */
    protected final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    /**
     * Iterated over a copy, so a listener may add or remove listeners from inside its own
     * callback.
     */
    protected final List<Animator.AnimatorListener> mAnimatorListeners = new ArrayList<>();
    protected final Context mContext;
    protected final DeviceProfile mDeviceProfile;

    protected float mCurrentCenterX;
    protected float mCurrentY;
    /** 0 at the start rect's size, 1 at the target's. */
    protected float mCurrentScaleProgress;
    protected int mTracking;

    protected boolean mAnimsStarted;
    protected boolean mRectXAnimEnded;
    protected boolean mRectYAnimEnded;
    protected boolean mRectScaleAnimEnded;
    /** Set once the end has been reported, so listeners hear it once. */
    protected boolean mAleardyNotifyAnimEnd;
    /** Whether the animation is done with and its resources may be released. */
    private boolean mCanRelease;

    public RectFSpringAnim(RectF startRect, RectF targetRect, Context context,
            DeviceProfile deviceProfile) {
        mStartRect = startRect;
        mTargetRect = targetRect;
        mContext = context;
        mDeviceProfile = deviceProfile;
        mCurrentCenterX = mStartRect.centerX();
        // Must be set before getTrackedYFromRect runs, because that method reads it.
        mTracking = TRACKING_CENTER;
        mCurrentY = getTrackedYFromRect(mStartRect);
        // mCurrentScaleProgress is still 0, so the current rect equals the start rect until the
        // first frame.
        mCurrentRect.set(mStartRect);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListeners.add(listener);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListeners.add(listener);
    }

    /** Drops every animator listener (update listeners stay). */
    public void removeAllListeners() {
        mAnimatorListeners.clear();
    }

    private android.animation.ValueAnimator mPlainAnimator;

    /**
     * Runs the rect to the target rect. This plain form eases centre, tracked edge and size
     * together over a fixed time; [velocityPxPerMs] is the speed the window had, which the
     * spring-driven subclasses start from.
     */
    public void start(Context context, android.graphics.PointF velocityPxPerMs) {
        // Resets the end bookkeeping so that a second start can report its own end.
        mAnimsStarted = true;
        mAleardyNotifyAnimEnd = false;
        mRectXAnimEnded = false;
        mRectYAnimEnded = false;
        mRectScaleAnimEnded = false;
        for (Animator.AnimatorListener listener : new ArrayList<>(mAnimatorListeners)) {
            listener.onAnimationStart(null);
        }
        // Starts from the current values rather than the start rect, so a run begun partway
        // continues from there; e.g. with scale progress 0.4, halfway through the run gives 0.4 +
        // 0.6 * 0.5 = 0.7.
        final float startX = mCurrentCenterX;
        final float startY = mCurrentY;
        final float startScale = mCurrentScaleProgress;
        final float endX = mTargetRect.centerX();
        // The tracked edge is read with the tracking mode in force when the run starts.
        final float endY = getTrackedYFromRect(mTargetRect);
        mPlainAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        mPlainAnimator.setDuration(PLAIN_DURATION_MS);
        mPlainAnimator.setInterpolator(new android.view.animation.DecelerateInterpolator());
        mPlainAnimator.addUpdateListener(animation -> {
            // After cancel or end the animator keeps running, so any frames it delivers afterwards
            // are ignored here.
            if (isEnded()) {
                return;
            }
            float fraction = animation.getAnimatedFraction();
            mCurrentCenterX = startX + (endX - startX) * fraction;
            mCurrentY = startY + (endY - startY) * fraction;
            mCurrentScaleProgress = startScale + (1f - startScale) * fraction;
            onUpdate();
        });
        mPlainAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also fires when the animator finishes after cancel or end; maybeOnEnd then
                // reports nothing, because the end was already reported.
                mRectXAnimEnded = true;
                mRectYAnimEnded = true;
                mRectScaleAnimEnded = true;
                maybeOnEnd();
            }
        });
        mPlainAnimator.start();
    }

    private static final long PLAIN_DURATION_MS = 350;

    /** The y of [rect] on the tracked edge: top, centre or bottom. */
    protected float getTrackedYFromRect(RectF rect) {
        switch (mTracking) {
            case TRACKING_TOP:
                return rect.top;
            case TRACKING_BOTTOM:
                return rect.bottom;
            default:
                return rect.centerY();
        }
    }

    public void setCanRelease(boolean canRelease) {
        mCanRelease = canRelease;
    }

    public boolean canRelease() {
        return mCanRelease;
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    /** Rebuilds the current rect from the spring values and reports it. */
    public void onUpdate() {
        // With no listener the rect is not refreshed, so getCurrentRect may lag behind the values.
        if (isEnded() || mOnUpdateListeners.isEmpty()) {
            return;
        }
        // Width and height move linearly with the scale progress; a start width of 100 and a
        // target width of 300 at progress 0.5 give 200.
        float width = mStartRect.width() + (mTargetRect.width() - mStartRect.width()) * mCurrentScaleProgress;
        float height = mStartRect.height() + (mTargetRect.height() - mStartRect.height()) * mCurrentScaleProgress;
        float halfWidth = width / 2;
        // The tracked y is the top, the bottom or the centre depending on the mode, and the rect
        // is placed around it to match.
        switch (mTracking) {
            case TRACKING_TOP:
                mCurrentRect.set(mCurrentCenterX - halfWidth, mCurrentY,
                        mCurrentCenterX + halfWidth, mCurrentY + height);
                break;
            case TRACKING_BOTTOM:
                mCurrentRect.set(mCurrentCenterX - halfWidth, mCurrentY - height,
                        mCurrentCenterX + halfWidth, mCurrentY);
                break;
            default:
                mCurrentRect.set(mCurrentCenterX - halfWidth, mCurrentY - height / 2,
                        mCurrentCenterX + halfWidth, mCurrentY + height / 2);
                break;
        }
        doOnUpdate();
    }

    protected void doOnUpdate() {
        for (OnUpdateListener listener : mOnUpdateListeners) {
            listener.onUpdate(mCurrentRect, mCurrentScaleProgress);
        }
    }

    /** The target moved: the springs head for its new position from here. */
    public void onTargetPositionChanged() {
    }

    public boolean isEnded() {
        return mRectXAnimEnded && mRectYAnimEnded && mRectScaleAnimEnded;
    }

    /** Reports the end once every spring has ended. */
    protected void maybeOnEnd() {
        // Needs a started run and all three ended flags; the notified flag stops a second caller
        // from reporting again.
        if (mAnimsStarted && isEnded() && !mAleardyNotifyAnimEnd) {
            mAleardyNotifyAnimEnd = true;
            // Clearing this lets a later cancel or end skip the onCancel callbacks.
            mAnimsStarted = false;
            for (Animator.AnimatorListener listener : new ArrayList<>(mAnimatorListeners)) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /** Stops the animation where it is; listeners hear the cancel and then the end. */
    public void cancel() {
        // Listeners hear onCancel only while a run is active.
        if (mAnimsStarted) {
            for (OnUpdateListener listener : mOnUpdateListeners) {
                listener.onCancel();
            }
        }
        mRectXAnimEnded = true;
        mRectYAnimEnded = true;
        mRectScaleAnimEnded = true;
        maybeOnEnd();
    }

    /** Stops the animation without reporting its end. */
    public void cancelWithoutEndAnim() {
        // Marking the end as already reported turns the maybeOnEnd call inside cancel into a
        // no-op.
        mAleardyNotifyAnimEnd = true;
        cancel();
    }

    /** Jumps to the target and reports the end. */
    public void end() {
        // The values are moved to the target and the final frame is reported before the ended
        // flags are set, because onUpdate returns early once they are.
        if (mAnimsStarted) {
            mCurrentCenterX = mTargetRect.centerX();
            mCurrentY = mTracking == TRACKING_TOP ? mTargetRect.top
                    : mTracking == TRACKING_BOTTOM ? mTargetRect.bottom : mTargetRect.centerY();
            mCurrentScaleProgress = 1f;
            onUpdate();
        }
        mRectXAnimEnded = true;
        mRectYAnimEnded = true;
        mRectScaleAnimEnded = true;
        maybeOnEnd();
    }
}
