/*
 * Maps paged-view geometry for a device turned 90 degrees: the primary (scroll) axis is y and the
 * secondary (card swipe) axis is x. Every getter reads the y member where portrait reads x. The
 * setters reorder their arguments so that a primary value lands in the y slot of an Int2DAction or
 * Float2DAction. Screen distances are measured along screen x, since the view's top and bottom
 * face the screen's right and left.
 */
package com.android.launcher3.touch;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.android.quickstep.touch.OplusBaseLandscapePagedViewHandler;

/**
 * The orientation handler of a device turned left (landscape): pages scroll along y, cards
 * swipe along x.
 */
public class LandscapePagedViewHandler extends OplusBaseLandscapePagedViewHandler {

    /**
     * Wraps translationX so it can be animated; it is the secondary translate property here
     * because x is the secondary axis.
     */
    private static final FloatProperty<View> VIEW_TRANSLATE_X = new FloatProperty<View>("translateX") {
        @Override
        public void setValue(View view, float v) {
            view.setTranslationX(v);
        }

        @Override
        public Float get(View view) {
            return view.getTranslationX();
        }
    };

    private static final FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("translateY") {
        @Override
        public void setValue(View view, float v) {
            view.setTranslationY(v);
        }

        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }
    };

    @Override
    public <T> void setPrimary(T target, Int2DAction<T> action, int param) {
        // The primary value goes into y and x stays 0, e.g. setPrimary(view, VIEW_SCROLL_BY, 50)
        // scrolls by (0, 50).
        action.call(target, 0, param);
    }

    @Override
    public <T> void setPrimary(T target, Float2DAction<T> action, float param) {
        action.call(target, 0, param);
    }

    @Override
    public <T> void setSecondary(T target, Float2DAction<T> action, float param) {
        // The secondary value goes into x, e.g. param 30 calls action(target, 30, 0).
        action.call(target, param, 0);
    }

    @Override
    public <T> void set(T target, Int2DAction<T> action, int primaryParam, int secondaryParam) {
        // The arguments are swapped: x gets secondaryParam and y gets primaryParam, so set(view,
        // VIEW_SCROLL_TO, 200, 10) scrolls to (10, 200).
        action.call(target, secondaryParam, primaryParam);
    }

    @Override
    public float getPrimaryDirection(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public float getPrimaryDirectionRaw(MotionEvent event, int pointerIndex) {
        return event.getRawY(pointerIndex);
    }

    @Override
    public float getSecondaryDirection(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getYVelocity(pointerId);
    }

    @Override
    public float getSecondaryVelocity(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getXVelocity(pointerId);
    }

    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredHeight();
    }

    @Override
    public int getPrimarySize(View view) {
        return view.getHeight();
    }

    @Override
    public float getPrimarySize(RectF rect) {
        return rect.height();
    }

    @Override
    public int getSecondaryDimension(View view) {
        return view.getWidth();
    }

    @Override
    public FloatProperty<View> getPrimaryViewTranslate() {
        return VIEW_TRANSLATE_Y;
    }

    @Override
    public FloatProperty<View> getSecondaryViewTranslate() {
        return VIEW_TRANSLATE_X;
    }

    @Override
    public float getPrimaryScale(View view) {
        return view.getScaleY();
    }

    @Override
    public int getChildStart(View view) {
        return view.getTop();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        // Start of the scroll range along y: the top inset plus the top padding.
        return insets.top + view.getPaddingTop();
    }

    @Override
    public int getScrollOffsetEnd(View view, Rect insets) {
        // End of the range along y, e.g. height 2000, padding 40 and inset 60 give 1900.
        return view.getHeight() - view.getPaddingBottom() - insets.bottom;
    }

    @Override
    public int getSecondaryTranslationDirectionFactor() {
        // 1 here against -1 in portrait, so callers that multiply by it keep the sign of secondary
        // translations.
        return 1;
    }

    @Override
    public int getRotation() {
        return Surface.ROTATION_90;
    }

    @Override
    public float getDegreesRotated() {
        return 90;
    }

    @Override
    public boolean isGoingUp(float displacement, boolean isRtl) {
        // With RTL a negative displacement counts as up; otherwise a positive one does.
        return isRtl ? displacement < 0 : displacement > 0;
    }

    @Override
    public boolean getRecentsRtlSetting(Resources resources) {
        // Always false, whatever the locale's direction.
        return false;
    }

    @Override
    public int getPrimaryValue(int x, int y) {
        return y;
    }

    @Override
    public int getSecondaryValue(int x, int y) {
        return x;
    }

    @Override
    public float getPrimaryValue(float x, float y) {
        return y;
    }

    @Override
    public float getSecondaryValue(float x, float y) {
        return x;
    }

    @Override
    public SingleAxisSwipeDetector.Direction getUpDownSwipeDirection() {
        // Task cards swipe along screen x in this orientation, hence HORIZONTAL for the up/down
        // swipe.
        return SingleAxisSwipeDetector.HORIZONTAL;
    }

    @Override
    public int getViewTopToScreenBottom(View view) {
        // Turned left, the top of the view faces the right of the screen.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // location[0] is the view's left edge on screen; adding the width gives its right edge,
        // e.g. left 300 and width 500 give 800.
        return location[0] + view.getWidth();
    }

    @Override
    public int getViewBottomToScreenBottom(View view) {
        // Turned left, the bottom of the view faces the left of the screen.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    @Override
    public int getViewBottomToScreenTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The display width minus the left edge, e.g. 1080 - 300 = 780.
        return view.getResources().getDisplayMetrics().widthPixels - location[0];
    }

    @Override
    public float getPullDownAdjustDisplacement(float displacement, boolean isRtl) {
        // Only a negative displacement counts as pulling, and it is negated: -40 gives 40, while
        // +40 gives 0.
        return Math.max(0f, -displacement);
    }

    @Override
    public float getDragVelocity(float displacement, float durationSec, boolean isRtl) {
        // A duration of zero or less returns 0 instead of dividing, e.g. 120 over 0.2 s gives 600
        // per second.
        return durationSec <= 0 ? 0 : displacement / durationSec;
    }

    @Override
    public void setMaxScroll(AccessibilityEvent event, int maxScroll) {
        // The accessibility max scroll goes on y, since pages scroll along y here.
        event.setMaxScrollY(maxScroll);
    }
}
