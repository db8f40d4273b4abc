/*
 * Hosts the launcher's drag views and plays the animation that carries a dropped DragView to its
 * resting place. setup must run first, because it supplies the DragController that isDragging
 * reads and that clearAnimatedView hands the finished view to. Every drop animation ends up in
 * animateView(DragView, ValueAnimator, ...), which keeps at most one running animation in
 * mDropAnim and its view in mDropView, cancelling the old one before storing the new one. Several
 * methods are empty hooks that do nothing here and are called at fixed points of these paths.
 */
package com.android.launcher3.dragndrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.graphics.Scrim;
import com.android.launcher3.views.BaseDragLayer;

import java.util.ArrayList;

/**
 * The launcher's drag layer: parent of the workspace, floating views and drag views. It animates
 * a dropped drag view into its final position.
 */
public class DragLayer extends BaseDragLayer<Launcher> {

    /**
     * Indices of the alpha channels; both are below ALPHA_CHANNEL_COUNT, which the constructor
     * passes to the base class.
     */
    public static final int ALPHA_INDEX_OVERLAY = 0;
    public static final int ALPHA_INDEX_LOADER = 1;
    public static final int ALPHA_CHANNEL_COUNT = 2;

    /**
     * Only ANIMATION_END_DISAPPEAR makes the end listener call clearAnimatedView; any other value,
     * such as ANIMATION_END_REMAIN_VISIBLE, leaves the drag view in place after the animation.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    /**
     * Set by setup. clearAnimatedView uses it whenever a drop view exists, so setup must come
     * before any drop animation.
     */
    protected DragController mDragController;
    protected Workspace<?> mWorkspace;

    // Variables relating to animation of views after drop
    public ValueAnimator mDropAnim = null;
    /**
     * The view of the current drop animation, kept until clearAnimatedView passes it to the
     * controller.
     */
    protected DragView mDropView = null;
    protected View mAnchorView = null;

    /** Records of the listener views added over the launcher while an app opens. */
    public final ArrayList<String> mListenerViewRecorders = new ArrayList<>();

    /**
     * Created once in the constructor for this layer and handed out by getWorkspaceDragScrim.
     */
    private final Scrim mWorkspaceDragScrim;
    private boolean mForceHideItemResizeFrame;
    protected boolean mIsStackCreateAnim;
    private final com.android.launcher3.shortcuts.animations.ShortcutSmoothAnimationManager
            mShortcutSmoothAnimationManager =
            new com.android.launcher3.shortcuts.animations.ShortcutSmoothAnimationManager();

    /** The smooth move animations of shortcuts running in this layer. */
    public com.android.launcher3.shortcuts.animations.ShortcutSmoothAnimationManager
            getShortcutSmoothAnimationManager() {
        return mShortcutSmoothAnimationManager;
    }

    public DragLayer(Context context, AttributeSet attrs) {
        // Passing ALPHA_CHANNEL_COUNT sizes the base class's alpha channels to fit the two indices
        // above. Turning off motion event splitting keeps all pointers of a gesture on one child.
        // Turning on child drawing order makes the framework ask getChildDrawingOrder, which
        // defers to onGetChildDrawingOrder.
        super(context, attrs, ALPHA_CHANNEL_COUNT);
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
        mWorkspaceDragScrim = new Scrim(this);
    }

    public void setup(DragController dragController, Workspace<?> workspace) {
        mDragController = dragController;
        mWorkspace = workspace;
        recreateControllers();
    }

    /**
     * The view's rect in this layer once the workspace has scrolled by deltaX more (the shift
     * scaled as the view is); returns the scale.
     */
    public float getDescendantRectRelativeToSelfClassify(View descendant, Rect r, int deltaX) {
        // Example: a scale of 0.5 and a deltaX of 100 move the rect 50 pixels left, and a negative
        // deltaX moves it right; Math.round keeps the offset whole.
        float scale = getDescendantRectRelativeToSelf(descendant, r);
        r.offset(-Math.round(deltaX * scale), 0);
        return scale;
    }

    /** The child's location in this layer once the workspace has scrolled by deltaX more. */
    public float getLocationInDragLayerClassify(View child, int[] loc, int deltaX) {
        float scale = getLocationInDragLayer(child, loc);
        // Same shift as getDescendantRectRelativeToSelfClassify, applied to loc[0] only; loc[1] is
        // left as it is.
        loc[0] -= Math.round(deltaX * scale);
        return scale;
    }

    public Scrim getWorkspaceDragScrim() {
        return mWorkspaceDragScrim;
    }

    public boolean isForceHideItemResizeFrame() {
        return mForceHideItemResizeFrame;
    }

    public void setForceHideItemResizeFrame(boolean forceHide) {
        mForceHideItemResizeFrame = forceHide;
    }

    public boolean isStackCreateAnim() {
        return mIsStackCreateAnim;
    }

    public boolean isDragging() {
        // False before setup, as well as whenever no drag is running.
        return mDragController != null && mDragController.isDragging();
    }

    /** Whether a drag runs and its dragged item is the view. */
    public boolean isDragging(View view) {
        if (!isDragging()) {
            return false;
        }
        com.android.launcher3.DropTarget.DragObject d = mDragController.getDragObject();
        // Compares identity, so another view showing the same item does not count; a null drag
        // object gives false.
        return d != null && d.originalView == view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hook sees every event before normal dispatch, including events that a child or an
        // intercept later consumes.
        dispatchTouchEventInject(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Hook run before each touch event is dispatched. */
    public void dispatchTouchEventInject(MotionEvent ev) {
    }

    /** Lets an open resize frame take the touches over the given top view. */
    public AbstractFloatingView interceptByResizeFrameIfNeeded(MotionEvent ev,
            AbstractFloatingView topView) {
        // Returns topView unchanged here, so no resize frame takes over the touches.
        return topView;
    }

    // ---------------------------------------------------------------- drop animations

    /** Animates the drag view onto the child (which is already at its final place). */
    public void animateViewIntoPosition(DragView dragView, final View child, int duration,
            Runnable onFinishAnimationRunnable, View anchorView, boolean clipChildren) {
        // The child must sit in a ShortcutAndWidgetContainer and carry CellLayoutLayoutParams; any
        // other parent or params type fails these casts.
        ShortcutAndWidgetContainer parentChildren = (ShortcutAndWidgetContainer) child.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        parentChildren.measureChild(child);
        parentChildren.layoutChild(child);
        Rect dragViewBounds = new Rect();
        getViewRectRelativeToSelf(dragView, dragViewBounds);
        final int fromX = dragViewBounds.left;
        final int fromY = dragViewBounds.top;
        float[] coord = new float[2];
        float childScale = child.getScaleX();
        // Adds half of the size the scale removes, so the target is the top-left of the scaled
        // child's visible box when it scales about its center: a width of 100 at scale 0.8 adds
        // 10.
        coord[0] = lp.x + (child.getMeasuredWidth() * (1 - childScale) / 2);
        coord[1] = lp.y + (child.getMeasuredHeight() * (1 - childScale) / 2);
        // Since the child hasn't necessarily been laid out, we force the lp to be updated with
        // the correct coordinates (above) and use these to determine the final location
        float scale = getDescendantCoordRelativeToSelf((View) child.getParent(), coord);
        // Combines the parent's scale in this layer with the child's own scale, for example 0.9 ×
        // 0.8 = 0.72; the result is the drag view's final scale on both axes.
        scale *= childScale;
        int toX = Math.round(coord[0]);
        int toY = Math.round(coord[1]);
        updateAnimateViewIntoPositionInject((View) child.getParent(), child, new Point(toX, toY),
                dragView, new Point(fromX, fromY), scale);
        // The child stays hidden while the drag view flies to it. The completion runnable shows
        // the child again before the caller's runnable runs, so the two never appear at the same
        // time.
        child.setVisibility(INVISIBLE);
        Runnable onCompleteRunnable = () -> {
            child.setVisibility(VISIBLE);
            if (onFinishAnimationRunnable != null) {
                onFinishAnimationRunnable.run();
            }
        };
        // Starts at scale 1 and ends at alpha 1. With ANIMATION_END_DISAPPEAR the drag view is
        // cleared right after the child reappears.
        animateViewIntoPosition(dragView, fromX, fromY, toX, toY, 1, 1, 1, scale, scale,
                onCompleteRunnable, ANIMATION_END_DISAPPEAR, duration, anchorView, clipChildren);
    }

    public void animateViewIntoPosition2(final DragView view, final View child, int duration,
            Runnable onFinishRunnable, View anchorView, boolean clipChildren) {
        animateViewIntoPosition(view, child, duration, onFinishRunnable, anchorView, clipChildren);
    }

    /** Animates the drag view to a drag layer position. */
    public void animateViewIntoPosition(DragView dragView, int x, int y, float alpha, float scaleX,
            float scaleY, Runnable onFinishRunnable, int animationEndStyle, int duration,
            View anchorView, boolean clipChildren) {
        Rect r = new Rect();
        // Starts from the drag view's current rect, but its initial scale is forced to 1 instead
        // of being read from the view.
        getViewRectRelativeToSelf(dragView, r);
        animateViewIntoPosition(dragView, r.left, r.top, x, y, alpha, 1f, 1f, scaleX, scaleY,
                onFinishRunnable, animationEndStyle, duration, anchorView, clipChildren);
    }

    private void animateViewIntoPosition(final DragView view, final int fromX, final int fromY,
            final int toX, final int toY, float finalAlpha, float initScaleX, float initScaleY,
            float finalScaleX, float finalScaleY, Runnable onCompleteRunnable,
            int animationEndStyle, int duration, View anchorView, boolean clipChildren) {
        // animateView reads only the left and top of these rects; their size just mirrors the
        // measured view.
        Rect from = new Rect(fromX, fromY, fromX + view.getMeasuredWidth(),
                fromY + view.getMeasuredHeight());
        Rect to = new Rect(toX, toY, toX + view.getMeasuredWidth(), toY + view.getMeasuredHeight());
        animateView(view, from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY,
                duration, null, onCompleteRunnable, animationEndStyle, anchorView, clipChildren);
    }

    /** Animates the drag view from its current place to the rect. */
    public void animateView(final DragView view, final Rect to, final float finalAlpha,
            final float finalScaleX, final float finalScaleY, int duration,
            final Interpolator interpolator, final Runnable onCompleteRunnable,
            final int animationEndStyle, View anchorView, boolean clipChildren) {
        Rect from = new Rect();
        // Unlike the overloads that take start values, this one reads the view's current scale, so
        // a drag view that is already scaled animates from that scale.
        getViewRectRelativeToSelf(view, from);
        animateView(view, from, to, finalAlpha, view.getScaleX(), view.getScaleY(), finalScaleX,
                finalScaleY, duration, interpolator, onCompleteRunnable, animationEndStyle,
                anchorView, clipChildren);
    }

    /** {@link #animateView(DragView, Rect, float, float, float, int, Interpolator, Runnable, int, View, boolean)} without clipping. */
    public void animateView(final DragView view, final Rect to, final float finalAlpha,
            final float finalScaleX, final float finalScaleY, int duration,
            final Interpolator interpolator, final Runnable onCompleteRunnable,
            final int animationEndStyle, View anchorView) {
        animateView(view, to, finalAlpha, finalScaleX, finalScaleY, duration, interpolator,
                onCompleteRunnable, animationEndStyle, anchorView, false);
    }

    /** Animates the drag view from its current place to the rect (the first views are unused). */
    public void animateView(View fromView, View unused, View child, final DragView view,
            final Rect to, final float finalAlpha, final float finalScaleX,
            final float finalScaleY, int duration, final Interpolator interpolator,
            final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView,
            boolean clipChildren) {
        animateView(view, to, finalAlpha, finalScaleX, finalScaleY, duration, interpolator,
                onCompleteRunnable, animationEndStyle, anchorView, clipChildren);
    }

    private void animateView(final DragView view, final Rect from, final Rect to,
            final float finalAlpha, final float initScaleX, final float initScaleY,
            final float finalScaleX, final float finalScaleY, int duration,
            final TimeInterpolator interpolator, final Runnable onCompleteRunnable,
            final int animationEndStyle, View anchorView, boolean clipChildren) {
        // A negative duration means the 250 ms default; zero is kept and ends the animation right
        // away.
        if (duration < 0) {
            duration = 250;
        }
        // Alpha starts from whatever the view shows now, not from 1.
        final float initialAlpha = view.getAlpha();
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        // Without an interpolator, a decelerating curve with factor 1.5 is used.
        anim.setInterpolator(interpolator != null ? interpolator : new DecelerateInterpolator(1.5f));
        anim.addUpdateListener(animation -> {
            float p = (Float) animation.getAnimatedValue();
            // Each frame blends linearly from start to end by the progress p: from.left 100,
            // to.left 300 and p 0.5 give translationX 200. The rect corners are written straight
            // into the view's translation.
            view.setTranslationX(from.left + (to.left - from.left) * p);
            view.setTranslationY(from.top + (to.top - from.top) * p);
            view.setScaleX(initScaleX + (finalScaleX - initScaleX) * p);
            view.setScaleY(initScaleY + (finalScaleY - initScaleY) * p);
            view.setAlpha(initialAlpha + (finalAlpha - initialAlpha) * p);
        });
        animateView(view, anim, onCompleteRunnable, animationEndStyle, anchorView);
    }

    /** Runs the drop animation of the drag view; the view is removed at the end (by style). */
    public void animateView(final DragView view, ValueAnimator anim,
            final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView) {
        // Clean up the previous animations
        if (mDropAnim != null) mDropAnim.cancel();
        // Show the drop view if it was previously hidden
        mDropView = view;
        // By this point the old animation's cancel has already run its end listener, so its
        // completion runnable and any clearAnimatedView worked on the old view. Here the new
        // view's own alpha and property animations are stopped so they cannot fight the drop
        // animation.
        mDropView.cancelAnimation();
        mDropView.requestLayout();
        mAnchorView = anchorView;
        mDropAnim = anim;
        mDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    clearAnimatedView();
                }
                // Cleared last, after the completion runnable and the clearing, so getDropAnim is
                // still non-null while they run.
                mDropAnim = null;
            }
        });
        mDropAnim.start();
    }

    /** The running drop animation of the drag view, or null. */
    public ValueAnimator getDropAnim() {
        return mDropAnim;
    }

    /** Same as {@link #getDropAnim()}: the animation that brings the dragged view down. */
    public ValueAnimator getDragAnim() {
        return mDropAnim;
    }

    /** Writes the drag layer state for the dump of the launcher. */
    public void dump(String prefix, java.io.PrintWriter writer) {
        writer.println(prefix + "DragLayer:");
        writer.println(prefix + "\tdropAnimRunning=" + (mDropAnim != null && mDropAnim.isRunning())
                + " animatedView=" + mDropView);
        writer.println(prefix + "\tchildCount=" + getChildCount() + " alpha=" + getAlpha()
                + " visibility=" + getVisibility());
    }

    /** Removes the dropped view (if any) once its animation ended. */
    public void clearAnimatedView() {
        // If the animation is still running, cancel runs its end listener, which for
        // ANIMATION_END_DISAPPEAR calls back into this method. The inner call hands the view over
        // and nulls mDropView, so the controller receives it only once.
        if (mDropAnim != null) {
            mDropAnim.cancel();
        }
        mDropAnim = null;
        if (mDropView != null) {
            mDragController.onDeferredEndDrag(mDropView);
        }
        mDropView = null;
        invalidate();
    }

    public View getAnimatedView() {
        return mDropView;
    }

    /** Hook: the drag view animates into the child at the position. */
    public void updateAnimateViewIntoPositionInject(View cl, View child, Point position,
            DragView dragView, Point loc, float scale) {
    }

    /** Hook: the destination rect of the drop animation. */
    public void updateAnimateViewIntoPositionDestRectInject(View child, Rect destRect) {
    }

    /** Hook run when the animated view is cleared. */
    public void clearAnimatedViewInject() {
    }

    // ---------------------------------------------------------------- drawing order

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // The framework calls this only because the constructor turned on child drawing order.
        return onGetChildDrawingOrder(childCount, drawingPosition);
    }

    /** The drawing order of the children (by default, the order they were added). */
    public int onGetChildDrawingOrder(int childCount, int drawingPosition) {
        // Returning drawingPosition keeps the index order, so children added later, such as drag
        // views, draw on top.
        return drawingPosition;
    }

    /** Told when the index of a child in the drawing order changed. */
    public void onChildIndicesUpdate(int index, int view) {
    }

    /**
     * How far an item drawn over the anchor (the workspace) has moved on screen since the anchor
     * scrolled from startScrollX to currentScrollX.
     */
    public float getTranslateXScrollWithAnchor(View anchorView, int currentScrollX, int startScrollX) {
        // Example: scrolling from 1000 to 1200 on an anchor scaled 0.8 gives (1000 − 1200) × 0.8 =
        // −160, so the item has moved 160 pixels left.
        return (startScrollX - currentScrollX) * anchorView.getScaleX();
    }

    /** Whether several selected items are being dragged together. */
    public boolean isBatchDragging() {
        return mActivity.getBatchDragViewManager().isDragging();
    }
}
