/*
 * Lets paged views and recents code work in primary and secondary terms instead of x and y.
 * Callers pick one of the three shared handlers for the current rotation and route every scroll,
 * translation, measurement and touch read through it, so the same code runs in any orientation.
 * The action constants wrap two-argument calls, so setPrimary, setSecondary and set decide which
 * slot each value fills. Default methods build on the abstract rotation and value mappings, so an
 * implementation only has to supply the per-axis choices.
 */
package com.android.launcher3.touch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.android.quickstep.touch.OplusBasePagedOrientationHandler;
import com.android.quickstep.views.TaskView;
import com.oplus.quickstep.views.StackPagedViewEx;

/**
 * Maps the primary (scroll) and secondary axes of a paged view to x and y for an orientation
 * of the device: portrait, landscape or seascape.
 */
public interface PagedOrientationHandler extends OplusBasePagedOrientationHandler {

    /**
     * Created once, when the interface is initialised, and shared by all callers.
     */
    PagedOrientationHandler PORTRAIT = new PortraitPagedViewHandler();
    PagedOrientationHandler LANDSCAPE = new LandscapePagedViewHandler();
    PagedOrientationHandler SEASCAPE = new SeascapePagedViewHandler();

    /**
     * Adapts a call that takes an x and a y, so the handler decides which slot each axis fills.
     */
    interface Int2DAction<T> {
        void call(T target, int x, int y);
    }

    interface Float2DAction<T> {
        void call(T target, float x, float y);
    }

    Int2DAction<View> VIEW_SCROLL_BY = View::scrollBy;
    Int2DAction<View> VIEW_SCROLL_TO = View::scrollTo;
    Float2DAction<Canvas> CANVAS_TRANSLATE = Canvas::translate;
    Float2DAction<Matrix> MATRIX_POST_TRANSLATE = Matrix::postTranslate;
    Float2DAction<StackPagedViewEx> STACK_CONTAINER_TRANS_TO = StackPagedViewEx::transTo;
    Float2DAction<StackPagedViewEx> STACK_CONTAINER_TRANS_BY = StackPagedViewEx::transBy;
    /**
     * Sets both layout offsets in one call, so a handler can fill one axis and pass 0 for the
     * other.
     */
    Float2DAction<TaskView> SET_TASK_LAYOUT_OFFSET = (taskView, x, y) -> {
        taskView.setLayoutOffsetX(x);
        taskView.setLayoutOffsetY(y);
    };

    <T> void setPrimary(T target, Int2DAction<T> action, int param);

    <T> void setPrimary(T target, Float2DAction<T> action, float param);

    <T> void setSecondary(T target, Float2DAction<T> action, float param);

    <T> void set(T target, Int2DAction<T> action, int primaryParam, int secondaryParam);

    float getPrimaryDirection(MotionEvent event, int pointerIndex);

    float getPrimaryDirectionRaw(MotionEvent event, int pointerIndex);

    float getSecondaryDirection(MotionEvent event, int pointerIndex);

    float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerId);

    float getSecondaryVelocity(VelocityTracker velocityTracker, int pointerId);

    int getMeasuredSize(View view);

    int getPrimarySize(View view);

    float getPrimarySize(RectF rect);

    int getSecondaryDimension(View view);

    FloatProperty<View> getPrimaryViewTranslate();

    FloatProperty<View> getSecondaryViewTranslate();

    int getPrimaryScroll(View view);

    float getPrimaryScale(View view);

    int getChildStart(View view);

    int getScrollOffsetStart(View view, Rect insets);

    int getScrollOffsetEnd(View view, Rect insets);

    int getSecondaryTranslationDirectionFactor();

    /** The direction of the task translation: {@link #getSecondaryTranslationDirectionFactor}. */
    default int getTranslationOrientation() {
        // Only forwards to the direction factor: -1 for the portrait handler, 1 for the landscape
        // one.
        return getSecondaryTranslationDirectionFactor();
    }

    int getRotation();

    /**
     * Turns [velocity], measured on the screen, into the axes of the home screen the floating
     * icon flies on (the two differ by this handler's rotation).
     */
    default void adjustFloatingIconStartVelocity(android.graphics.PointF velocity) {
        // Both components are copied first, because velocity.set overwrites x before y would be
        // read.
        float x = velocity.x;
        float y = velocity.y;
        switch (getRotation()) {
            case android.view.Surface.ROTATION_90:
                // At 90 degrees (x, y) becomes (-y, x), e.g. (10, 20) becomes (-20, 10).
                velocity.set(-y, x);
                break;
            case android.view.Surface.ROTATION_270:
                // At 270 degrees (x, y) becomes (y, -x), e.g. (10, 20) becomes (20, -10).
                velocity.set(y, -x);
                break;
            // ROTATION_0 and any other value leave the velocity unchanged.
            default:
                break;
        }
    }

    float getDegreesRotated();

    /** Degrees the task icons in recents are turned by so they stand upright for [activity]. */
    default float getRecentsRotationAdjustment(android.content.Context activity) {
        // Ignores activity and returns the same degrees as getDegreesRotated.
        return getDegreesRotated();
    }

    boolean isGoingUp(float displacement, boolean isRtl);

    /** 1 when up is the positive direction of the secondary axis, -1 otherwise. */
    int getUpDirection(boolean isRtl);

    boolean getRecentsRtlSetting(Resources resources);

    int getPrimaryValue(int x, int y);

    int getSecondaryValue(int x, int y);

    float getPrimaryValue(float x, float y);

    /** The primary one of two long values (durations and the like). */
    default long getPrimaryValue(long x, long y) {
        // Probes the int mapping with (1, 0): a handler whose primary axis is x returns 1 and
        // picks x, while one whose primary is y returns 0 and picks y.
        return getPrimaryValue(1, 0) == 1 ? x : y;
    }

    float getSecondaryValue(float x, float y);

    /** The swipe direction that dismisses or launches a task card. */
    SingleAxisSwipeDetector.Direction getUpDownSwipeDirection();

    /** The distance from the top of the view to the bottom of the screen. */
    int getViewTopToScreenBottom(View view);

    /** The distance from the bottom of the view to the bottom of the screen. */
    int getViewBottomToScreenBottom(View view);

    /** The distance from the bottom of the view to the top of the screen. */
    int getViewBottomToScreenTop(View view);

    /** The displacement of a pull down along the secondary axis, only the pulling part. */
    float getPullDownAdjustDisplacement(float displacement, boolean isRtl);

    /** The velocity of a drag that moved {@code displacement} in {@code durationSec}. */
    float getDragVelocity(float displacement, float durationSec, boolean isRtl);

    void setMaxScroll(AccessibilityEvent event, int maxScroll);
}
