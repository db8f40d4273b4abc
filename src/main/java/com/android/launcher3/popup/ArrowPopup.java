/*
 * Base for a floating popup shown in the activity's drag layer next to a source view.
 * reorderAndShow drives opening: setupForDisplay attaches the view hidden and places it,
 * onInflationComplete gets the above-or-below result, the arrow is shown, and an alpha animation
 * fades the popup in. Closing goes through handleClose, either animating the alpha to zero or
 * removing at once; both end in closeComplete, which detaches the view and runs the queued end
 * runnables. mOpenCloseAnimator is shared by both directions, so at most one open or close
 * animation runs at a time.
 */
package com.android.launcher3.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for shortcuts to deep links and notifications, with an arrow pointing to its
 * source. It is placed above or below the source and animates open and closed.
 */
public abstract class ArrowPopup<T extends Context & ActivityContext> extends AbstractFloatingView {

    protected static final int OPEN_DURATION = 250;
    protected static final int CLOSE_DURATION = 150;

    /** Whether the popup turns into the container edit panel (instead of just closing). */
    protected boolean mChangeToContainerEdit;

    protected final T mActivityContext;
    protected final LayoutInflater mInflater;
    protected final Rect mTempRect = new Rect();
    protected final boolean mIsRtl;

    protected boolean mIsLeftAligned;
    protected boolean mIsAboveIcon;
    protected boolean mIsCenterAligned;
    /** How the popup sits by its target: 0 above or below it, a vertical gravity beside it. */
    protected int mGravity;
    protected View mArrow;
    protected AnimatorSet mOpenCloseAnimator;
    protected boolean mDeferContainerRemoval;
    protected boolean mFastClose;
    protected long mFastDuration;
    protected final List<Runnable> mEndRunnable = new ArrayList<>();

    /** The layer the popup is shown in: the activity's drag layer. */
    protected BaseDragLayer getPopupContainer() {
        return mActivityContext.getDragLayer();
    }

    public ArrowPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
        mInflater = LayoutInflater.from(context);
        mIsRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /** Inflates the layout into the container (at the end). */
    @SuppressWarnings("unchecked")
    /**
     * Adds to the animator set a fade of each child of the group through the alpha values, after
     * the delay and over the duration; the children start transparent.
     */
    protected void fadeInChildViews(ViewGroup group, float[] alphaValues, long startDelay,
            long duration, AnimatorSet out) {
        // Children go from last to first and hidden ones are skipped; each visible child is made
        // transparent right away so it stays unseen through its start delay, and every fade is
        // added to play together in the given set.
        for (int i = group.getChildCount() - 1; i >= 0; --i) {
            View view = group.getChildAt(i);
            if (view.getVisibility() != VISIBLE) continue;
            view.setAlpha(0f);
            ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, alphaValues);
            fade.setStartDelay(startDelay);
            fade.setDuration(duration);
            out.play(fade);
        }
    }

    public void setChangeToContainerEdit(boolean changeToContainerEdit) {
        mChangeToContainerEdit = changeToContainerEdit;
    }

    public boolean isChangeToContainerEdit() {
        return mChangeToContainerEdit;
    }

    /**
     * Inflates against the container for its layout params but attaches separately, at the end;
     * the cast to R is unchecked, so the caller's type must match the layout's root view.
     */
    public <R extends View> R inflateAndAdd(int resId, ViewGroup container) {
        View view = mInflater.inflate(resId, container, false);
        container.addView(view);
        return (R) view;
    }

    @SuppressWarnings("unchecked")
    public <R extends View> R inflateAndAdd(int resId, ViewGroup container, int index) {
        View view = mInflater.inflate(resId, container, false);
        // An index below zero or past the child count appends instead: with 3 children, index 3 or
        // 5 adds at the end, while index 1 inserts second.
        if (index < 0 || index > container.getChildCount()) {
            container.addView(view);
        } else {
            container.addView(view, index);
        }
        return (R) view;
    }

    /** Called once the children are inflated, before the popup is laid out. */
    protected void onInflationComplete(boolean isReversed) {
    }

    /** The location of the source, in drag layer coordinates. */
    protected abstract void getTargetObjectLocation(Rect outPos);

    public CharSequence getTitleForAccessibility() {
        return getContext().getString(android.R.string.untitled);
    }

    /** Makes the popup close fast (or normally) with the duration. */
    public void setFastClose(boolean fastClose, long duration) {
        mFastClose = fastClose;
        mFastDuration = duration;
    }

    public void setFastClose(boolean fastClose, int duration) {
        setFastClose(fastClose, (long) duration);
    }

    /** Runs the runnable when the popup finished closing. */
    public void setEndRunnable(Runnable r) {
        // Runnables pile up until closeComplete runs each of them once; null is ignored.
        if (r != null) {
            mEndRunnable.add(r);
        }
    }

    /** Shows the popup (after its children were added) and places it near the source. */
    public void reorderAndShow(int viewsToFlip) {
        // Placement must come before onInflationComplete, which receives mIsAboveIcon as
        // orientAboutObject set it.
        setupForDisplay();
        onInflationComplete(mIsAboveIcon);
        addArrow();
        animateOpen();
    }

    protected void setupForDisplay() {
        // Kept invisible until animateOpen so the popup is not seen before it is placed; mIsOpen
        // is set here because animateClose does nothing on a popup that is not open.
        setVisibility(View.INVISIBLE);
        mIsOpen = true;
        BaseDragLayer<?> dragLayer = mActivityContext.getDragLayer();
        // Attached only when it has no parent, so showing an already attached popup does not add
        // it twice.
        if (dragLayer != null && getParent() == null) {
            dragLayer.addView(this);
        }
        orientAboutObject();
    }

    protected void addArrow() {
        if (mArrow != null) {
            mArrow.setVisibility(VISIBLE);
        }
    }

    /** Places the popup above (or below) the source, aligned to its side. */
    protected void orientAboutObject() {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        getTargetObjectLocation(mTempRect);
        BaseDragLayer<?> dragLayer = mActivityContext.getDragLayer();
        int parentWidth = dragLayer == null ? width : dragLayer.getWidth();
        int x = mTempRect.left;
        // Worked case: a source with left 900, right 1000, top 300 and bottom 400, a 300 by 250
        // popup and a 1080 wide layer; 900 + 300 exceeds 1080, so the popup's right edge meets the
        // source's right at x 700, and 300 - 250 = 50 is above zero, so it sits above at y 50.
        mIsLeftAligned = x + width <= parentWidth;
        if (!mIsLeftAligned) {
            x = mTempRect.right - width;
        }
        int y = mTempRect.top - height;
        // The test is strict: a popup whose top would land exactly at y 0 goes below the source
        // instead, at its bottom edge.
        mIsAboveIcon = y > 0;
        if (!mIsAboveIcon) {
            y = mTempRect.bottom;
        }
        setX(Math.max(0, x));
        setY(y);
    }

    protected void animateOpen() {
        setVisibility(View.VISIBLE);
        mOpenCloseAnimator = new AnimatorSet();
        // The base fade runs 250 ms; subclasses add their own animators to the same set through
        // onCreateOpenAnimation before it starts.
        mOpenCloseAnimator.play(ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f));
        mOpenCloseAnimator.setDuration(OPEN_DURATION);
        onCreateOpenAnimation(mOpenCloseAnimator);
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field tells a later close that no open animation is running;
                // openAnimationEnd also runs when the animation is canceled, because AnimatorSet
                // calls onAnimationEnd after a cancel.
                mOpenCloseAnimator = null;
                openAnimationEnd();
            }
        });
        mOpenCloseAnimator.start();
    }

    /** Adds more animators to the open animation. */
    protected void onCreateOpenAnimation(AnimatorSet anim) {
    }

    protected void openAnimationEnd() {
    }

    /** An animator set of the children for opening or closing. */
    public AnimatorSet getOpenCloseAnimator(boolean isOpening, int staggerIndex, int staggerCount,
            int duration, int originalWidth, int originalHeight, Interpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        // Fades the popup itself between 0 and 1 in the direction asked, using the interpolator
        // when one is given.
        set.play(ObjectAnimator.ofFloat(this, ALPHA, isOpening ? 0f : 1f, isOpening ? 1f : 0f));
        set.setDuration(duration);
        if (interpolator != null) set.setInterpolator(interpolator);
        return set;
    }

    @Override
    protected void handleClose(boolean animate) {
        if (animate) {
            animateClose();
        } else {
            closeComplete();
        }
    }

    protected void animateClose() {
        // A second close, or a close on a popup that never opened, does nothing.
        if (!mIsOpen) {
            return;
        }
        if (mOpenCloseAnimator != null) {
            // The open animation is canceled before the field is replaced; its end listener sets
            // the field to null, which would wipe the new close animator if the order were
            // reversed.
            mOpenCloseAnimator.cancel();
        }
        mIsOpen = false;
        closeBegin();
        mOpenCloseAnimator = new AnimatorSet();
        // Fades from the current alpha, so a close during opening continues from where the fade
        // stopped; the duration is mFastDuration when fast close is set, otherwise 150 ms.
        mOpenCloseAnimator.play(ObjectAnimator.ofFloat(this, ALPHA, getAlpha(), 0f));
        mOpenCloseAnimator.setDuration(mFastClose ? mFastDuration : CLOSE_DURATION);
        onCreateCloseAnimation(mOpenCloseAnimator);
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mOpenCloseAnimator = null;
                // With deferred removal the popup is only hidden and stays attached until
                // closeComplete runs later, which also clears the flag.
                if (mDeferContainerRemoval) {
                    setVisibility(INVISIBLE);
                } else {
                    closeComplete();
                }
            }
        });
        mOpenCloseAnimator.start();
    }

    /** The close animation is starting. */
    protected void closeBegin() {
    }

    /** Adds more animators to the close animation. */
    protected void onCreateCloseAnimation(AnimatorSet anim) {
    }

    /** Closing is complete: removes the popup. */
    protected void closeComplete() {
        // Canceling a running animation fires its end listener: an open one calls
        // openAnimationEnd, and a close one may enter closeComplete once more before this call
        // goes on.
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
            mOpenCloseAnimator = null;
        }
        mIsOpen = false;
        mDeferContainerRemoval = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The runnables are copied and the list cleared before any runs, so each runs once even if
        // closeComplete is reached again, and runnables added while they run wait for the next
        // close.
        ArrayList<Runnable> endRunnables = new ArrayList<>(mEndRunnable);
        mEndRunnable.clear();
        for (Runnable r : endRunnables) r.run();
    }

    /** Hook of the touch interception of the popup. */
    public boolean injectOnControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (injectOnControllerInterceptTouchEvent(ev)) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BaseDragLayer<?> dl = mActivityContext.getDragLayer();
            // A touch going down outside the popup closes it with animation and is consumed, so
            // the view under it receives nothing.
            if (dl != null && !dl.isEventOverView(this, ev)) {
                close(true);
                return true;
            }
        }
        return false;
    }
}
