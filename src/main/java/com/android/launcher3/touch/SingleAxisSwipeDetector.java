/*
 * Turns touch displacement into drag callbacks along one axis. A Direction chooses which PointF
 * component is the axis and which sign counts as positive. This class overrides the superclass
 * hooks that decide when a drag starts and that report its start, moves and end, and it passes
 * only the axis component to the Listener. mScrollDirections starts at 0, so no displacement
 * passes shouldScrollStart until setDetectableScrollConditions sets some flags.
 */
package com.android.launcher3.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.Utilities;

/**
 * One dimensional scroll/drag/swipe gesture detector (either HORIZONTAL or VERTICAL).
 */
public class SingleAxisSwipeDetector extends OplusBaseSwipeDetector {

    /**
     * Bit flags that can be combined; DIRECTION_BOTH is 3 and accepts either sign.
     */
    public static final int DIRECTION_POSITIVE = 1 << 0;
    public static final int DIRECTION_NEGATIVE = 1 << 1;
    public static final int DIRECTION_BOTH = DIRECTION_NEGATIVE | DIRECTION_POSITIVE;
    // Scrolls towards the browser page (Oplus)
    public static final int DIRECTION_BROWSER = 1 << 2;

    // The x displacement above which a quick switch swipe counts the x axis.
    protected static final float X_DISPLACEMENT = 10f;

    /**
     * Vertical axis: a move up the screen (negative y) is positive and a move down is negative.
     */
    public static final Direction VERTICAL = new Direction() {

        @Override
        boolean isPositive(float displacement) {
            // Up
            return displacement < 0;
        }

        @Override
        boolean isNegative(float displacement) {
            // Down
            return displacement > 0;
        }

        @Override
        public float extractDirection(PointF direction) {
            return direction.y;
        }

        @Override
        public float extractOrthogonalDirection(PointF direction) {
            return direction.x;
        }

        @Override
        public String toString() {
            return "VERTICAL";
        }
    };

    /**
     * Horizontal axis: a move right is positive and a move left is negative.
     */
    public static final Direction HORIZONTAL = new Direction() {

        @Override
        boolean isPositive(float displacement) {
            // Right
            return displacement > 0;
        }

        @Override
        boolean isNegative(float displacement) {
            // Left
            return displacement < 0;
        }

        @Override
        public float extractDirection(PointF direction) {
            return direction.x;
        }

        @Override
        public float extractOrthogonalDirection(PointF direction) {
            return direction.y;
        }

        @Override
        public String toString() {
            return "HORIZONTAL";
        }
    };

    protected final Direction mDir;
    protected final Listener mListener;
    /**
     * A bit set of the DIRECTION_ flags; at 0 every canScroll check fails.
     */
    public int mScrollDirections;

    public SingleAxisSwipeDetector(Context context, Listener l, Direction dir) {
        this(context, ViewConfiguration.get(context), l, dir,
                Utilities.isRtl(context.getResources()));
    }

    protected SingleAxisSwipeDetector(Context context, ViewConfiguration config, Listener l,
            Direction dir, boolean isRtl) {
        super(context, config, isRtl);
        mListener = l;
        mDir = dir;
    }

    /**
     * ignoreSlop is stored in the superclass field mIgnoreSlopWhenSettling.
     */
    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean ignoreSlop) {
        mScrollDirections = scrollDirectionFlags;
        mIgnoreSlopWhenSettling = ignoreSlop;
    }

    public void setTouchSlopMultiplier(float touchSlopMultiplier) {
        mTouchSlopMultiplier = touchSlopMultiplier;
    }

    /** Whether the first move of the touch went the positive way of the axis. */
    public boolean wasInitialTouchPositive() {
        // Reads mSubtractDisplacement along this axis, e.g. on VERTICAL a y of -12 gives true.
        return mDir.isPositive(mDir.extractDirection(mSubtractDisplacement));
    }

    /** Whether the x displacement counts when deciding to start (see subclasses). */
    protected boolean compareXDisplacement() {
        // A subclass returning false skips the slop and angle test, leaving only the direction
        // flags to decide.
        return true;
    }

    protected boolean canScrollNegative(float displacement) {
        return (mScrollDirections & DIRECTION_NEGATIVE) > 0 && mDir.isNegative(displacement);
    }

    protected boolean canScrollPositive(float displacement) {
        return (mScrollDirections & DIRECTION_POSITIVE) > 0 && mDir.isPositive(displacement);
    }

    protected boolean canScrollBrowser(float displacement) {
        // BROWSER uses the same negative-sign test, so with only that flag set a move in the
        // negative direction still starts the scroll.
        return (mScrollDirections & DIRECTION_BROWSER) > 0 && mDir.isNegative(displacement);
    }

    @Override
    protected boolean shouldScrollStart(PointF displacement) {
        // Reject cases where the angle or slop condition is not met.
        float minDisplacement = Math.max(mTouchSlop * mTouchSlopMultiplier,
                Math.abs(mDir.extractOrthogonalDirection(displacement)));
        // minDisplacement is the larger of the scaled slop and the orthogonal move, so the axis
        // move must exceed both, e.g. slop 8, multiplier 1, orthogonal 12 and axis 10 is rejected.
        if (compareXDisplacement()
                && Math.abs(mDir.extractDirection(displacement)) < minDisplacement) {
            return false;
        }

        // Check if the client is interested in scroll in current direction.
        float displacementComponent = mDir.extractDirection(displacement);
        // With only DIRECTION_POSITIVE set on VERTICAL, a displacement of -20 passes and +20
        // fails.
        return canScrollNegative(displacementComponent)
                || canScrollPositive(displacementComponent)
                || canScrollBrowser(displacementComponent);
    }

    @Override
    protected void reportDragStartInternal(boolean recatch) {
        float startDisplacement = mDir.extractDirection(mSubtractDisplacement);
        // The listener's first argument is true for an original start and false for a recatch,
        // hence the negation.
        mListener.onDragStart(!recatch, startDisplacement);
    }

    @Override
    protected void reportDraggingInternal(PointF displacement, MotionEvent event) {
        // The orthogonal component is passed too; listeners that don't need it fall back through
        // the default onDrag overloads.
        mListener.onDrag(mDir.extractDirection(displacement),
                mDir.extractOrthogonalDirection(displacement), event);
    }

    @Override
    protected void reportDragEndInternal(PointF velocity) {
        float velocityComponent = mDir.extractDirection(velocity);
        // Only the axis component of the velocity is reported.
        mListener.onDragEnd(velocityComponent);
    }

    /** Listener to receive updates on the swipe. */
    public interface Listener {
        /**
         * TODO(b/150256055) consolidate all the different onDrag() methods into one
         * @param start whether this was the original drag start, as opposed to a recatch.
         * @param startDisplacement the initial touch displacement for the primary direction as
         *        given by by {@link Direction#extractDirection(PointF)}
         */
        void onDragStart(boolean start, float startDisplacement);

        boolean onDrag(float displacement);

        /**
         * The defaults chain down to onDrag(float), so an implementer only has to override that
         * one.
         */
        default boolean onDrag(float displacement, MotionEvent event) {
            return onDrag(displacement);
        }

        default boolean onDrag(float displacement, float orthogonalDisplacement, MotionEvent ev) {
            return onDrag(displacement, ev);
        }

        void onDragEnd(float velocity);
    }

    /** The axis of the swipe. */
    public abstract static class Direction {

        /**
         * These two are package-private abstract methods, so a Direction can only be implemented
         * inside this package.
         */
        abstract boolean isPositive(float displacement);

        abstract boolean isNegative(float displacement);

        /** Returns the part of the given {@link PointF} that is relevant to this direction. */
        public abstract float extractDirection(PointF point);

        public abstract float extractOrthogonalDirection(PointF point);
    }
}
