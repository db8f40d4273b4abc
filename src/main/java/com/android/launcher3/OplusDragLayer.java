/*
 * Extends the launcher's drag layer with touch gating, drop animations, unlock alpha handling, a
 * custom child drawing order and property logging. Touch first passes through dispatchTouchEvent,
 * which drops split pointer-downs and global-drag down/up events, then through
 * onInterceptTouchEvent, which claims the stream while the page indicator is dragged, an icon is
 * being located, or a panorama or animation controller takes it. recreateControllers rebuilds the
 * touch controllers and tears down the helpers of replaced swipe-to-recent controllers. Drop
 * animations measure the dropped child, map its cell position into this layer's coordinates,
 * correct for a moving hotseat and for visual bounds, and keep the child hidden until the drag
 * view lands. Screen lock changes set this layer's alpha through an AnimationImpl and then defer
 * to the workspace, held weakly once setup runs; onChildIndicesUpdate records a drag view or
 * resize frame index that onGetChildDrawingOrder draws last.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.DisplayUtils;
import com.android.common.util.FloatMessageBuilder;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.StateSwitchUtils;
import com.android.keyguardservice.IScreenLockStateListener;
import com.android.keyguardservice.ScreenLockState;
import com.android.launcher.controller.OplusWorkspaceTouchController;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.pageindicators.PageIndicatorTouchHelper;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher.statemanager.OplusUiFactoryInjector;
import com.android.launcher3.anim.light.FolderAnimUtil;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.stack.view.StackExternalAnimationHelper;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.touch.SwipeToRecentAnimationHelper;
import com.android.quickstep.touch.SwipeToRecentTouchController;
import com.android.quickstep.util.animation.AnimationImpl;
import com.garberex.appcompat.animation.COUIEaseInterpolator;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.utils.AnimationController;
import com.oplus.quickstep.utils.InputMonitorRestoreHelper;
import com.oplus.quickstep.utils.OplusAnimManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

public class OplusDragLayer extends DragLayer implements SystemWindowInsettable, IScreenLockStateListener {

    private static final String TAG = "OplusDragLayer";

    /**
     * Holds a copy of the last insets given to setWindowInsets; getSystemWindowInsets hands out
     * this same instance, so holders of it see later updates.
     */
    private final Rect mSystemWindowInsets = new Rect();
    /**
     * Scratch flags reused by onGetChildDrawingOrder to drop duplicate top indices without
     * allocating on every draw call; reallocated only when the child count changes.
     */
    private boolean[] mUsedTopIndices;
    private final boolean DEBUG_VISUALIZE_APP_TEXT_POS = false;
    /**
     * While true, onInterceptTouchEvent claims every touch stream for this layer, so children
     * receive nothing new.
     */
    public boolean isLocationIcon = false;
    /**
     * Fed by the touch listener set in the constructor; a single tap asks the launcher to back out
     * of its toggle state.
     */
    private GestureDetector gestureDetector;

    /**
     * Set in setup; isCurPageInWorkspaceEnable and onScreenLockStateChangeByWorkspace treat a
     * missing or cleared reference as no workspace.
     */
    private WeakReference<Workspace> mWorkspaceRef;

    /**
     * Created in setup, so onInterceptTouchEvent, canFindActiveController and dispatchTouchEvent
     * need setup to have run before the first touch.
     */
    private PageIndicatorTouchHelper mPageIndicatorTouchHelper;

    /**
     * While true, setVisibility refuses any request to make this layer visible; other visibility
     * values still pass.
     */
    private boolean mIsBracketSpaceRunning = false;
    /**
     * True only for the duration of setAlphaByTaskView, so the setAlpha call made there leaves
     * mTargetAlpha as it was.
     */
    private boolean mIsAlphaSetByTaskView = false;
    /**
     * The last alpha requested through setAlpha by anyone other than setAlphaByTaskView, or set
     * directly with setTargetAlpha.
     */
    private float mTargetAlpha = 1f;
    /**
     * First is the launcher content animator, second its depth animator set;
     * resetGaussianAnimState cancels both while the first is still running.
     */
    private Pair<Animator, AnimatorSet> mLauncherContentAnimForFolder; // folder animation
    /**
     * Set by setRecreateControllersFromFinishBindingItems; the next old swipe-to-recent controller
     * met in recreateControllers skips clearing its helper and resets this flag.
     */
    private boolean mRecreateControllersFromFinishBindingItems = false;
    public static final String HAS_ENTER_LAUNCHER = "HasEnterLauncher";
    private static final int FADE_IN_ANIM_DURATION = 500;
    /**
     * When true, removeView defers the removal to a posted runnable instead of changing the child
     * list at once.
     */
    private volatile boolean mDrawing;
    /**
     * Mirrors the last window visibility reported to onWindowVisibilityChanged: true only for
     * VISIBLE.
     */
    private boolean mWindowVisiblity = false;
    /**
     * Set by disableSplitMotionEventsOnce and cleared on the next ACTION_DOWN; while set,
     * dispatchTouchEvent swallows ACTION_POINTER_DOWN.
     */
    private boolean mDisableSplitMotionEventsOnce = false;
    /**
     * Cache for the shared-preference flag; once true the preference is never read again.
     */
    private boolean mHasEnterLauncher;

    /**
     * 绘制顺序
     */
    private final List<Integer> mTopViewIndices = new ArrayList<>();
    /**
     * Per-call buffer of top indices that are in range and distinct, in the order they were
     * recorded.
     */
    private final List<Integer> mValidTopIndicesCache = new ArrayList<>();
    /**
     * Per-call set form of the valid top indices, used to skip them quickly when numbering the
     * ordinary children.
     */
    private final Set<Integer> mTopSetCache = new HashSet<>();

    /**
     * Created in the constructor for this layer; every unlock alpha change and
     * trySetAlphaWithoutAnim go through it.
     */
    private AnimationImpl mAnimationImp;

    /**
     * Besides the base setup, wires the AnimationImpl and a tap detector; the touch listener
     * returns the detector's result, which decides whether the layer's own onTouchEvent still
     * runs.
     */
    public OplusDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimationImp = new AnimationImpl(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ((com.android.launcher.Launcher) BaseActivity.fromContext(getContext())).backFromToggleState();
                return super.onSingleTapUp(e);
            }
        });
        setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * Reads the preference only while the cached flag is false; after it reads true, later calls
     * return at once without touching storage.
     */
    private boolean hasEnterLauncher() {
        if (mHasEnterLauncher) {
            return true;
        }
        mHasEnterLauncher = LauncherSharedPrefs.getLauncherPrefs(mContext).getBoolean(HAS_ENTER_LAUNCHER, false);
        return mHasEnterLauncher;
    }

    @Override
    public void setup(DragController controller, Workspace workspace) {
        // Runs the base setup first, then keeps the workspace weakly and creates the indicator
        // helper that touch handling depends on.
        super.setup(controller, workspace);

        mWorkspaceRef = new WeakReference<>(workspace);
        mPageIndicatorTouchHelper = new PageIndicatorTouchHelper(getContext());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After measuring, logs the sizes of the first folder child only when verbose logging is
        // on; the return leaves the loop after that one line, and with verbose logging off the
        // loop does nothing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OplusFolder) {
                OplusFolder folder = (OplusFolder) child;
                if (LogUtils.isLoggableVerbose()) {
                    String packing = "" + getPaddingLeft() + "," + getPaddingTop() + "," + getPaddingRight()
                            + "," + getPaddingBottom();
                    LogUtils.d(TAG,
                           "DragLayer.onMeasure(): " + getMeasuredWidth() + ", " + getMeasuredHeight()
                           + ", folderHeight:" + folder.getMeasuredHeight() + ", folderWidth:" + folder.getMeasuredWidth()
                           + ", folderPadding:" + packing);
                    return;
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLayoutProcess", "onLayout,Requested:" + isLayoutRequested());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Checks run in order and the first that holds returns true, which makes this layer take
        // the gesture; only when none holds does the base class decide.
        if (mPageIndicatorTouchHelper.isIndicatorPressedDragging()) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "onInterceptTouchEvent : isIndicatorPressedDragging = true");
            }
            return true;
        }
        if (isLocationIcon) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "onInterceptTouchEvent : isLocationIcon = true");
            }
            return true;
        }
        // The panorama animation factory sees each event that gets past the first two checks,
        // whether or not it ends up claiming it.
        if (com.oplus.quickstep.panorama.PanoramaUtil.getPanoramaWindowManager().getAnimFactory().handleTouchEvent(ev)) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "onInterceptTouchEvent : PanoramaWindowManager handleTouchEvent = true");
            }
            return true;
        }

        if (OplusAnimManager.getAnimController().handleTouchEvent()) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "onInterceptTouchEvent : forbidTouch = true");
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Defers removing the child view until the drawing in progress is finished.
     * @param view the view to be removed
     */
    @Override
    public void removeView(View view) {
        // Changing the child list in the middle of a draw pass is avoided by posting; the posted
        // runnable calls the inherited removal directly, so it is not deferred a second time.
        if (mDrawing) {
            post(() -> removeViewSuper(view));
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "removeView view:" + view, Debug.getCallers(10));
            }
        } else {
            super.removeView(view);
        }
    }

    /**
     * Calls the inherited removal directly, skipping the mDrawing check in removeView.
     */
    private void removeViewSuper(View view) {
        super.removeView(view);
    }

    @Override
    public void animateViewIntoPosition(DragView view, final View child, int duration,
                                        Runnable onFinishRunnable, View anchorView, boolean clipChildren) {
        // The child must sit in a shortcut-and-widget container (or have no parent) and carry cell
        // layout params, because both casts are unchecked.
        ShortcutAndWidgetContainer parentChildren = (ShortcutAndWidgetContainer) child.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        if (parentChildren != null) {
            // Measuring and laying out the child first makes lp.x, lp.y and the measured size
            // reflect its final cell before they are read below.
            parentChildren.measureChild(child);
            parentChildren.layoutChild(child);
        }

        Rect dragLayerPos = new Rect();
        // Copies the blur properties of the dropped child onto the drag view so both match during
        // the landing.
        view.syncBlurPropWith(child);
        getViewRectRelativeToSelf(view, dragLayerPos);

        final float childScale = child.getScaleX();
        // Top-left of the child's scaled content in its parent: its layout position plus half of
        // the shrink on each side; width 100 at scale 0.8 gives lp.x + 10.
        final float[] toXY = new float[]{
                lp.x + (1 - childScale) * child.getMeasuredWidth() / 2,
                lp.y + (1 - childScale) * child.getMeasuredHeight() / 2
        };

        boolean inSpringLoaded = Launcher.getLauncher(mContext).isInState(LauncherState.SPRING_LOADED);
        CellLayout cl = null;
        if (parentChildren != null) {
            ViewParent v = parentChildren.getParent();
            if (v instanceof CellLayout) {
                cl = (CellLayout) v;
            }
        }
        // In spring-loaded mode the workspace is put in its final transition transform, on the
        // cell layout when one is known, so the mapping below uses where things end up; the
        // transform is reset right after.
        if (inSpringLoaded) {
            if (cl == null) {
                mActivity.getWorkspace().setFinalTransitionTransform();
            } else {
                mActivity.getWorkspace().setFinalTransitionTransform(cl);
            }
        }
        // Converts toXY in place from the parent's coordinates to this layer's and returns the
        // combined scale of the ancestors in between.
        float toScale = getDescendantCoordRelativeToSelf((View) child.getParent(), toXY);

        // Use the final position while the hotseat is moving.
        if (cl instanceof OplusHotseat && ((OplusHotseat) cl).isMoving()) {
            Object tag = child.getTag();
            // Only items tagged with item info can be placed; getFinalXY overwrites toXY after the
            // mapping above, so the values it writes are used as they are.
            if (tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                ((OplusHotseat) cl).getFinalXY(item, toXY);
            }
        }
        if (inSpringLoaded) {
            if (cl == null) {
                mActivity.getWorkspace().resetTransitionTransform();
            } else {
                mActivity.getWorkspace().resetTransitionTransform(cl);
            }
        }
        // Adds the child's own scale so toScale covers both ancestors and child, then rounds the
        // target to whole pixels.
        toScale *= childScale;
        toXY[0] = Math.round(toXY[0]);
        toXY[1] = Math.round(toXY[1]);
        // Starts equal to toScale; it differs only when the draggable branch below does a seamless
        // drop.
        float toScaleY = toScale;

        if (child instanceof DraggableView) {
            DraggableView draggableView = (DraggableView) child;
            Rect loc = new Rect();

            draggableView.getWorkspaceVisualDragBounds(loc);
            // 固化下来，drop后与dragview的大小一致
            if (cl instanceof OplusHotseat && ((OplusHotseat) cl).isMoving()) {
                ((OplusHotseat) cl).getFinalDestRect(loc, child);
            }
            // Ratio of the child's visual width on the workspace to the drag view's content width
            // (measured width minus the blur outline), times toScale; bounds 80 wide and a drag
            // view of 120 with outline 20 give 80 / 100 = 0.8.
            float scaleX = toScale * (loc.width() * 1.0f) / (view.getMeasuredWidth() - view.getBlurSizeOutline());
            float scaleY = scaleX;
            // A seamless drop scales height on its own so the drag view can match the target
            // bounds exactly; otherwise the vertical scale equals the horizontal one.
            if (view instanceof OplusDragView && ((OplusDragView) view).isNeedSeamlessDrop()) {
                scaleY = toScale * (loc.height() * 1.0f)/ (view.getMeasuredHeight() - view.getBlurSizeOutline());
            }

            // The drag view scales about its centre, so these are how far each edge moves inward;
            // 120 * (1 - 0.8) / 2 = 12 pixels.
            float xOffset = (view.getMeasuredWidth() * (1 - scaleX) / 2f);
            float yOffset = (view.getMeasuredHeight() * (1 - scaleY) / 2f);

            // Half of the scaled blur outline, subtracted so the content rather than the outline
            // lines up; outline 20 at scale 0.8 gives 8.
            float nonScaledXOffSet = view.getBlurSizeOutline() * scaleX / 2f;
            float nonScaledYOffSet = view.getBlurSizeOutline() * scaleY / 2f;
            // With loc.left 10, toScale 1, offsets 8 and 12 and toXY[0] 200, the drag view's left
            // lands at 10 - 8 - 12 + 200 = 190.
            int dropViewX = (int) (loc.left * toScale - nonScaledXOffSet - xOffset + toXY[0]);
            int dropViewY = (int) (loc.top * toScale - nonScaledYOffSet - yOffset + toXY[1]);

            // The drag-view position and the per-axis scales replace the cell-based values as the
            // animation target.
            toXY[0] = dropViewX;
            toXY[1] = dropViewY;
            toScaleY = scaleY;
            toScale = scaleX;
        }

        Object tag = child.getTag();
        boolean animate = true;
        // A card dragged from the assistant stays visible; only the visibility step depends on
        // this flag, and the animation below runs either way.
        if (tag instanceof LauncherCardInfo && ((LauncherCardInfo)tag).mDragFromAssistant) {
            animate = false;
        }
        if (animate) {
            child.setVisibility(INVISIBLE);
        }
        // applyRestoreState makes the child visible again and resets its press and selection state
        // before the caller's runnable runs.
        animateViewIntoPosition(child, view, Math.round(toXY[0]), Math.round(toXY[1]), 1f, toScale, toScaleY,
                () -> applyRestoreState(child, onFinishRunnable), 0, duration, anchorView, clipChildren);
    }

    @Override
    public void animateViewIntoPosition2(final DragView view, final View child, int duration,
                                        Runnable onFinishRunnable, View anchorView, boolean clipChildren) {
        // Variant with integer coordinates: it measures without a layout pass, applies no
        // spring-loaded transform, uses one scale for both axes and passes onFinishRunnable on
        // without the applyRestoreState wrapper.
        ShortcutAndWidgetContainer parentChildren = (ShortcutAndWidgetContainer) child.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        if (parentChildren != null) {
            parentChildren.measureChild(child);
        }

        view.syncBlurPropWith(child);
        int[] toXY = new int[2];
        float childScale = child.getScaleX();
        // The centring offset is cut to an int before it is added, so a fractional half pixel is
        // dropped.
        toXY[0] = lp.x + (int) (child.getMeasuredWidth() * (1 - childScale) / 2f);
        toXY[1] = lp.y + (int) (child.getMeasuredHeight() * (1 - childScale) / 2f);
        float toScale = getDescendantCoordRelativeToSelf((View) child.getParent(), toXY);
        // Use the final position while the hotseat is moving.
        if (parentChildren != null) {
            ViewParent v = parentChildren.getParent();
            if (v instanceof OplusHotseat && ((OplusHotseat) v).isMoving()) {
                Object tag = child.getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) tag;
                    ((OplusHotseat) v).getFinalXY(item, toXY);
                }
            }
        }
        toScale *= childScale;
        int dropViewX = toXY[0];
        int dropViewY = toXY[1];

        if (child instanceof DraggableView) {
            DraggableView draggableView = (DraggableView) child;
            Rect loc = new Rect();

            // Card views report their bounds without padding, so the card content rather than its
            // padded frame decides the landing size.
            if (child instanceof LauncherCardView) {
                ((LauncherCardView) draggableView).getWorkspaceVisualDragBoundsWithoutPadding(loc);
            } else {
                draggableView.getWorkspaceVisualDragBounds(loc);
            }
            // 固化下来，drop后与dragview的大小一致
            if (parentChildren != null) {
                ViewParent v = parentChildren.getParent();
                if (v instanceof OplusHotseat && ((OplusHotseat) v).isMoving()) {
                    ((OplusHotseat) v).getFinalDestRect(loc, child);
                }
            }
            // Same width ratio as in animateViewIntoPosition, applied to both axes below, so this
            // path never deforms the drag view.
            float scale = toScale *  (loc.width() * 1.0f) / (view.getMeasuredWidth() - view.getBlurSizeOutline());
            float xOffset = (view.getMeasuredWidth() * (1 - scale) / 2f);
            float yOffset = (view.getMeasuredHeight() * (1 - scale) / 2f);

            float nonScaledXOffSet = view.getBlurSizeOutline() * scale / 2f;
            float nonScaledYOffSet = view.getBlurSizeOutline() * scale / 2f;
            dropViewX = (int) (loc.left * toScale - nonScaledXOffSet - xOffset + toXY[0]);
            dropViewY = (int) (loc.top * toScale - nonScaledYOffSet - yOffset + toXY[1]);
        }

        child.setVisibility(INVISIBLE);
        animateViewIntoPosition(view, dropViewX, dropViewY, 1.0f, toScale, toScale,
                onFinishRunnable, 0, duration, anchorView, clipChildren);
    }

    /**
     * Forwards with no child view, so the shared path below has no child to pass on.
     */
    @Override
    public void animateViewIntoPosition(DragView dragView, int x, int y, float alpha, float scaleX,
            float scaleY, Runnable onFinishRunnable, int animationEndStyle, int duration, View anchorView,
            boolean clipChildren) {
        animateViewIntoPosition(null, dragView, x, y, alpha, scaleX, scaleY, onFinishRunnable, animationEndStyle,
                duration, anchorView, clipChildren);
    }

    /**
     * The destination rect has the drag view's measured size at (x, y); in spring-loaded mode the
     * state's transition duration replaces the one passed in.
     */
    public void animateViewIntoPosition(View child, DragView dragView, int x, int y, float alpha, float scaleX,
            float scaleY, Runnable onFinishRunnable, int animationEndStyle, int duration, View anchorView,
            boolean clipChildren) {
        Rect rect = new Rect(x, y, dragView.getMeasuredWidth() + x, dragView.getMeasuredHeight() + y);
        Launcher launcher = Launcher.getLauncher(mContext);
        LauncherState springLoaded = LauncherState.SPRING_LOADED;
        if (launcher.isInState(springLoaded)) {
            duration = springLoaded.getTransitionDuration(Launcher.getLauncher(mContext), false);
        }
        OplusWorkspace workspace = mActivity.getWorkspace();
        // In two-panel right-to-left mode the animation waits until page scrolls exist; that
        // deferred call uses the animateView overload that takes no child view.
        if (DisplayUtils.isTwoPanelEnabled(workspace.getLauncher()) && Utilities.isRtl(getResources())
                && !workspace.pageScrollsInitialized()) {
            // Wait for the page scrolls before animating in RTL two-panel mode.
            int finalDuration = duration;
            // A copy is needed because duration may be reassigned above, so it is not effectively
            // final and cannot be captured by the lambda.
            mActivity.getWorkspace().runOnPageScrollsInitialized(() -> animateView(dragView, rect, alpha, scaleX,
                    scaleY, finalDuration, AnimationConstant.PATH_INTERPOLATOR_26, onFinishRunnable,
                    animationEndStyle, anchorView, clipChildren));
        } else {
            animateView(null, null, child, dragView, rect, alpha, scaleX, scaleY, duration,
                    AnimationConstant.PATH_INTERPOLATOR_26, onFinishRunnable, animationEndStyle, anchorView,
                    clipChildren);
        }
    }

    @Override
    public void clearAnimatedViewInject() {
        // Hook that forwards to the inherited clearAnimatedView.
        clearAnimatedView();
    }

    /**
     * Updates dest rect for group views.
     * @param child   the target view
     * @param destRect  the dest rect to update
     */
    @Override
    public void updateAnimateViewIntoPositionDestRectInject(View child, Rect destRect){
        // Group views replace destRect with their group bounds; for any other view destRect is
        // left as it came in.
        if (child instanceof IGroupView) {
            ((IGroupView) child).getGroupViewBounds(destRect);
        }
    }

    /**
     * Updates drop point for group views and BubbleTextView.
     * @param child   the target view(i.e. folder icon or BubbleTextView)
     */
    @Override
    public void updateAnimateViewIntoPositionInject(View cl, View child, Point position,
            DragView dragView, Point loc, float scale) {
        // Aligns to the icon rather than the whole text view: x = loc.x + scaled icon left, then
        // centred over the icon width; loc.x 100, left 20, scale 0.9, icon 60 and drag view 80
        // give 118 - 10 = 108.
        if (child instanceof BubbleTextView) {
            Rect bound = new Rect();
            // Adjust target dest based on icon bounds.
            ((BubbleTextView) child).getIconBounds(bound);
            position.x = loc.x + Math.round(bound.left * scale);
            position.x += (bound.width() - dragView.getMeasuredWidth()) / 2;
        }
        // For group views y starts at the scaled top padding and moves up by half of the drag
        // view's shrink; height 100 at scale 0.8 moves it up 10. A view that is both kinds ends
        // with the x from this branch.
        if (child instanceof IGroupView) {
            position.y = loc.y + Math.round(child.getPaddingTop() * scale);

            position.y -= dragView.getMeasuredHeight() * (1 - scale) / 2;
            Rect bound = new Rect();
            // Adjust target dest based on group icon bounds.
            ((IGroupView) child).getGroupViewBounds(bound);

            position.x = loc.x + Math.round(bound.left * scale);
            // On the workspace the group width is scaled by the workspace's own scaleX before
            // centring; elsewhere the raw width difference is used.
            if (cl instanceof Workspace) {
                position.x = (int) ((bound.width() * cl.getScaleX()
                        - dragView.getMeasuredWidth()) / 2f + position.x);
            } else {
                position.x += (bound.width() - dragView.getMeasuredWidth()) / 2;
            }
        }
    }

    @Override
    public boolean canFindActiveController() {
        // Short-circuit order means the base check is skipped while the indicator is being
        // dragged, and no controller is found while the animation controller forbids touch.
        return !mPageIndicatorTouchHelper.isIndicatorPressedDragging() && super.canFindActiveController()
                && !OplusAnimManager.getAnimController().forbidTouch();
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false means no descendant took focus: refused during a workspace drag, while
        // an open folder or stack reports state 1, or while the screen lock state is 2.
        if (mActivity.getWorkspace().mDragInfo != null) {
            LogUtils.i(TAG, "not request focus in drag");
            return false;
        }
        MultipleSizeGroup folder = AbstractFloatingView.getAnyFolder(mActivity);
        if (folder != null && folder.getState() == 1) {
            LogUtils.i(TAG, "not request focus in folder animation");
            return false;
        }
        MultipleSizeGroup group = AbstractFloatingView.getAnyStack(mActivity);
        if (group != null && group.getState() == 1) {
            LogUtils.i(TAG, "not request focus in stack animation");
            return false;
        }
        if (CommonUtils.getLauncher() != null && CommonUtils.getLauncher().getCurScreenLockState().getLockState() == 2) {
            LogUtils.i(TAG, "not request focus in lock state");
            return false;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * 重建 controller
     */
    @Override
    public void recreateControllers() {
        LogUtils.i(TAG, "recreateControllers");
        // Casts the activity to the subclass launcher and asks it to rebuild its recent touch
        // controller before the new controller array is built.
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) mActivity;
        launcher.recreateRecentTouController();
        TouchController[] oldControllers = mControllers;
        mControllers = OplusUiFactoryInjector.createTouchControllers(launcher);
        // Cleanup runs only when an earlier array existed; the first call just installs the new
        // one.
        if (oldControllers != null) {
            boolean hasReCreateSwipe = false;
            boolean hasReCreateWorkspace = false;
            SwipeToRecentTouchController newSwipeToRecentTouchController = null;
            // Records whether the new set holds a workspace controller and a swipe-to-recent
            // controller, keeping the last such swipe controller for the reuse check.
            for (TouchController controller : mControllers) {
                if (controller instanceof OplusWorkspaceTouchController) {
                    hasReCreateWorkspace = true;
                } else if (controller instanceof SwipeToRecentTouchController) {
                    newSwipeToRecentTouchController = (SwipeToRecentTouchController) controller;
                    hasReCreateSwipe = true;
                }
            }
            if (hasReCreateSwipe || hasReCreateWorkspace) {
                for (TouchController touchController : oldControllers) {
                    if (hasReCreateWorkspace && touchController instanceof OplusWorkspaceTouchController) {
                        // An old workspace controller is removed as a state listener so the
                        // replaced instance stops getting state callbacks.
                        launcher.getStateManager().removeStateListener((StateManager.StateListener) touchController);
                    } else if (hasReCreateSwipe && touchController instanceof SwipeToRecentTouchController) {
                        // If the factory handed back the same swipe-to-recent instance it is still
                        // in use, so its helper is left alone.
                        if (newSwipeToRecentTouchController == touchController) {
                            LogUtils.i(TAG, "recreateControllers swipeToRecentTouchController reused");
                            continue;
                        }
                        SwipeToRecentAnimationHelper helper =
                                ((SwipeToRecentTouchController) touchController).getHelper();
                        // The finish-binding flag suppresses one helper cleanup and is reset by
                        // the first old swipe controller reaching this point, also when that
                        // controller has no helper.
                        if (helper != null && !mRecreateControllersFromFinishBindingItems) {
                            LogUtils.i(TAG, "recreateControllers helper: " + FunctionsKt.debugFormat(helper)
                                    + ", helper.isAnimatingRunning():" + helper.isAnimatingRunning()
                                    + " helper.isAnimatingToOverView()" + helper.isAnimatingToOverView());
                            // The helper cleanup runs on the main executor rather than inside this
                            // call.
                            Executors.MAIN_EXECUTOR.execute(() -> clearSwipeHelper(helper));
                        } else {
                            LogUtils.d(TAG, "recreate controllers from finish binding items");
                            mRecreateControllersFromFinishBindingItems = false;
                        }
                    }
                }
            }
        }
    }

    public TouchController getActiveController() {
        return mActiveController;
    }

    /**
     * Returns the whole controller array, not only the one that is currently active.
     */
    public TouchController[] getActiveControllers() {
        return mControllers;
    }

    public TouchController getProxyTouchController() {
        return mProxyTouchController;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // An exception from drawing children is logged and swallowed, so that frame may be drawn
        // only in part instead of crashing the process.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            LogUtils.i(TAG, "dispatchDraw: exception " + e, Debug.getCallers(10));
        }
    }

    public void resetViewsProperty(Launcher launcher) {
        // Full reset, including the scales of the hotseat, workspace and page indicator.
        resetViewsProperty(launcher, false);
    }

    /**
     * When extral is true the scales are left as they are and only pivots, alpha and visibility
     * are restored.
     */
    public void resetViewsProperty(Launcher launcher, boolean extral) {
        OplusHotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            if (!extral) {
                hotseat.setScaleX(1f);
                hotseat.setScaleY(1f);
            }
            // Centres the pivots so later scaling of the hotseat happens about its middle.
            hotseat.setPivotX(hotseat.getMeasuredWidth() / 2f);
            hotseat.setPivotY(hotseat.getMeasuredHeight() / 2f);
            // Hotseat alpha and visibility are restored only in the normal state; in other states
            // they are left to that state.
            if (launcher.isInState(LauncherState.NORMAL)) {
                hotseat.setAlpha(1f);
                hotseat.setVisibility(View.VISIBLE);
            }
        }
        OplusWorkspace workspace = launcher.getWorkspace();
        View wsIndicator = null;
        if (workspace != null) {
            // The workspace is always made opaque and visible; outside overview its scale becomes
            // the second value of the folder-animation scale range.
            workspace.setAlpha(1f);
            workspace.setVisibility(View.VISIBLE);
            if (!launcher.isInState(LauncherState.OVERVIEW)) {
                float[] scaleRangeWs = AnimationConstant.workspaceScaleRangeForFolderAnim(launcher, true);
                if (!extral) {
                    workspace.setScaleX(scaleRangeWs[1]);
                    workspace.setScaleY(scaleRangeWs[1]);
                }
            }
            wsIndicator = workspace.getPageIndicator();
        }

        if (wsIndicator != null) {
            // Outside overview the indicator takes the scale the current state prescribes for it.
            LauncherState cuurentState = launcher.getStateManager().getState();
            if (cuurentState != LauncherState.OVERVIEW) {
                float wsIndicatorScale = cuurentState.getPageIndicatorScaleAndTranslation(launcher).scale;
                if (!extral) {
                    wsIndicator.setScaleX(wsIndicatorScale);
                    wsIndicator.setScaleY(wsIndicatorScale);
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("PageIndicator", "resetViewsProperty setScaleX wsIndicatorScale:" + wsIndicatorScale);
                }
            }
            // The indicator is shown in the normal state without the up arrow, or in the toggle
            // bar state.
            if ((cuurentState == LauncherState.NORMAL && !UpArrowHelper.INSTANCE.isEnableUpArrow()) || cuurentState == LauncherState.TOGGLE_BAR) {
                workspace.showPageIndicator();
            }
        }
        // Toggle bar and page preview views are restored only when the launcher is in their own
        // state.
        if (launcher instanceof com.android.launcher.Launcher) {
            if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                View toggleBarView = ((com.android.launcher.Launcher) launcher).getToggleBarManager().getToggleBarView();
                if (toggleBarView != null) {
                    toggleBarView.setAlpha(1f);
                    toggleBarView.setVisibility(View.VISIBLE);
                }
            }
            if (launcher.isInState(LauncherState.PAGE_PREVIEW)) {
                PagePreviewRoot pagePreviewRoot = ((com.android.launcher.Launcher) launcher).getPagePreviewManager().getPagePreviewLayout();
                if (pagePreviewRoot != null) {
                    pagePreviewRoot.setAlpha(1f);
                    pagePreviewRoot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Cancels any running content animation first, then stores the new pair so a later reset can
     * cancel it too.
     */
    public void showGaussianBlurViewForFolder() {
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) BaseActivity.fromContext(getContext());
        resetGaussianAnimState();
        mLauncherContentAnimForFolder = FolderAnimUtil.getLauncherContentAnim(launcher, false);
    }

    /**
     * With hasAnim a reverse content animation is started; without it the views are reset at once
     * and, when no global animation is running, mirror scale and wallpaper blur are set to the
     * current state's values.
     */
    public void hideGaussianBlurViewForFolder(boolean hasAnim, @Deprecated boolean drawable) {
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) BaseActivity.fromContext(getContext());
        resetGaussianAnimState();
        if (hasAnim) {
            mLauncherContentAnimForFolder = FolderAnimUtil.getLauncherContentAnim(launcher, true);
        } else {
            resetViewsProperty(launcher);
            if (OplusAnimManager.getAnimController().getAnimState() == AnimationController.AnimationState.NONE) {
                launcher.getDepthController().updateMirrorScaleValue(1.0f);
                launcher.getDepthController().getDepthAnimImpl().setWallpaperBlurWithoutAnim(
                        launcher.getStateManager().getState().getBlur(launcher), 128);
            }
        }
    }

    @Override
    public AbstractFloatingView interceptByResizeFrameIfNeeded(MotionEvent ev, AbstractFloatingView topView) {
        // Only a popup container as the top view is handled; the top view of type flag 8 is then
        // given the event and returned if it intercepts, otherwise null.
        if (topView instanceof OplusPopupContainerWithArrow) {
            topView = AbstractFloatingView.getTopView(mActivity, 8);
            if (topView != null && topView.onControllerInterceptTouchEvent(ev)) {
                return topView;
            } else {
                return null;
            }

        }
        return null;
    }

    public void resetGaussianAnimState() {
        // Resets the stack helper's blur state, then cancels only when the stored content animator
        // is still running; a finished pair stays stored until the next reset.
        StackExternalAnimationHelper.INSTANCE.resetGaussianAnimState();
        if (mLauncherContentAnimForFolder != null && mLauncherContentAnimForFolder.getFirst() != null
                && mLauncherContentAnimForFolder.getFirst().isRunning()) {
            Animator launcherContentAnim = mLauncherContentAnimForFolder.getFirst();
            launcherContentAnim.cancel();
            AnimatorSet depthAnim = mLauncherContentAnimForFolder.getSecond();
            if (depthAnim != null) {
                // The depth set is checked and cancelled while holding the content animator's
                // monitor.
                synchronized (launcherContentAnim) {
                    if (depthAnim.isRunning()) {
                        depthAnim.cancel();
                    }
                }
            }
            // The pair is dropped only in the running branch.
            mLauncherContentAnimForFolder = null;
        }
    }

    /**
     * 提前取消上滑至最近任务手势if需要
     */
    public void cancelGestureToRecentIfNeed(String reason) {
        // Does nothing when no swipe-to-recent controller is registered.
        SwipeToRecentTouchController controller = findTouchController(SwipeToRecentTouchController.class);
        if (controller != null) {
            controller.cancelGestureToRecent(reason);
        }
    }

    public boolean isDraggingStateOrAnimatingToOverview() {
        // Reports the controller's dragging or animating-to-overview state only when it says
        // overview is possible; otherwise false.
        SwipeToRecentTouchController controller = findTouchController(SwipeToRecentTouchController.class);
        if (controller != null && controller.isPossibleGotoOverview()) {
            return controller.isDragingStateOrAnimationgToOverview();
        }
        return false;
    }

    public void onFoldStateChange(boolean isFolded) {
        // Forwards to the first swipe-to-recent controller only and stops there.
        for (TouchController controller : mControllers) {
            if (controller instanceof SwipeToRecentTouchController) {
                ((SwipeToRecentTouchController) controller).onFoldStateChange(isFolded);
                return;
            }
        }
    }

    public PageIndicatorTouchHelper getPageIndicatorTouchHelper() {
        return mPageIndicatorTouchHelper;
    }

    /**
     * True only when the workspace exists, the current page is valid, its cell layout and child
     * container exist, and that container has a non-empty visible rect on screen; each false path
     * logs why.
     */
    private boolean isCurPageInWorkspaceEnable() {
        if (mWorkspaceRef != null) {
            Workspace workspace = mWorkspaceRef.get();
            if (workspace != null) {
                int page = workspace.getCurrentPage();
                if (page == PagedView.INVALID_PAGE) {
                    ConfigLogUtils.logValue(page, "isCurPageInWorkspaceEnable,page is INVALID_PAGE,page=",TAG);
                    return false;
                }
                CellLayout cl = (CellLayout) workspace.getPageAt(page);
                if (cl == null) {
                    ConfigLogUtils.logValue(page, "isCurPageInWorkspaceEnable,cellLayout is null,page=",TAG);
                    return false;
                }
                ShortcutAndWidgetContainer shortcutAndWidgetContainer = cl.getShortcutsAndWidgets();
                if (shortcutAndWidgetContainer == null) {
                    ConfigLogUtils.logValue(page, "isCurPageInWorkspaceEnable,shortcutAndWidgetContainer is null, page=",TAG);
                    return false;
                }
                Rect rect = new Rect();
                // An empty global visible rect means no part of the container is on screen, which
                // counts as disabled.
                shortcutAndWidgetContainer.getGlobalVisibleRect(rect);
                if (rect.isEmpty()) {
                    LogUtils.w(TAG, "isCurPageInWorkspaceEnable,shortcutAndWidgetContainer is empty, page=" + page);
                    return false;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "isCurPageInWorkspaceEnable,page=" + page +
                            ", count=" + shortcutAndWidgetContainer.getChildCount());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 修改当前屏幕的alpha
     */
    public void trySetAlphaWithoutAnim(Workspace workspace, float alpha) {
        // The page and container checks only gate the call; the alpha itself is applied through
        // mAnimationImp to this layer, not to the page.
        int curPage = workspace.getCurrentPage();
        if (curPage == PagedView.INVALID_PAGE) {
            ConfigLogUtils.logValue(curPage, "trySetAlphaWithoutAnim,page is null, page=",TAG);
            return;
        }
        CellLayout curCellLayout = (CellLayout) workspace.getPageAt(curPage);
        if (curCellLayout == null) {
            ConfigLogUtils.logValue(curPage, "trySetAlphaWithoutAnim,cellLayout is null, page=",TAG);
            return;
        }
        ShortcutAndWidgetContainer shortcutAndWidgetContainer = curCellLayout.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            ConfigLogUtils.logValue(curPage, "trySetAlphaWithoutAnim,shortcutAndWidgetContainer is null, page=",TAG);
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "trySetAlphaWithoutAnim,page=" + curPage + ", count=" + shortcutAndWidgetContainer.getChildCount());
        }
        mAnimationImp.setAlphaWithoutAnim(alpha, 128);
    }

    public boolean isWindowVisiblity() {
        return mWindowVisiblity;
    }

    /**
     * Used when finish binding items in launcher
     * Tag that controllers need recreated because of finish binding items
     */
    public void setRecreateControllersFromFinishBindingItems() {
        // Consumed and reset by recreateControllers when it meets an old swipe-to-recent
        // controller.
        mRecreateControllersFromFinishBindingItems = true;
    }

    /**
     * Init the fade-in animation of launcher.
     */
    public void startFadeInAnim() {
        // Runs 0 to 1 over 500 ms; the start callback hides the layer before the first frame and
        // the end callback, which also runs on cancel, leaves it fully opaque.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setInterpolator(new COUIEaseInterpolator());
        animator.setDuration(FADE_IN_ANIM_DURATION);
        animator.addUpdateListener(valueAnimator -> updateFadeInAlpha(valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1f);
            }
        });
        animator.start();
    }

    private void updateFadeInAlpha(ValueAnimator valueAnimator) {
        float alpha = (float) valueAnimator.getAnimatedValue();
        // Maps the animated fraction onto the 0 to 1 range before applying it, so mTargetAlpha
        // follows each frame.
        setAlpha(Utilities.mapRange(alpha, 0.0F, 1.0F));
    }

    /**
     * Lasts only for the current gesture, since the next ACTION_DOWN clears it.
     */
    public void disableSplitMotionEventsOnce() {
        LogUtils.i(TAG, "disableSplitMotionEventsOnce");
        mDisableSplitMotionEventsOnce = true;
    }

    @Override
    public boolean onScreenLockStateChange(ScreenLockState screenLockState) {
        if (ScreenLockState.Companion.isLoggableVerbose()) {
            LogUtils.v(TAG, "onScreenLockStateChange:" + screenLockState + ", caller=" + Debug.getCallers(3));
        }
        // 2: locked, 1: unlocked
        if (screenLockState.getLockState() == 2) {
            if (screenLockState.isHandled()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onScreenLockStateChange,STATE_LOCK,has handled,do nothing");
                }
                return true;
            }
            // A locked state that nobody handled yet is left entirely to the workspace.
            return onScreenLockStateChangeByWorkspace(screenLockState);
        } else if (screenLockState.getLockState() == 1) {
            if (screenLockState.isHandled()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,has handled,do nothing");
                }
                return true;
            }
            //如果disable了解锁动画，需要将mAlpha设置为1(完全可见)
            if (LauncherAnimConfig.INSTANCE.isUnLockAnimDisable()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,isUnLockAnimDisable");
                }
                mAnimationImp.setAlphaWithoutAnim(1f, 128);
                // Even with alpha forced to 1 the workspace still gets to handle the unlock.
                return onScreenLockStateChangeByWorkspace(screenLockState);
            }

            // The unlock animation path needs a visible current page and no flexible task view;
            // otherwise alpha goes to 1 and the state is marked handled here.
            if (!SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView() && isCurPageInWorkspaceEnable()) {
                com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) BaseActivity.fromContext(getContext());
                if (launcher != null) {
                    // During an app transition with content animation, or a window animation,
                    // alpha goes to 1 and the workspace is skipped.
                    if (((launcher.isAppTransitionAnimRunning() && launcher.isAppTransitionWithContentAnim()) || launcher.isAppWindowAnimRunning())) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,launcher in open or close animation");
                        }
                        mAnimationImp.setAlphaWithoutAnim(1f, 128);
                        screenLockState.setHasHandled(true);
                        return true;
                    }
                    // Because && binds tighter than ||, a recreated launcher counts only together
                    // with showing the screen without the unlock animation.
                    if (launcher.isBindingItems() || launcher.isInState(LauncherState.BACKGROUND_APP) || launcher.mReCreated && launcher.isShowScreenWithoutUnLockAnim()) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,isBindingItems or relaunch by uiMode change, ignore");
                        }
                        mAnimationImp.setAlphaWithoutAnim(1f, 128);
                        screenLockState.setHasHandled(true);
                        return true;
                    }
                    // These cases force alpha to 1 but do not mark the state handled, so the
                    // checks below and the workspace still run.
                    if (launcher.mIsIgnoreUnLockScreenAnimation || !launcher.isResumed() || launcher.getModel().getIsPowerSaveModeState()) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,!isResumed or IsPowerSaveModeState or mIsIgnoreUnLockScreenAnimation");
                        }
                        mAnimationImp.setAlphaWithoutAnim(1f, 128);
                    }
                    // Runs after the previous check, so when an assist screen is shown its alpha,
                    // 0 or 1 depending on a feature option, wins.
                    if (launcher.isAssistScreenShown()|| launcher.isAssistScreenShownWhenResume) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK, isAssistScreenShown");
                        }
                        float alpha = FeatureOption.isSupportRealmeHiAssistant() ? 0f : 1f;
                        mAnimationImp.setAlphaWithoutAnim(alpha, 128);
                    }
                }
                // The workspace has the final say and its result is returned.
                return onScreenLockStateChangeByWorkspace(screenLockState);
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onScreenLockStateChange,STATE_UNLOCK,isInFlexibleTaskView or !isCurPageInWorkspaceEnable");
                }
                mAnimationImp.setAlphaWithoutAnim(1f, 128);
                screenLockState.setHasHandled(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the workspace's answer, or false when the workspace is gone.
     */
    private boolean onScreenLockStateChangeByWorkspace(ScreenLockState screenLockState) {
        if (mWorkspaceRef != null) {
            Workspace workspace = mWorkspaceRef.get();
            if (workspace != null) {
                return workspace.onScreenLockStateChange(screenLockState);
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onScreenLockStateChangeByWorkspace: Workspace disable");
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null event is not handled.
        if (ev == null) {
            LogUtils.d(TAG, "dispatchTouchEvent, ev == null, return false");
            return false;
        }
        // Clearing on each new gesture means a flag set between gestures is gone before it can
        // take effect.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mDisableSplitMotionEventsOnce) {
                LogUtils.i(TAG, "dispatchTouchEvent, the last events are done, reset " +
                        "mDisableSplitMotionEventsOnce.");
                mDisableSplitMotionEventsOnce = false;
            }
        }
        // Returning true swallows the extra finger so children never see a second pointer.
        if (mDisableSplitMotionEventsOnce && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            LogUtils.w(TAG, "dispatchTouchEvent, disable split motion events.");
            return true;
        }

        // Ignore ACTION_DOWN and ACTION_UP while a global drag is in progress.
        if (mDragController.isGlobalDragging() &&
                (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_UP)) {
            LogUtils.i(TAG, "dispatchTouchEvent action DOWN/UP return true for isGlobalDragging");
            return true;
        }
        // On fold screens in gesture navigation, a down whose edge flags have bit 0x100 clear
        // refreshes the input monitor's event time and lets it check whether it is still valid.
        if (AppFeatureUtils.isFoldScreen() &&
                (DisplayController.getNavigationMode(getContext()) == DisplayController.NavigationMode.NO_BUTTON) &&
                ev.getActionMasked() == MotionEvent.ACTION_DOWN && ((ev.getEdgeFlags() & 0x100) == 0)) {
            InputMonitorRestoreHelper.refreshCurrentEventTime();
            InputMonitorRestoreHelper.maybeInputMonitorInvalidate();
        }
        // Every event that gets this far tries to record the first-enter flag; after the cached
        // flag is true this costs only a field check.
        setHasEnterLauncher();
        // The resize frame gets a first look at the event before normal dispatch.
        ItemResizeFrame.tryFastHandleMotionEvent(mActivity, ev);
        // The indicator helper sees the event after the layer's own dispatch, and its result does
        // not change what is returned.
        boolean handled = super.dispatchTouchEvent(ev);
        mPageIndicatorTouchHelper.dispatchTouchEvent(ev);
        return handled;
    }

    @Override
    public void dispatchTouchEventInject(MotionEvent ev) {
        // Hook that hands the event to the drag controller.
        mDragController.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mWindowVisiblity = visibility == VISIBLE;
    }

    private void setHasEnterLauncher() {
        // Writes the preference at most once, and only after binding has finished; apply stores it
        // asynchronously while the field is set at once.
        if (hasEnterLauncher() || !ExpandDataManager.INSTANCE.getLauncherFinishBindFlag()) {
            return;
        }
        LogUtils.d(TAG, "setHasEnterLauncher");
        LauncherSharedPrefs.getLauncherPrefs(mContext).edit().putBoolean(HAS_ENTER_LAUNCHER, true).apply();
        mHasEnterLauncher = true;
    }

    @Override
    public void dispatchGetDisplayList() {
        // Errors while rebuilding display lists are logged and swallowed.
        try {
            super.dispatchGetDisplayList();
        } catch (Exception e) {
            LogUtils.e(TAG, "dispatchGetDisplayList error: ", e);
        }
    }

    @Override
    public String toString() {
        // Adds the current alpha and pending layout state to the base description for logs.
        return new StringBuffer().append(super.toString())
                .append(", alpha=").append(getAlpha())
                .append(", isLayoutRequested=").append(isLayoutRequested())
                .toString();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Makes the page indicator focusable when it is not fully transparent so key navigation
        // can reach it; it is never made unfocusable here.
        Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getPageIndicator() != null &&
                launcher.getWorkspace().getPageIndicator().getAlpha() != 0) {
            launcher.getWorkspace().getPageIndicator().setFocusable(true);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onChildIndicesUpdate(int index, int view) {
        // Rebuilds the list with at most the given child index, kept when that child is a drag
        // view or resize frame; an index with no child leaves the list empty.
        mTopViewIndices.clear();
        if (getChildAt(view) instanceof DragView) {
            mTopViewIndices.add(view);
        }
        if (getChildAt(view) instanceof ItemResizeFrame) {
            mTopViewIndices.add(view);
        }
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int drawingPosition) {
        // With no recorded top views the order is the plain index order.
        if (mTopViewIndices == null || mTopViewIndices.isEmpty()) {
            return drawingPosition;
        }
        mValidTopIndicesCache.clear();
        // Reuses the flag array and reallocates it only when the child count changed.
        if (mUsedTopIndices == null || mUsedTopIndices.length != childCount) {
            mUsedTopIndices = new boolean[childCount];
        } else {
            Arrays.fill(mUsedTopIndices, false);
        }
        for (int topIndex : mTopViewIndices) {
            // Out-of-range and repeated indices are dropped, keeping the order in which the rest
            // were recorded.
            if (topIndex >= 0 && topIndex < childCount && !mUsedTopIndices[topIndex]) {
                mValidTopIndicesCache.add(topIndex);
                mUsedTopIndices[topIndex] = true;
            }
        }
        int topViewCount = mValidTopIndicesCache.size();
        if (topViewCount == 0) {
            return drawingPosition;
        }
        // Top views take the last drawing slots; with 5 children and top [1], slot 4 maps to 1 and
        // slots 0 to 3 map to 0, 2, 3, 4.
        int normalViewCount = childCount - topViewCount;
        if (drawingPosition >= normalViewCount) {
            return mValidTopIndicesCache.get(drawingPosition - normalViewCount);
        }

        mTopSetCache.clear();
        mTopSetCache.addAll(mValidTopIndicesCache);
        // Counts the non-top children in index order until the requested slot is reached.
        for (int normalIndex = 0, slot = 0; normalIndex < childCount; normalIndex++) {
            if (!mTopSetCache.contains(normalIndex)) {
                if (slot == drawingPosition) {
                    return normalIndex;
                }
                slot++;
            }
        }
        // Not reached when the valid tops are distinct and in range; returning drawingPosition keeps the mapping
        // defined anyway.
        return drawingPosition;
    }

    /**
     * Returns the live instance, which later calls to setWindowInsets overwrite in place.
     */
    public Rect getSystemWindowInsets() {
        return mSystemWindowInsets;
    }

    @Override
    public void setWindowInsets(Rect insets) {
        // Copies the insets before passing them on to the children through the root view helper.
        mSystemWindowInsets.set(insets);
        OplusLauncherRootView.dispatchSystemWidowInsets(this, insets);
    }

    /**
     * In the toggle bar state, posts a reapply of that state's blur and checks the state again
     * when it runs, since it may have changed by then; the return value is always false.
     */
    public boolean checkResetBackgroundFlag(final com.android.launcher.Launcher launcher) {
        if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
            launcher.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                        launcher.getDepthController().setBlurWithoutAnim(
                                launcher.getStateManager().getState().getBlur(launcher));
                    }
                }
            });
        }
        return false;
    }

    public void setTargetAlpha(float alpha) {
        mTargetAlpha = alpha;
    }

    public float getTargetAlpha() {
        return mTargetAlpha;
    }

    /**
     * The flag is raised only around this one call so mTargetAlpha keeps the value other callers
     * asked for.
     */
    public void setAlphaByTaskView(float alpha) {
        mIsAlphaSetByTaskView = true;
        setAlpha(alpha);
        mIsAlphaSetByTaskView = false;
    }

    @Override
    public void setAlpha(float alpha) {
        // Every caller except the task view also updates the target alpha.
        if (!mIsAlphaSetByTaskView) {
            mTargetAlpha = alpha;
        }
        float oldValue = getAlpha();
        super.setAlpha(alpha);
        // Logs with a caller trace only when the helper says the change is worth logging.
        if (FunctionsKt.shouldPrintAlphaLog(alpha, oldValue) && LogUtils.isLoggableInfo()) {
            StringBuilder builder = new StringBuilder();
            builder.append("setAlpha:").append(oldValue).append("-->");
            builder.append(alpha).append("; caller=");
            CallerTraceLogger.log(builder, 10, TAG);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setTranslationY(float translationY) {
        float oldValue = getTranslationY();
        super.setTranslationY(translationY);
        // Logs only when translation moves to or away from zero, not on every frame in between.
        if ((oldValue == 0 && translationY != 0)
                || (oldValue != 0 && translationY == 0)) {
            if (LogUtils.isLoggableInfo()) {
                StringBuilder builder = new StringBuilder();
                builder.append("setTranslationY: ").append(oldValue);
                builder.append(" -> ").append(translationY).append("; ");
                CallerTraceLogger.log(builder, 7, TAG);
            }
        }
    }

    @Override
    public void setScaleX(float scaleX) {
        float oldScaleX = getScaleX();
        // A NaN scale is ignored and the previous scale kept; it is logged with a caller trace.
        if (!Float.isNaN(scaleX)) {
            super.setScaleX(scaleX);
        } else {
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.log(FloatMessageBuilder.build("setScaleX ",scaleX," "), 7, TAG);
            }
        }
        // Also logs when leaving scale 1, so a NaN sent while at 1 is logged twice.
        if (oldScaleX == 1f && scaleX != 1f) {
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.log(FloatMessageBuilder.build("setScaleX ",scaleX,"; "), 7, TAG);
            }
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        // A NaN scale is ignored and logged, keeping the previous value.
        if (!Float.isNaN(scaleY)) {
            super.setScaleY(scaleY);
        } else {
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.log(FloatMessageBuilder.build("setScaleY ",scaleY," "), 7, TAG);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE is blocked while the bracket space runs; hiding still works and is logged.
        if (mIsBracketSpaceRunning && visibility == VISIBLE) {
            Log.d(TAG, "setVisibility: bracket space running, can't change visibility to VISIBLE");
            return;
        }
        if (visibility !=  VISIBLE && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, String.format("setVisibility visibility=%d getCallers=" +
                    Debug.getCallers(5), visibility));
        }
        super.setVisibility(visibility);
    }

    public void setBracketSpaceRunning(boolean bracketSpaceRunning) {
        mIsBracketSpaceRunning = bracketSpaceRunning;
    }

    public boolean getIsBracketSpaceRunning() {
        return mIsBracketSpaceRunning;
    }

    /**
     * reset views when drag ends
     * @param view 被drop到WS的view
     */
    private static void applyRestoreState(View view, Runnable onCompleteRunnable) {
        // Clears the long-click press state, restores the folder icon's dark color filter, makes
        // the view visible and reapplies its selection, all before the caller's runnable runs.
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).mOPlusBtvExtV2.resetPressAnimStateForLongClick();
        } else if (view instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon icon = (FlexibleFolderIcon) view;
            icon.resetPressAnimStateForLongClick(false);
            icon.restoreDarkColorFilter();
        }
        view.setVisibility(VISIBLE);
        if (view instanceof ISelectable) {
            ISelectable selectable = (ISelectable) view;
            if (StateSwitchUtils.shouldShowSelectedIcon() && selectable.isSelectIconVisible()) {
                selectable.reapplySelectState();
            }
        }
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }
    }

    /**
     * Detaches the helper's recent end listener first, then cancels its animations.
     */
    private static void clearSwipeHelper(SwipeToRecentAnimationHelper helper) {
        helper.removeRecentEndListener();
        helper.cancelAllAnimationIfNeed();
    }

    public AnimationImpl getAnimationImpl() {
        return mAnimationImp;
    }
}
