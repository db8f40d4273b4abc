/*
 * Base for bottom sheets whose whole open state is one float, mTranslationShift, running from 0
 * (open) to 1 (closed). setTranslationShift turns it into the content's Y offset and the scrim's
 * alpha. Drags reach it through the SingleAxisSwipeDetector listener methods, and
 * mOpenCloseAnimator reaches it through TRANSLATION_SHIFT. Touches outside the content are
 * intercepted, so a tap there closes the sheet. handleClose animates the shift or jumps it to 1,
 * and onCloseComplete removes the sheet and scrim from the drag layer and runs the close listeners
 * once.
 */
package com.android.launcher3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.touch.SingleAxisSwipeDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of AbstractFloatingView with common methods for sliding in from the bottom: the
 * content is translated by a shift from 0 (open) to 1 (closed) and follows vertical swipes.
 */
public abstract class AbstractSlideInView<T extends Context & ActivityContext>
        extends AbstractFloatingView implements SingleAxisSwipeDetector.Listener {

    /**
     * Lets ObjectAnimator drive the shift through setTranslationShift, so animated and dragged
     * changes update the content and the scrim the same way.
     */
    protected static final Property<AbstractSlideInView, Float> TRANSLATION_SHIFT =
            new Property<AbstractSlideInView, Float>(Float.class, "translationShift") {
                @Override
                public Float get(AbstractSlideInView view) {
                    return view.mTranslationShift;
                }

                @Override
                public void set(AbstractSlideInView view, Float value) {
                    view.setTranslationShift(value);
                }
            };
    protected static final float TRANSLATION_SHIFT_CLOSED = 1f;
    protected static final float TRANSLATION_SHIFT_OPENED = 0f;
    /**
     * In milliseconds; used for the settle and close animations after a drag.
     */
    protected static final int DEFAULT_DURATION = 267;

    protected final T mActivityContext;
    protected final SingleAxisSwipeDetector mSwipeDetector;
    /**
     * Created without values, so each use sets its target and duration before start. The listener
     * added in the constructor finishes the detector's scroll whenever a run ends.
     */
    protected final ObjectAnimator mOpenCloseAnimator;
    protected ViewGroup mContent;
    protected final View mColorScrim;
    /**
     * onDragEnd sets this to the idle interpolator, and handleClose uses it when the detector is
     * not idle.
     */
    protected Interpolator mScrollInterpolator;
    // range [0, 1], 0=> completely open, 1=> completely closed
    protected float mTranslationShift = TRANSLATION_SHIFT_CLOSED;
    /**
     * When true the sheet never intercepts, leaving every gesture to other controllers.
     */
    protected boolean mNoIntercept;
    /**
     * onCloseComplete runs and then clears these, so each listener fires for one close only.
     */
    protected final List<Runnable> mOnCloseListeners = new ArrayList<>();

    public AbstractSlideInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
        mScrollInterpolator = new DecelerateInterpolator(2f);
        mSwipeDetector = new SingleAxisSwipeDetector(context, this,
                SingleAxisSwipeDetector.VERTICAL);
        mOpenCloseAnimator = ObjectAnimator.ofPropertyValuesHolder(this);
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSwipeDetector.finishedScrolling();
            }
        });
        int scrimColor = getScrimColor(context);
        // -1 is also the int value of opaque white, so that color cannot serve as a scrim.
        mColorScrim = scrimColor != -1 ? createColorScrim(context, scrimColor) : null;
    }

    protected View createColorScrim(Context context, int bgColor) {
        View view = new View(context);
        // With no overlapping rendering, the scrim's alpha can be applied without an offscreen
        // layer.
        view.forceHasOverlappingRendering(false);
        view.setBackgroundColor(bgColor);
        return view;
    }

    /** The color of the scrim behind the sheet; -1 for none. */
    protected int getScrimColor(Context context) {
        return -1;
    }

    protected void attachToContainer() {
        BaseDragLayer<?> container = getPopupContainer();
        if (container == null) return;
        if (mColorScrim != null) {
            // The scrim is added first so it draws below the sheet. With no container, neither
            // view is added.
            container.addView(mColorScrim);
        }
        container.addView(this);
    }

    /** The view the sheet is added to (the drag layer). */
    protected BaseDragLayer<?> getPopupContainer() {
        return mActivityContext.getDragLayer();
    }

    protected void setTranslationShift(float translationShift) {
        mTranslationShift = translationShift;
        if (mContent != null) {
            // Example: a shift of 0.25 with content 800 px tall moves the content down 200 px and
            // sets the scrim alpha to 0.75.
            mContent.setTranslationY(mTranslationShift * getShiftRange());
        }
        if (mColorScrim != null) {
            mColorScrim.setAlpha(1 - mTranslationShift);
        }
    }

    /** The distance of the slide: the height of the content. */
    protected float getShiftRange() {
        // Returns 0 before mContent is set or measured, which makes onDrag ignore drags.
        return mContent == null ? 0 : mContent.getHeight();
    }

    protected Interpolator getIdleInterpolator() {
        return new DecelerateInterpolator(2f);
    }

    /** Extra close hint animation (none by default). */
    public void addHintCloseAnim(float distanceToTravel, Interpolator interpolator,
            PendingAnimation pa) {
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (mNoIntercept) {
            return false;
        }
        // While idle, only DIRECTION_NEGATIVE scrolls may start a drag. Once the detector is not
        // idle, 0 is passed and no direction is enabled.
        int directionsToDetectScroll = mSwipeDetector.isIdleState()
                ? SingleAxisSwipeDetector.DIRECTION_NEGATIVE : 0;
        mSwipeDetector.setDetectableScrollConditions(directionsToDetectScroll, false);
        mSwipeDetector.onTouchEvent(ev);
        // A touch outside the content is also taken, so that its ACTION_UP reaches
        // onControllerTouchEvent, which closes the sheet.
        return mSwipeDetector.isDraggingOrSettling()
                || (getPopupContainer() != null && !getPopupContainer().isEventOverView(mContent, ev));
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        mSwipeDetector.onTouchEvent(ev);
        // An outside tap does not close the sheet while the animator runs and the sheet still
        // counts as open.
        if (ev.getAction() == MotionEvent.ACTION_UP && mSwipeDetector.isIdleState()
                && !isOpeningAnimationRunning()) {
            // If we got ACTION_UP without ever starting swipe, close the panel.
            if (getPopupContainer() != null && !getPopupContainer().isEventOverView(mContent, ev)) {
                close(true);
            }
        }
        // Always true: once the sheet intercepts, it keeps the whole gesture.
        return true;
    }

    private boolean isOpeningAnimationRunning() {
        return mIsOpen && mOpenCloseAnimator.isRunning();
    }

    /* SingleAxisSwipeDetector.Listener */

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
    }

    @Override
    public boolean onDrag(float displacement) {
        float range = getShiftRange();
        if (range > 0) {
            // Clamps into [0, range]. With a range of 800, a displacement of 1000 gives shift 1
            // and -50 gives 0. A range of 0 skips the update and so never divides by zero.
            displacement = Math.max(0, Math.min(displacement, range));
            setTranslationShift(displacement / range);
        }
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        // Closes on a fling with positive velocity, or when the sheet is past halfway; for
        // example, a shift of 0.6 closes even after a slow release. Otherwise the sheet animates
        // back to 0 over DEFAULT_DURATION.
        if ((mSwipeDetector.isFling(velocity) && velocity > 0) || mTranslationShift > 0.5f) {
            mScrollInterpolator = getIdleInterpolator();
            mOpenCloseAnimator.setDuration(DEFAULT_DURATION);
            close(true);
        } else {
            mOpenCloseAnimator.setValues(PropertyValuesHolder.ofFloat(
                    TRANSLATION_SHIFT, TRANSLATION_SHIFT_OPENED));
            mOpenCloseAnimator.setDuration(DEFAULT_DURATION).setInterpolator(getIdleInterpolator());
            mOpenCloseAnimator.start();
        }
    }

    /** Registers a runnable run once the sheet closed. */
    public void addOnCloseListener(Runnable listener) {
        mOnCloseListeners.add(listener);
    }

    protected void handleClose(boolean animate, long defaultDuration) {
        // A close on a sheet that is not open returns here, so onCloseComplete is not run for it.
        if (!mIsOpen) {
            return;
        }
        if (!animate) {
            // Cancelling first keeps a running animation from writing the shift after it is set to
            // closed.
            mOpenCloseAnimator.cancel();
            setTranslationShift(TRANSLATION_SHIFT_CLOSED);
            onCloseComplete();
            return;
        }
        mOpenCloseAnimator.setValues(PropertyValuesHolder.ofFloat(TRANSLATION_SHIFT,
                TRANSLATION_SHIFT_CLOSED));
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so a later open or settle run of the same animator
                // does not call onCloseComplete.
                mOpenCloseAnimator.removeListener(this);
                onCloseComplete();
            }
        });
        // After a drag, the duration already on the animator and mScrollInterpolator are kept.
        // defaultDuration applies only when the detector is idle.
        if (mSwipeDetector.isIdleState()) {
            mOpenCloseAnimator.setDuration(defaultDuration).setInterpolator(getIdleInterpolator());
        } else {
            mOpenCloseAnimator.setInterpolator(mScrollInterpolator);
        }
        mOpenCloseAnimator.start();
    }

    protected void onCloseComplete() {
        // mIsOpen is cleared before the views are removed, so code run from the listeners already
        // sees the sheet as closed.
        mIsOpen = false;
        BaseDragLayer<?> container = getPopupContainer();
        if (container != null) {
            container.removeView(this);
            if (mColorScrim != null) {
                container.removeView(mColorScrim);
            }
        }
        // The copy is cleared before running, so a listener registered from inside another does
        // not run now and waits for the next close.
        ArrayList<Runnable> listeners = new ArrayList<>(mOnCloseListeners);
        mOnCloseListeners.clear();
        for (Runnable r : listeners) r.run();
    }

    /** Sets the navigation bar colors for the sheet. */
    protected void setupNavBarColor() {
    }

    /** Restores the navigation bar colors of the launcher. */
    protected void clearNavBarColor() {
    }
}
