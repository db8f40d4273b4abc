/*
 * Frame layout of a launcher UI context that decides, for each gesture, who handles the touches.
 * The topmost open floating view is asked first, then mControllers in array order, and the first
 * to intercept is kept in mActiveController and receives every later event. proxyTouchEvent gives
 * touches from outside the window the same route after the registered consumers, holding the
 * chosen controller until the gesture ends. The coordinate helpers walk the parent chain between a
 * descendant and this layer, applying each view's position, parent scroll and transform matrix.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.util.TouchController;

import java.util.ArrayList;

/**
 * A viewgroup that hosts the floating views of an ActivityContext and routes touches to a list
 * of touch controllers (the top floating view first).
 */
public abstract class BaseDragLayer<T extends Context & ActivityContext> extends InsettableFrameLayout {

    /**
     * Scratch arrays reused by the coordinate helpers, so calls to those helpers must not overlap.
     */
    protected final float[] mTmpXY = new float[2];
    protected final float[] mTmpRectPoints = new float[4];
    protected final Rect mHitRect = new Rect();

    protected final T mActivity;
    /**
     * Empty until a subclass fills it. The order is the priority, since findActiveController takes
     * the first controller that intercepts.
     */
    protected TouchController[] mControllers = new TouchController[0];
    /**
     * Reset at every intercept check and set to whichever controller took the gesture;
     * onTouchEvent forwards events to it.
     */
    protected TouchController mActiveController;
    /**
     * Kept apart from mActiveController so a proxied gesture keeps its controller from DOWN until
     * UP or CANCEL.
     */
    protected TouchController mProxyTouchController;
    /**
     * Notified once when a gesture ends, then dropped, so it must be set again for each gesture
     * that needs it.
     */
    protected TouchCompleteListener mTouchCompleteListener;
    protected boolean mAllowSysuiScrims = true;

    /** The layer's alpha, as the product of one value per channel (overlay, loader...). */
    private final com.android.launcher3.util.MultiValueAlpha mMultiValueAlpha;

    public BaseDragLayer(Context context, AttributeSet attrs, int alphaChannelCount) {
        super(context, attrs);
        mActivity = ActivityContext.lookupContext(context);
        // alphaChannelCount sets how many independent alpha values multiply into the layer's
        // alpha.
        mMultiValueAlpha = new com.android.launcher3.util.MultiValueAlpha(this, alphaChannelCount);
    }

    /** The alpha channel at the index; the layer's alpha is the product of all channels. */
    public com.android.launcher3.util.MultiValueAlpha.AlphaProperty getAlphaProperty(int index) {
        return mMultiValueAlpha.getProperty(index);
    }

    /** The activity (or window context) hosting this drag layer. */
    public T getActivity() {
        return mActivity;
    }

    /** Called once the activity built its touch controllers. */
    public void recreateControllers() {
    }

    public TouchController getActiveController() {
        return mActiveController;
    }

    public boolean canFindActiveController() {
        // A subclass returns false to stop both the floating views and the controllers from taking
        // gestures.
        return true;
    }

    /** The first controller of the given class, or null. */
    @SuppressWarnings("unchecked")
    public <C extends TouchController> C findTouchController(Class<C> clazz) {
        // Searches in array order, so if two controllers match the class, the higher-priority one
        // is returned.
        for (TouchController c : mControllers) {
            if (clazz.isInstance(c)) {
                return (C) c;
            }
        }
        return null;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        mTouchCompleteListener = listener;
    }

    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    /** Consumes touch events forwarded by the drag layer before the regular controllers. */
    public interface ProxyTouchEventConsumer {
        /** Returns whether the consumer took the proxied touch. */
        boolean onProxyTouchEvent(MotionEvent ev, boolean allowViewDispatch,
                boolean needRecentViewProxy, BaseDragLayer<?> eventInjectInterface);
    }

    private final ArrayList<ProxyTouchEventConsumer> mProxyTouchEventConsumers =
            new ArrayList<>();

    /** Adds a consumer that sees the proxied touches before the touch controllers. */
    public void addProxyTouchEventConsumer(ProxyTouchEventConsumer consumer) {
        // Uniqueness is judged by equals, so adding a consumer twice keeps one entry.
        if (!mProxyTouchEventConsumers.contains(consumer)) {
            mProxyTouchEventConsumers.add(consumer);
        }
    }

    public void removeProxyTouchEventConsumer(ProxyTouchEventConsumer consumer) {
        mProxyTouchEventConsumers.remove(consumer);
    }

    // ---------------------------------------------------------------- touch routing

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The listener fires at most once and is then cleared, whether the gesture's end arrives
        // here or in onTouchEvent.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mTouchCompleteListener != null) {
                mTouchCompleteListener.onTouchComplete();
            }
            mTouchCompleteListener = null;
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture ends any action mode that should cancel on touch, before any
            // controller sees the event.
            mActivity.finishAutoCancelActionMode();
        }
        return findActiveController(ev);
    }

    protected boolean findActiveController(MotionEvent ev) {
        // Cleared first, so a failed search leaves no controller from the previous gesture.
        mActiveController = null;
        if (!canFindActiveController()) {
            return false;
        }
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(mActivity);
        // The top floating view is asked before the layer's own controllers, so an open sheet
        // takes gestures first.
        if (topView != null && topView.onControllerInterceptTouchEvent(ev)) {
            mActiveController = topView;
            return true;
        }
        // The controllers read the "Slide down" setting on a gesture's down only
        int slideDownType = ev.getActionMasked() == MotionEvent.ACTION_DOWN
                ? LauncherSettingsUtils.getSlideDownType(getContext()) : -1;
        // The first match wins; later controllers are not asked once one intercepts.
        for (TouchController controller : mControllers) {
            if (controller.onControllerInterceptTouchEvent(ev, slideDownType)) {
                mActiveController = controller;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mTouchCompleteListener != null) {
                mTouchCompleteListener.onTouchComplete();
            }
            mTouchCompleteListener = null;
        }
        if (mActiveController != null) {
            // The chosen controller's answer is returned as is; for example, an
            // AbstractSlideInView always answers true.
            return mActiveController.onControllerTouchEvent(ev);
        }
        // In case no child view handled the touch event, we may not get onIntercept anymore
        return findActiveController(ev);
    }

    /**
     * A touch from outside the window (the recents input consumer) sent to this layer: a touch
     * controller that takes it keeps all of the gesture; else, when allowed, the views get it.
     */
    public boolean proxyTouchEvent(MotionEvent ev, boolean allowViewDispatch,
            boolean needRecentViewProxy, boolean injected) {
        // Events sent again after an interrupted animation take the same way as live ones.
        return proxyTouchEvent(ev, allowViewDispatch, needRecentViewProxy);
    }

    public boolean proxyTouchEvent(MotionEvent ev, boolean allowViewDispatch,
            boolean needRecentViewProxy) {
        // Iterates a copy so a consumer may add or remove consumers during the call. The first
        // consumer that returns true takes the event, and nothing below runs.
        for (ProxyTouchEventConsumer consumer : new ArrayList<>(mProxyTouchEventConsumers)) {
            if (consumer.onProxyTouchEvent(ev, allowViewDispatch, needRecentViewProxy, this)) {
                return true;
            }
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture forgets the controller of the previous one.
            mProxyTouchController = null;
        }
        boolean handled;
        // Once a controller has taken a proxied gesture, it receives every later event without
        // another intercept check.
        if (mProxyTouchController != null) {
            handled = mProxyTouchController.onControllerTouchEvent(ev);
        } else if (findActiveController(ev)) {
            mProxyTouchController = mActiveController;
            handled = true;
        } else {
            // Views get the event only when the caller allows it; otherwise the event counts as
            // unhandled.
            handled = allowViewDispatch && dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared at the end, so the next proxied gesture starts a fresh search.
            mProxyTouchController = null;
        }
        return handled;
    }

    /** Whether the event falls on the view. */
    public boolean isEventOverView(View view, MotionEvent ev) {
        getDescendantRectRelativeToSelf(view, mHitRect);
        // The casts truncate the event position to int. The event must be in this layer's
        // coordinates, as it is when the event was delivered to this layer.
        return mHitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    // ---------------------------------------------------------------- coordinates

    /** Bounds of a descendant, in the coordinates of this view. Returns the scale. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        return getDescendantRectRelativeToSelf(descendant, r, false);
    }

    /** As above; includeRootScroll also counts the scroll of this view. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r,
            boolean includeRootScroll) {
        // Two opposite corners of the descendant, in its own coordinates, are mapped together into
        // this layer.
        mTmpRectPoints[0] = 0;
        mTmpRectPoints[1] = 0;
        mTmpRectPoints[2] = descendant.getWidth();
        mTmpRectPoints[3] = descendant.getHeight();
        float s = getDescendantCoordRelativeToSelf(descendant, mTmpRectPoints, includeRootScroll);
        // Min and max keep the rect ordered when a mirroring scale swaps the corners. Example: an
        // untransformed 100 by 50 child at left 20 and top 30 gives (20, 30, 120, 80).
        r.left = Math.round(Math.min(mTmpRectPoints[0], mTmpRectPoints[2]));
        r.top = Math.round(Math.min(mTmpRectPoints[1], mTmpRectPoints[3]));
        r.right = Math.round(Math.max(mTmpRectPoints[0], mTmpRectPoints[2]));
        r.bottom = Math.round(Math.max(mTmpRectPoints[1], mTmpRectPoints[3]));
        return s;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        // Starting at (0, 0) maps the child's top left corner.
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /** As {@link #getLocationInDragLayer(View, int[])}, without rounding the location. */
    public float getLocationInDragLayer(View child, float[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /**
     * The view's location in this layer as if no view on the way were scaled, translated or
     * rotated (positions and scrolls only); the scale is then 1.
     */
    public float getLocationInDragLayerAsNormal(View child, int[] loc) {
        int x = 0;
        int y = 0;
        View v = child;
        // Sums only positions and parent scrolls. For example, a child at left 40 inside a parent
        // at left 100 that is scrolled by 10 gives x = 130.
        while (v != this && v != null) {
            x += v.getLeft();
            y += v.getTop();
            View parent = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (parent != null) {
                x -= parent.getScrollX();
                y -= parent.getScrollY();
            }
            v = parent;
        }
        loc[0] = x;
        loc[1] = y;
        return 1f;
    }

    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        coord[0] = Math.round(mTmpXY[0]);
        coord[1] = Math.round(mTmpXY[1]);
        return scale;
    }

    public float getDescendantCoordRelativeToSelf(View descendant, float[] coord) {
        return getDescendantCoordRelativeToSelf(descendant, coord, false);
    }

    /**
     * Maps points (pairs of x, y) of a descendant to this view; returns the product of the scales
     * on the way. includeRootScroll also counts the scroll of this view.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, float[] coord,
            boolean includeRootScroll) {
        float scale = 1.0f;
        View v = descendant;
        // If the descendant is not under this layer, the walk ends at the root, and the points end
        // in root coordinates.
        while (v != this && v != null) {
            // The matrix applies this view's scale, rotation and translation about its pivot,
            // before its position in the parent is added.
            v.getMatrix().mapPoints(coord);
            // Only scaleX enters the product, so a 0.5 child in a 2.0 parent gives 1.0.
            scale *= v.getScaleX();
            for (int i = 0; i < coord.length; i += 2) {
                // Adding the position in the parent and subtracting the parent's scroll converts
                // to the parent's coordinates. At the top, where the parent is not a View, no
                // scroll is subtracted.
                coord[i] += v.getLeft() - (v.getParent() instanceof View ? ((View) v.getParent()).getScrollX() : 0);
                coord[i + 1] += v.getTop() - (v.getParent() instanceof View ? ((View) v.getParent()).getScrollY() : 0);
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // The walk stops before this layer, so the layer's own scroll is subtracted only on
        // request.
        if (includeRootScroll) {
            for (int i = 0; i < coord.length; i += 2) {
                coord[i] -= getScrollX();
                coord[i + 1] -= getScrollY();
            }
        }
        return scale;
    }

    /** Maps a point of this view to the coordinates of a descendant. */
    public void mapCoordInSelfToDescendant(View descendant, float[] coord) {
        // Collects the chain from the descendant up to this layer, excluding the layer, so the
        // loop below can undo it from the top down.
        ArrayList<View> ancestors = new ArrayList<>();
        View v = descendant;
        while (v != this && v != null) {
            ancestors.add(v);
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        // Undoes the forward mapping in reverse order: first the parent scroll and position, then
        // the inverse of the view's matrix.
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            View ancestor = ancestors.get(i);
            View next = ancestor.getParent() instanceof View ? (View) ancestor.getParent() : null;
            coord[0] += (next != null ? next.getScrollX() : 0) - ancestor.getLeft();
            coord[1] += (next != null ? next.getScrollY() : 0) - ancestor.getTop();
            ancestor.getMatrix().invert(inverse);
            // Only coord[0] and coord[1] are mapped as one point; any further entries keep their
            // values.
            inverse.mapPoints(coord);
        }
    }

    public void mapCoordInSelfToDescendant(View descendant, int[] coord) {
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        mapCoordInSelfToDescendant(descendant, mTmpXY);
        coord[0] = Math.round(mTmpXY[0]);
        coord[1] = Math.round(mTmpXY[1]);
    }

    /** Bounds of a view (a descendant) in the coordinates of this view, by screen location. */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        // Window locations include the positions of all views on the way, so their difference is
        // v's offset inside this layer.
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        v.getLocationInWindow(loc);
        int vX = loc[0];
        int vY = loc[1];
        int left = vX - x;
        int top = vY - y;
        // The width and height are the measured size, not scaled by any transform.
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    // ---------------------------------------------------------------- layout

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other classes makes ViewGroup convert foreign params through
        // generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The frame layout places every child first; children with a custom position are then laid
        // out again at their own place.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (flp instanceof LayoutParams) {
                final LayoutParams lp = (LayoutParams) flp;
                if (lp.customPosition) {
                    // Uses lp.width and lp.height directly, so they must be pixel sizes rather
                    // than MATCH_PARENT or WRAP_CONTENT. x and y are in this layer's coordinates.
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    public static class LayoutParams extends InsettableFrameLayout.LayoutParams {
        /**
         * The child's top left corner in the layer, used only when customPosition is true.
         */
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }
}
