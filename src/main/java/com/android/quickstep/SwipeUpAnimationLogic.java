/*
 * Base for swipe-up gesture handlers: it turns finger displacement into a shift value, and
 * subclasses apply that shift to the app windows held by the remote target handles.
 * initTransitionEndpoints must run before updateDisplacement, because the drag length it sets is
 * the divisor; until then the length is 0 and the shift stays 0. mCurrentShift is built with
 * updateFinalShift as its callback, which is how subclasses hear of new values. For a swipe to
 * home, createWindowAnimationToHome builds one spring rect animation per handle, and
 * HomeAnimationFactory lets the home side supply the target rect and follow each frame.
 * RunningWindowAnim puts one end and cancel surface over the several animator kinds.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.touch.TaskWindowSpringScrollController;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.quickstep.util.animation.RectTransformHelper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper;

import java.util.function.Supplier;

/**
 * The window side of a swipe up: keeps the running app's window handles, the drag length and
 * the current shift (0 = app, 1 = overview) that the window follows.
 */
public abstract class SwipeUpAnimationLogic {

    /**
     * Static, so all instances share it; its contents mean something only right after the call
     * that filled it.
     */
    public static final Rect TEMP_RECT = new Rect();

    public final Context mContext;
    public final RecentsAnimationDeviceState mDeviceState;
    public final GestureState mGestureState;

    /**
     * Both this field and the handle array are public and non-final, and one is not updated when
     * the other changes, so a caller that swaps the gluer must also reassign the array.
     */
    public RemoteTargetGluer mTargetGluer;
    public RemoteTargetGluer.RemoteTargetHandle[] mRemoteTargetHandles;
    public DeviceProfile mDp;
    /** How far, in pixels, the finger moves for the shift to go from 0 to 1. */
    public int mTransitionDragLength;
    /** How many times the drag length the shift may go past 1. */
    public float mDragLengthFactor = 1;

    public float getDragLengthFactor() {
        return mDragLengthFactor;
    }
    /** 0 = the app fills the screen, 1 = the app is the task in overview. */
    public final AnimatedFloat mCurrentShift = new AnimatedFloat(this::updateFinalShift);
    public boolean mIsSwipeForStagedSplit;

    public SwipeUpAnimationLogic(Context context, RecentsAnimationDeviceState deviceState,
            GestureState gestureState) {
        mContext = context;
        mDeviceState = deviceState;
        mGestureState = gestureState;
        // Starts with one handle; split layouts need a gluer built from the targets, because the
        // handle count is fixed when a gluer is made.
        mTargetGluer = new RemoteTargetGluer(mContext, mGestureState.getActivityInterface());
        mRemoteTargetHandles = mTargetGluer.getRemoteTargetHandles();
    }

    /** Works out the drag length from the device profile. */
    public void initTransitionEndpoints(DeviceProfile dp) {
        mDp = dp;
        // The first handle's orientation handler and the active touch rotation choose the swipe
        // direction and length; TEMP_RECT receives the destination rect, which is not kept here.
        mTransitionDragLength = mGestureState.getRawActivityInterface()
                .getOplusSwipeUpDestinationAndLength(dp, mContext, TEMP_RECT,
                        mRemoteTargetHandles[0].getTaskViewSimulator().getOrientationState()
                                .getOrientationHandler(),
                        mDeviceState.getRotationTouchHelper().getCurrentActiveRotation());
        // Clears any factor left from earlier, so the shift is capped at 1 until a subclass raises
        // the factor again.
        mDragLengthFactor = 1;
    }

    /** Moves the window by the finger's displacement, in pixels from the down position. */
    public void updateDisplacement(float displacement) {
        float shift;
        // Displacement is negative when the finger moves up, so -displacement is the upward
        // distance. Past the cap, the shift is pinned at the factor: with length 400 and factor 1,
        // a displacement of -500 gives shift 1.
        if (-displacement > mTransitionDragLength * mDragLengthFactor
                && mTransitionDragLength > 0) {
            shift = mDragLengthFactor;
        } else {
            // Downward moves clamp to 0. Below the cap the shift is linear: displacement -200 with
            // length 400 gives 0.5.
            float translation = Math.max(-displacement, 0);
            shift = mTransitionDragLength == 0 ? 0 : translation / mTransitionDragLength;
        }
        // mCurrentShift was built with updateFinalShift as its update callback, and that is how
        // the windows follow this value.
        mCurrentShift.updateValue(shift);
    }

    public AnimatedFloat getCurrentShift() {
        return mCurrentShift;
    }

    public RemoteTargetGluer.RemoteTargetHandle[] getRemoteTargetHandles() {
        return mRemoteTargetHandles;
    }

    /** Applies the current shift to the window. */
    public abstract void updateFinalShift();

    /**
     * The windows' way home, one rect animation per window: from where each is drawn now to where
     * [homeAnimationFactory] lands it; every frame moves the window and tells the factory.
     */
    public RectFSpringAnim[] createWindowAnimationToHome(float startProgress,
            HomeAnimationFactory homeAnimationFactory) {
        // Read once, so every handle flies to the same rect; each animation gets its own copy and
        // cannot change another's bounds.
        RectF targetRect = homeAnimationFactory.getWindowTargetRect();
        RectFSpringAnim[] anims = new RectFSpringAnim[mRemoteTargetHandles.length];
        for (int i = 0; i < mRemoteTargetHandles.length; i++) {
            RemoteTargetGluer.RemoteTargetHandle handle = mRemoteTargetHandles[i];
            com.android.quickstep.util.TaskViewSimulator tvs = handle.getTaskViewSimulator();
            // The crop rect is the source of the matrix on every frame, while a copy of the
            // current rect is where the spring starts.
            RectF windowRect = tvs.getCurrentCropRect();
            RectFSpringAnim anim = new RectFSpringAnim(new RectF(tvs.getCurrentRect()),
                    new RectF(targetRect), mContext, mDp);
            // One matrix per window, reused across frames; setRectToRect overwrites it each time.
            Matrix matrix = new Matrix();
            anim.addOnUpdateListener((currentRect, progress) -> {
                // FILL scales each axis separately, so the crop is stretched exactly onto the
                // animated rect; for example, a 1000x2000 crop mapped onto a 100x100 rect scales
                // by 0.1 and 0.05.
                matrix.setRectToRect(windowRect, currentRect, Matrix.ScaleToFit.FILL);
                com.android.quickstep.util.TransformParams params = handle.getTransformParams();
                params.applySurfaceParams(params.createSurfaceParams(
                        (builder, app, p) -> builder.setMatrix(matrix)));
                // Alpha falls as progress rises (progress 0.25 gives alpha 0.75). Scale is fixed
                // at 1 and radius at 0, the foreground supplier always answers true, the icon
                // supplier always answers false, and height is not cropped.
                homeAnimationFactory.update(1f - progress, 1f, currentRect, progress, 0f,
                        () -> true, () -> false, false);
            });
            anims[i] = anim;
        }
        // Nothing in this method starts the animations; the caller does.
        return anims;
    }

    /** A running window animation, whatever animates it. */
    public interface RunningWindowAnim {
        void end();

        void cancel();

        /** The animation behind this one, when there is one to hand out. */
        default Object getAnim() {
            return null;
        }

        /** Drops the listeners of the animation behind this one, where it keeps any. */
        default void removeAllListeners() {
        }

        /**
         * getAnim returns the wrapped object typed as Object, so a caller must cast it back to use
         * it.
         */
        static RunningWindowAnim wrap(Animator animator) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    animator.end();
                }

                @Override
                public void cancel() {
                    animator.cancel();
                }

                @Override
                public Object getAnim() {
                    return animator;
                }

                @Override
                public void removeAllListeners() {
                    animator.removeAllListeners();
                }
            };
        }

        static RunningWindowAnim wrap(RectFSpringAnim rectFSpringAnim) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    rectFSpringAnim.end();
                }

                @Override
                public void cancel() {
                    rectFSpringAnim.cancel();
                }

                @Override
                public Object getAnim() {
                    return rectFSpringAnim;
                }

                @Override
                public void removeAllListeners() {
                    rectFSpringAnim.removeAllListeners();
                }
            };
        }

        static RunningWindowAnim wrap(
                com.android.quickstep.util.animation.CustomRectFSpringAnim rectFSpringAnim) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    // This spring type is ended with skipToEnd.
                    rectFSpringAnim.skipToEnd();
                }

                @Override
                public void cancel() {
                    rectFSpringAnim.cancel();
                }

                // removeAllListeners is not overridden for this wrapper, so it keeps the empty
                // default and does nothing.
                @Override
                public Object getAnim() {
                    return rectFSpringAnim;
                }
            };
        }

        /**
         * Like the custom spring wrapper, this one keeps the empty removeAllListeners default.
         */
        static RunningWindowAnim wrap(TaskWindowSpringScrollController.SpringScroller scroller) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    scroller.end();
                }

                @Override
                public void cancel() {
                    scroller.cancel();
                }

                @Override
                public Object getAnim() {
                    return scroller;
                }
            };
        }
    }

    /**
     * What the home side of a swipe to home provides: the view the window flies to and the
     * launcher's own animation.
     */
    public abstract static class HomeAnimationFactory {

        /**
         * This class only stores the flag and hands it back; it does not act on it.
         */
        private boolean mDisableReturnToViewPosition;
        /**
         * Stored negated: isReverseEnable returns its opposite, so a new factory reports reverse
         * as enabled.
         */
        private boolean mReverseDisable;
        /**
         * 0 until setAnimType is called; this class only stores it and hands it back.
         */
        protected int mAnimType;

        /** The launcher's animation to home, played along with the window's. */
        public abstract AnimatorPlaybackController createActivityAnimationToHome();

        /** Where the window ends, in screen coordinates. */
        public RectF getWindowTargetRect() {
            // With this default, createWindowAnimationToHome springs every window toward an empty
            // rect at 0,0.
            return new RectF();
        }

        /** Maps the running task's full bounds by the window matrix. */
        public void applyTaskFullRect(Matrix matrix) { }

        public boolean canUseWorkspaceItemView() {
            return false;
        }

        @Nullable
        public View getWorkspaceView() {
            return null;
        }

        /** Follows the window as it flies home. */
        public void update(float alpha, float scale, RectF currentRect, float progress,
                float radius, Supplier<Boolean> canStartForegroundAnim,
                Supplier<Boolean> shouldGetIconImmediately, boolean cropHeight) { }

        public void updateIconLayer(RectF curRectF,
                RectTransformHelper.TransformParams transformParams,
                SurfaceTransaction transaction) { }

        /** The home animation starts. */
        public void onStart() { }

        public void onEnd(int animationId) { }

        public void onCancel(int animType) { }

        public void forceEndAnim() { }

        public boolean getIsDisappear() {
            return false;
        }

        public void setAnimType(int animType) {
            mAnimType = animType;
        }

        public int getAnimType() {
            return mAnimType;
        }

        /**
         * Both overloads ignore the animation unless a subclass overrides them.
         */
        public void setAnimation(@Nullable RectFSpringAnim anim) { }

        public void setAnimation(@Nullable CustomRectFSpringAnim anim) { }

        public void setDisableReturnToViewPosition(boolean disable) {
            mDisableReturnToViewPosition = disable;
        }

        public boolean isDisableReturnToViewPosition() {
            return mDisableReturnToViewPosition;
        }

        /**
         * False until set; this class only stores it.
         */
        private boolean mIsControlRecentsGestureEndDirectly;

        /** Whether the gesture's end in recents is driven straight from this factory. */
        public void setIsControlRecentsGestureEndDirectly(boolean direct) {
            mIsControlRecentsGestureEndDirectly = direct;
        }

        public boolean isControlRecentsGestureEndDirectly() {
            return mIsControlRecentsGestureEndDirectly;
        }

        public void setReverseDisable(boolean disable) {
            mReverseDisable = disable;
        }

        public boolean isReverseEnable() {
            return !mReverseDisable;
        }

        @Nullable
        public AnimationRecord createToHomeAnimRecord(RemoteAnimationTargets targets,
                @Nullable AnimationRecord lastAnimRecord, boolean isCropHeight, boolean toClient,
                @Nullable IconSurfaceInfoWrapper iconSurfaceInfo) {
            // By default hands back the previous record unchanged, null included, and builds no
            // new one.
            return lastAnimRecord;
        }

        @Nullable
        public AnimationRecord getAnimRecord() {
            return null;
        }

        /** Plays the launcher's part as the window lands, at the given velocity. */
        public void playAtomicAnimation(float velocity) { }

        public void playClientContentAnim(RemoteAnimationTargetCompat[] appTargets,
                RemoteAnimationTargetCompat[] panoramAppTargets) { }

        /**
         * Returns 0 whatever resources are passed, null included, unless overridden.
         */
        public int getCardAnimRadius(@Nullable Resources resources) {
            return 0;
        }

        /**
         * All three scroll offsets return 0 unless a subclass overrides them.
         */
        public int calculateScrollX(float windowAlpha) {
            return 0;
        }

        public int calculateDrawerScrollX() {
            return 0;
        }

        public int calculateDrawerColorFilterScrollX() {
            return 0;
        }

        /**
         * Each of these kind checks returns false unless a subclass overrides it.
         */
        public boolean isFolder() {
            return false;
        }

        public boolean isMorphIcon() {
            return false;
        }

        public boolean isOnePlusTwoCard() {
            return false;
        }

        public boolean isViewSupportAsync() {
            return false;
        }

        public boolean isBreenoIndicator() {
            return false;
        }

        public boolean isAS1x2QueryCard() {
            return false;
        }

        public boolean isWidget() {
            return false;
        }

        public boolean isDrawerIcon() {
            return false;
        }

        public boolean isDrawerColorFilterIcon() {
            return false;
        }

        public boolean isCard() {
            return false;
        }

        public void setHotseatClosingAppForTaskbar() { }
    }
}
