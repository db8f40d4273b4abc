/*
 * Lays out and styles the drag-and-drop target bar shown at the top of the launcher during a drag.
 * It positions the bar with margins chosen by device type, fold state, rotation and split-screen
 * mode, and lays its children out itself using padding that can include the foreground drawable's
 * padding. The bar's background colour follows the wallpaper brightness in edit mode. It registers
 * with the launcher mode manager while attached, and hides the status bar while it is visible. The
 * exit animation drives a spring from 1 to 0 and hides the bar when that finishes.
 */
package com.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.common.config.ScreenInfo;
import com.android.common.util.ScreenUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.ButtonDropTarget;
import com.android.launcher3.DropTargetBar;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.util.DisplayController;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.quickstep.utils.SystemBarHelper;

import java.util.ArrayList;

public class OplusDropTargetBar extends DropTargetBar implements LauncherModeManager.LauncherModelChangeCallback {
    private static final String TAG = "OplusDropTargetBar";
    private static final float MINIMAL_VISIBLE_CHANGE = 0.001f;
    private static final float VIEW_ANIM_RESPONSE_1 = 0.3f;

    /**
     * Foreground drawable padding, filled in by setForegroundGravity and read by the padding
     * helpers; all four stay 0 unless the foreground fills the view.
     */
    @ViewDebug.ExportedProperty(category = "padding")
    private int mForegroundPaddingBottom = 0;
    @ViewDebug.ExportedProperty(category = "padding")
    private int mForegroundPaddingLeft = 0;
    @ViewDebug.ExportedProperty(category = "padding")
    private int mForegroundPaddingRight = 0;
    @ViewDebug.ExportedProperty(category = "padding")
    private int mForegroundPaddingTop = 0;
    private COUISpringAnimation mAlphaDragCancelAnim;
    /**
     * Brightness last applied to the background, so onWallpaperBrightnessChanged can skip repaints
     * when nothing changed.
     */
    private boolean mBright = false;
    private Launcher mLauncher;

    public OplusDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must resolve to a Launcher activity, or this cast throws ClassCastException.
        mLauncher = (Launcher) BaseActivity.fromContext(context);
        initDropTargetBarBackground(WallpaperResolver.isWorkspaceEditModeBright());
    }

    /**
     * Static entry point for wiring the bar to the launcher's drag controller; it does nothing if
     * the launcher or its controller is still null.
     */
    public static void setupDragController(OplusDropTargetBar dropTargetBar) {
        dropTargetBar.setup();
    }

    /**
     * When the foreground sits inside the padding the larger value wins, otherwise both add up:
     * view padding 10 and foreground padding 4 give 10 or 14.
     */
    private int getPaddingBottomWithForeground() {
        if (isForegroundInsidePadding()) {
            return Math.max(this.mPaddingBottom, this.mForegroundPaddingBottom);
        }
        return this.mPaddingBottom + this.mForegroundPaddingBottom;
    }

    private int getPaddingTopWithForeground() {
        if (isForegroundInsidePadding()) {
            return Math.max(this.mPaddingTop, this.mForegroundPaddingTop);
        }
        return this.mPaddingTop + this.mForegroundPaddingTop;
    }

    /**
     * Recolours the existing background in place; a background that is not a GradientDrawable
     * keeps its colour, though mBright is still updated.
     */
    private void initDropTargetBarBackground(boolean bright) {
        mBright = bright;
        Drawable background = getBackground();
        int colorRes = bright ? com.android.launcher3.R.color.drop_bar_normal_color_bright
                : com.android.launcher3.R.color.drop_bar_normal_color_dark;
        int color = getResources().getColor(colorRes, null);
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    private void setup() {
        Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getDragController() != null) {
            setup(this.mLauncher.getDragController());
        }
    }

    /**
     * Picks top, left and right margins from dimension resources by device class; the bottom
     * margin is always 0. On tablets and on small screens, split-screen mode anchors the top to
     * the status bar height. Large displays that are neither tablets nor folded choose by
     * rotation.
     */
    private void refreshLocation() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int splitLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.split_left_right);
        int statusBarHeight = ScreenInfo.getStatusBarHeight(this.mLauncher);
        int foldBigLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.fold_big_left_right);
        int foldBigLandLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.fold_big_land_left_right);
        int foldBigTop = (int) getResources().getDimension(com.android.launcher3.R.dimen.fold_big_top);
        getResources().getDimension(com.android.launcher3.R.dimen.fold_big_land_top);
        int straightLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.straight_left_right);
        int straightTop = (int) getResources().getDimension(com.android.launcher3.R.dimen.straight_top);
        int tablePortraitLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.table_portrait_left_right);
        int tableLandLeftRight = (int) getResources().getDimension(com.android.launcher3.R.dimen.table_land_left_right);
        int tableFoldBigTop = (int) getResources().getDimension(com.android.launcher3.R.dimen.table_fold_big_top);
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (ScreenUtils.isTablet()) {
                if (ScreenUtils.isTabletInLongSize()) {
                    // A null display id is passed on when there is no launcher; how that is
                    // handled is left to MultiWindowManager.
                    Integer displayId;
                    Launcher launcher = this.mLauncher;
                    if (launcher != null) {
                        displayId = launcher.getDisplayId();
                    } else {
                        displayId = null;
                    }
                    if (MultiWindowManager.isInSplitScreenMode(displayId)) {
                        marginLayoutParams.setMargins(tablePortraitLeftRight, statusBarHeight, tablePortraitLeftRight, 0);
                    } else {
                        marginLayoutParams.setMargins(tablePortraitLeftRight, tableFoldBigTop, tablePortraitLeftRight, 0);
                    }
                } else {
                    marginLayoutParams.setMargins(tableLandLeftRight, tableFoldBigTop, tableLandLeftRight, 0);
                }
            } else if (ScreenUtils.isFoldScreenFolded()) {
                Integer displayId;
                Launcher launcher = this.mLauncher;
                if (launcher != null) {
                    displayId = launcher.getDisplayId();
                } else {
                    displayId = null;
                }
                if (MultiWindowManager.isInSplitScreenMode(displayId)) {
                    marginLayoutParams.setMargins(splitLeftRight, statusBarHeight, splitLeftRight, 0);
                } else {
                    marginLayoutParams.setMargins(straightLeftRight, straightTop, straightLeftRight, 0);
                }
            } else {
                int rotation = DisplayController.INSTANCE.get(getContext()).getInfo().rotation;
                // Rotations 0 and 2 are the natural orientation and its upside-down form, so they
                // share the portrait side margins.
                if (rotation == 0 || rotation == 2) {
                    marginLayoutParams.setMargins(foldBigLeftRight, foldBigTop, foldBigLeftRight, 0);
                } else {
                    marginLayoutParams.setMargins(foldBigLandLeftRight, foldBigTop, foldBigLandLeftRight, 0);
                }
            }
        } else {
            Integer displayId;
            Launcher launcher = this.mLauncher;
            if (launcher != null) {
                displayId = launcher.getDisplayId();
            } else {
                displayId = null;
            }
            if (MultiWindowManager.isInSplitScreenMode(displayId)) {
                // In split screen the bar sits below the status bar plus an extra split-specific
                // offset.
                marginLayoutParams.setMargins(splitLeftRight, statusBarHeight + ((int) getResources().getDimension(com.android.launcher3.R.dimen.split_drop_target_margin_top)), splitLeftRight, 0);
            } else {
                marginLayoutParams.setMargins(straightLeftRight, straightTop, straightLeftRight, 0);
            }
        }
        setLayoutParams(marginLayoutParams);
    }

    @Override
    public void animateToVisibility(boolean isVisible) {
        // Requests to show the bar outside All Apps are ignored when a batch drag manager exists
        // but is not dragging. With no batch drag manager the request goes through.
        if (isVisible && !this.mLauncher.isInState(LauncherState.ALL_APPS) && this.mLauncher.getBatchDragViewManager() != null && !this.mLauncher.getBatchDragViewManager().isDragging()) {
            return;
        }
        // Read before calling super so the comparison uses the visibility from before this call.
        boolean visibilityChanged = this.mVisible != isVisible;
        super.animateToVisibility(isVisible);
        // The status bar is toggled only on a real change and never in split screen: it is hidden
        // while the bar shows and restored when it hides.
        if (visibilityChanged && !MultiWindowManager.isInSplitScreenMode(this.mLauncher.getDisplayId())) {
            if (isVisible) {
                SystemBarHelper.INSTANCE.hideStatusBar(this.mLauncher.getWindow());
            } else {
                SystemBarHelper.INSTANCE.showStatusBar(this.mLauncher.getWindow());
            }
        }
    }

    public int getPaddingLeftWithForeground() {
        if (isForegroundInsidePadding()) {
            return Math.max(this.mPaddingLeft, this.mForegroundPaddingLeft);
        }
        return this.mPaddingLeft + this.mForegroundPaddingLeft;
    }

    public int getPaddingRightWithForeground() {
        if (isForegroundInsidePadding()) {
            return Math.max(this.mPaddingRight, this.mForegroundPaddingRight);
        }
        return this.mPaddingRight + this.mForegroundPaddingRight;
    }

    /**
     * Places each non-GONE child at its measured size, using the same gravity rules FrameLayout
     * uses. Horizontal placement uses the absolute gravity, which resolves START and END for the
     * layout direction. Vertical placement uses the raw gravity.
     */
    public void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int paddingLeftWithForeground = getPaddingLeftWithForeground();
        int paddingRightWithForeground = width - getPaddingRightWithForeground();
        int paddingTopWithForeground = getPaddingTopWithForeground();
        int paddingBottomWithForeground = height - getPaddingBottomWithForeground();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != View.GONE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                int measuredWidth = childAt.getMeasuredWidth();
                int measuredHeight = childAt.getMeasuredHeight();
                int gravity = layoutParams.gravity;
                // A gravity of -1 means none was set, so the child defaults to top-start.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }
                int absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
                int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                // 7 is the horizontal gravity mask; 1 below is CENTER_HORIZONTAL and 5 is RIGHT.
                int horizontalGravity = absoluteGravity & 7;
                int childLeft;
                if (horizontalGravity == 1) {
                    // Centres within the padded area. For example, width 1000, no padding, a child
                    // 200 wide and no margins give (1000 - 200) / 2 = 400.
                    childLeft = (((paddingRightWithForeground - paddingLeftWithForeground) - measuredWidth) / 2) + paddingLeftWithForeground + layoutParams.leftMargin - layoutParams.rightMargin;
                } else if (horizontalGravity != 5) {
                    childLeft = paddingLeftWithForeground + layoutParams.leftMargin;
                } else if (forceLeftGravity) {
                    childLeft = 0;
                } else {
                    childLeft = (paddingRightWithForeground - measuredWidth) - layoutParams.rightMargin;
                }
                int childTop;
                // 16 is CENTER_VERTICAL, 48 is TOP and 80 is BOTTOM; any other vertical value is
                // laid out like TOP.
                if (verticalGravity == 16) {
                    childTop = (((paddingBottomWithForeground - paddingTopWithForeground) - measuredHeight) / 2) + paddingTopWithForeground + layoutParams.topMargin - layoutParams.bottomMargin;
                } else if (verticalGravity == 48) {
                    childTop = layoutParams.topMargin + paddingTopWithForeground;
                } else if (verticalGravity != 80) {
                    childTop = layoutParams.topMargin + paddingTopWithForeground;
                } else {
                    childTop = (paddingBottomWithForeground - measuredHeight) - layoutParams.bottomMargin;
                }
                childAt.layout(childLeft, childTop, childLeft + measuredWidth, measuredHeight + childTop);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the manager only calls onChange
        // while the bar is attached.
        LauncherModeManager.getInstance().registerChangeCallback(this);
    }

    @Override
    public void onChange() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusDropTargetBar#onChange");
        // The work is posted to the view's message queue, so the trace section covers only the
        // posting and not the run.
        post(new ChangeRunnable(this, 0));
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered before super so no mode change arrives during teardown.
        LauncherModeManager.getInstance().unregisterChangeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bar lays out its own children, and the right-gravity override is always off here.
        layoutChildren(left, top, right, bottom, false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY. When both dimensions are exact, each child gets the
        // parent's full specs and the bar takes that exact size. Otherwise FrameLayout's measuring
        // is used.
        if (widthMode == 1073741824 && heightMode == 1073741824) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reads the current edit-mode brightness and repaints only when it differs from mBright;
     * postInvalidate allows this to be called off the UI thread.
     */
    public void onWallpaperBrightnessChanged() {
        boolean isWorkspaceEditModeBright = WallpaperResolver.isWorkspaceEditModeBright();
        if (this.mBright == isWorkspaceEditModeBright) {
            return;
        }
        initDropTargetBarBackground(isWorkspaceEditModeBright);
        postInvalidate();
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        super.setForegroundGravity(foregroundGravity);
        Drawable foreground = getForeground();
        // 119 is Gravity.FILL. Only a filling foreground contributes padding, and if its
        // getPadding returns false the previous values are kept.
        if (getForegroundGravity() == 119 && foreground != null) {
            Rect rect = new Rect();
            if (foreground.getPadding(rect)) {
                this.mForegroundPaddingLeft = rect.left;
                this.mForegroundPaddingTop = rect.top;
                this.mForegroundPaddingRight = rect.right;
                this.mForegroundPaddingBottom = rect.bottom;
            }
        } else {
            this.mForegroundPaddingLeft = 0;
            this.mForegroundPaddingTop = 0;
            this.mForegroundPaddingRight = 0;
            this.mForegroundPaddingBottom = 0;
        }
    }

    // Insets are intentionally ignored.
    @Override
    public void setInsets(Rect insets) {}

    @Override
    public void setup(DragController dragLayer) {
        // Registering again is a no-op, which stops repeated setup calls from adding the bar and
        // its targets twice.
        if (dragLayer.getListeners().contains(this)) {
            return;
        }
        ArrayList listeners = dragLayer.getListeners();
        // The bar goes in at index 0, ahead of any listeners already in the list.
        listeners.add(0, this);
        int i = 0;
        // Each drop target is added to the controller both as a drag listener and as a drop
        // target; an empty mDropTargets array adds nothing beyond the bar.
        while (true) {
            ButtonDropTarget[] dropTargets = this.mDropTargets;
            if (i >= dropTargets.length) {
                return;
            }
            dragLayer.addDragListener(dropTargets[i]);
            dragLayer.addDropTarget(this.mDropTargets[i]);
            i++;
        }
    }

    @Override
    public void startExitAnim() {
        // The spring animation is created once and reused on later calls. Its end listener makes
        // the bar GONE whenever a run ends, whether it finished or was canceled.
        if (this.mAlphaDragCancelAnim == null) {
            COUISpringAnimation animation = new COUISpringAnimation(this, COUIDynamicAnimation.z);
            animation.value = 1.0f;
            animation.startValueSet = true;
            animation.velocity = 0.0f;
            animation.k(0.001f);
            this.mAlphaDragCancelAnim = animation;
            animation.a(new COUIDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(COUIDynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                    OplusDropTargetBar.this.setVisibility(View.GONE);
                }
            });
        }
        // A run still in progress is dealt with before the spring is set up again.
        COUIDynamicAnimation runningAnimation = this.mAlphaDragCancelAnim;
        if (runningAnimation.running) {
            runningAnimation.c();
        }
        // A fresh spring is built on every call with final position 0, and the start value is
        // reset to 1, so each exit goes from 1.0 toward 0.0 regardless of where an earlier run
        // stopped.
        COUISpringForce springForce = SpringForceFactory.create(1.0f, 0.0f, 0.3f);
        springForce.finalPosition = 0.0f;
        COUISpringAnimation alphaAnimation = this.mAlphaDragCancelAnim;
        alphaAnimation.A = springForce;
        alphaAnimation.value = 1.0f;
        alphaAnimation.startValueSet = true;
        alphaAnimation.v();
    }
}
