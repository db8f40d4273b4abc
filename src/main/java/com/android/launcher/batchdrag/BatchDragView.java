/*
 * Moves a drag view during multi-item (batch) drags. It draws an optional count badge over its
 * content and follows the touch point, directly or, for the head view while the tail animation
 * runs, through per-axis springs. It then animates itself to a drop position, either with a
 * fixed-duration ValueAnimator or with a spring animation set. Each drop animation records its
 * from and to rects and the workspace page current at its start, so getRectFrom and
 * updateAndGetRectTo can correct for later page or scroll changes. When an animation ends, its
 * completion callback runs; with end style 0 the view then removes itself and clears its
 * animators.
 */
package com.android.launcher.batchdrag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher.SpringForceFactory;
import com.android.launcher.ViewLogHelper;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.uiutil.ShadowUtils;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

import geometry.GeometryUtils;
import mathutils.MathUtils2;

public class BatchDragView extends OplusDragView {
    /**
     * Every end listener in this class compares animationEndStyle with 0: on 0 the view calls
     * remove() and clearAnimatedView() after the callback, while any other value, such as 2,
     * leaves it attached.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;
    private static final boolean DEBUG_LAYOUT = false;
    private static final String TAG = "BatchDragView";
    /**
     * Workspace page current when the latest drop animation was set up; getRectFrom compares it
     * with the current page to decide whether mRectFrom must be shifted.
     */
    private int mAnimateStartPage;
    /**
     * Badge renderer used by draw; while it is null no count is drawn.
     */
    private BatchDragCountRender mBatchCountRender;
    /**
     * Shared with the renderer and the spring animation set: applyCountState animates alpha from 0
     * to 255 and scale from 0 to 1, and lastFadeInState stops it restarting for a repeated state.
     */
    private BatchDragCountRender.DrawParams mDragCountParams;
    /**
     * Only a head view registers as a state listener, builds the X/Y springs on attach, runs count
     * fades and routes translation through springs.
     */
    private boolean mIsBatchHead;
    private View mOriginalView;
    /**
     * Set at the start of each drop animation; getRectFrom returns it, shifted by whole pages if
     * the workspace page has changed since then.
     */
    private Rect mRectFrom;
    /**
     * Read live on every animation frame rather than captured, so updateRectTo can retarget an
     * animation that is already running.
     */
    private Rect mRectTo;
    /**
     * Built by animateViewIntoPosition(View, boolean, boolean, Runnable); the end runnable there
     * replays it when delay is set outside the normal-state path, and callers can run it again.
     */
    public Runnable mRefreshSelectAndText;
    /**
     * Current count springs; their end listeners null these fields, so null means no count
     * animation of that kind is in flight.
     */
    private COUISpringAnimation mSpringDragCountAlphaAnimator;
    private COUISpringAnimation mSpringDragCountScaleAnimator;
    /**
     * Shapes the derived drop duration and is the default motion curve when the caller does not
     * supply both interpolators.
     */
    private final TimeInterpolator mCubicEaseOutInterpolator = Interpolators.DEACCEL_1_5;
    /**
     * The anchor's scrollX at animation start is kept beside it; each frame adds initial minus
     * current scroll, e.g. start 0 and now 120 moves the view 120 px left so it tracks the
     * scrolled anchor.
     */
    private View mAnchorView = null;
    private int mAnchorViewInitialScrollX = 0;
    /**
     * Fixed-duration drop animator; its own end listener and clearAnimatedView set it back to
     * null.
     */
    private ValueAnimator mDropAnim = null;
    /**
     * Spring set for the current drop; animateViewWithSpring(Runnable, Runnable, int, View) adds
     * its listener to it directly, so it must be assigned first by the param-based overload.
     */
    private ResizeSpringAnimationSet mDropSpringAnim = null;
    /**
     * Axis springs exist only for a head view between onAttachedToWindow and onDetachedFromWindow.
     */
    private COUISpringAnimation mSpringAnimationX = null;
    private COUISpringAnimation mSpringAnimationY = null;
    protected float mShadowAlpha = 0.0f;
    /**
     * Handed to each BatchDragViewSpringAnimation via setIsDisplay when a spring drop is built.
     */
    private boolean mIsDisplayDragView = false;
    /**
     * Together with mIsBatchHead it selects the spring path in applyTranslation.
     */
    private boolean mIsTailAnimRunning = false;
    /**
     * True from the start of a spring drop into a cell until that drop's completion runnable;
     * exposed through needFlowWorkSpaceScroll.
     */
    private boolean flowWorkSpaceScroll = false;
    private COUISpringAnimation mXAnimation = null;

    /**
     * All state beyond the superclass (head flag, original view, count render, params) is supplied
     * afterwards through the setters.
     */
    public BatchDragView(Launcher launcher, Drawable drawable, int registrationX, int registrationY, float initialScale, float dragRegionLeft, float dragRegionTop) {
        super(launcher, drawable, registrationX, registrationY, initialScale, dragRegionLeft, dragRegionTop);
    }

    /**
     * Called after super.draw so the badge is painted on top of the view's content.
     */
    private void drawCountIfNecessary(Canvas canvas) {
        BatchDragCountRender batchDragCountRender = this.mBatchCountRender;
        if (batchDragCountRender != null) {
            batchDragCountRender.draw(canvas, this.mActivity, this.mDragCountParams);
        }
    }

    /**
     * Builds one spring per axis on this view with the same force settings; applyTranslation feeds
     * x to mSpringAnimationX and y to mSpringAnimationY. Called from onAttachedToWindow for a head
     * view only.
     */
    private void initSpringAnimation() {
        COUISpringAnimation springAnimX = new COUISpringAnimation(this, COUIDynamicAnimation.s);
        springAnimX.A = SpringForceHelper.createSpringForce(0.05f, 0.05f);
        springAnimX.k(1.0f);
        this.mSpringAnimationX = springAnimX;
        COUISpringAnimation springAnimY = new COUISpringAnimation(this, COUIDynamicAnimation.t);
        springAnimY.A = SpringForceHelper.createSpringForce(0.05f, 0.05f);
        springAnimY.k(1.0f);
        this.mSpringAnimationY = springAnimY;
    }

    // Walks up from the original view to see whether the drag started in the app drawer.
    private boolean isFromDrawer() {
        if (this.mOriginalView == null) {
            return false;
        }
        // A category folder drag source counts as the drawer without inspecting the view
        // hierarchy.
        if (getDragSource() instanceof CategoryFolder) {
            return true;
        }
        View originalView = this.mOriginalView;
        // An OplusBubbleTextView whose getIconDisplay() returns 11 is also treated as coming from
        // the drawer.
        if (originalView instanceof OplusBubbleTextView && ((OplusBubbleTextView) originalView).getIconDisplay() == 11) {
            return true;
        }
        // Walks ancestors up to the first match; the loop's update step casts the parent to View,
        // so the instanceof check below must run before it to stop at a non-View root.
        for (ViewParent parent = this.mOriginalView.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent instanceof OplusCategoryIconContainer) {
                return true;
            }
            if (parent instanceof AllAppsRecyclerView || parent instanceof OplusAllAppsRecyclerView) {
                return true;
            }
            if (!(parent instanceof View)) {
                break;
            }
        }
        return false;
    }

    /**
     * Used as the spring start runnable so the flow-scroll flag turns on exactly when the drop
     * spring starts.
     */
    private void enableFlowWorkSpaceScroll() {
        setFlowWorkSpaceScroll(true);
    }

    /**
     * End-of-drop helper for hotseat drops: clears the press animation state left by the long
     * click on icons and folder icons, shows the view (other types are only shown), then runs the
     * caller's callback.
     */
    private static void resetPressStateAndShow(View child, Runnable onCompleteRunnable) {
        if (child instanceof BubbleTextView) {
            ((BubbleTextView) child).mOPlusBtvExtV2.resetPressAnimStateForLongClick();
        } else if (child instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) child;
            flexibleFolderIcon.resetPressAnimStateForLongClick(false);
            flexibleFolderIcon.restoreDarkColorFilter();
        }
        child.setVisibility(View.VISIBLE);
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }
    }

    /**
     * Returns a copy shifted left by the page distance travelled. Example: width 1080, scaleX 1,
     * spacing 40 gives offsetX 1120.5; started on page 1 and now on page 3, left and right each
     * drop by (int)(2 * 1120.5) = 2241.
     */
    private Rect updateRect(Rect temp, int animateStartPage) {
        Rect rect = new Rect(temp);
        OplusWorkspace workspace = this.mActivity.getWorkspace();
        float pageWidth = workspace.getMeasuredWidth();
        float offsetX = (workspace.getScaleX() * pageWidth) + 0.5f + workspace.getPageSpacing();
        rect.left -= (int) ((workspace.getCurrentPage() - animateStartPage) * offsetX);
        rect.right -= (int) ((workspace.getCurrentPage() - animateStartPage) * offsetX);
        return rect;
    }

    /**
     * Overload without a horizontal motion interpolator: passes null and 0, so the extra x motion
     * term is always zero.
     */
    public ValueAnimator animateView(Rect from, Rect to, float finalAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, int duration, Interpolator motionInterpolator, Interpolator alphaInterpolator, Runnable onCompleteRunnable, int animationEndStyle, View anchorView, int anchorXOffset) {
        return animateView(from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY, duration, motionInterpolator, alphaInterpolator, null, 0, onCompleteRunnable, animationEndStyle, anchorView, anchorXOffset);
    }

    /**
     * Spring-drops this view onto a cell view, scaling from 1 to the target's on-screen scale;
     * returns null when there is no target. The parent and layout params are cast without checks,
     * so the target must sit in a ShortcutAndWidgetContainer with CellLayoutLayoutParams.
     */
    public ResizeSpringAnimationSet animateViewIntoPosition(View viewToAnimateTo, int duration, View anchorViewToRemainVisible) {
        if (viewToAnimateTo == null) {
            return null;
        }
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) viewToAnimateTo.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) viewToAnimateTo.getLayoutParams();
        if (parent != null) {
            // Re-measures first so the measured sizes used below reflect the target's current
            // cell.
            parent.measureChild(viewToAnimateTo);
        }
        BaseDragLayer dragLayer = this.mActivity.getDragLayer();
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(this, from);
        Rect to = new Rect();
        float finalScale = viewToAnimateTo.getScaleX();
        float cellLeft = lp.x;
        float cellWidth = viewToAnimateTo.getMeasuredWidth();
        float centerLeft = GeometryUtils.calcScaledOffset(cellWidth, 1.0f - finalScale, 2.0f, cellLeft);
        float cellTop = lp.y;
        float cellHeight = viewToAnimateTo.getMeasuredHeight();
        float centerTop = GeometryUtils.calcScaledOffset(cellHeight, 1.0f - finalScale, 2.0f, cellTop);
        float[] loc = {centerLeft, centerTop};
        // Converts loc in place from the container's coordinates to drag layer coordinates; the
        // returned scale times the target's own scaleX is the effective scale the drop lands at.
        float scale = dragLayer.getDescendantCoordRelativeToSelf((View) viewToAnimateTo.getParent(), loc);
        float finalScale2 = scale * finalScale;
        int dropViewX = Math.round(loc[0]);
        int dropViewY = Math.round(loc[1]);
        // Aligns the scaled drag view with the target's scaled top padding. Example: padding 10,
        // scale 0.8, dropViewY 500, height 200 gives 8 + 500 - 20 = 488.
        int offsetY = (int) (Math.round(viewToAnimateTo.getPaddingTop() * finalScale2) + dropViewY - (1.0f - finalScale2) * getMeasuredHeight() / 2.0f);
        // Centres the drag view over the scaled target. Example: dropViewX 300, drag view width
        // 200, target width 180, scale 0.8: round(144) = 144, (200 - 144) / 2 = 28, so offsetX is
        // 272.
        int offsetX = dropViewX - (getMeasuredWidth() - Math.round(finalScale2 * viewToAnimateTo.getMeasuredWidth())) / 2;
        to.set(offsetX, offsetY, getMeasuredWidth() + offsetX, getMeasuredHeight() + offsetY);
        // Shows the target when the spring ends; outside the NORMAL state a selectable target also
        // re-applies its selection and plays its text fade-in.
        Runnable onCompleteRunnable = () -> {
            viewToAnimateTo.setVisibility(View.VISIBLE);
            if (this.mActivity.isInState(LauncherState.NORMAL)) {
                return;
            }
            if (viewToAnimateTo instanceof ISelectable) {
                ISelectable selectable = (ISelectable) viewToAnimateTo;
                selectable.reapplySelectState();
                selectable.playTextAlphaAnimation(true);
            }
        };
        // Parameter order, as the adapter below maps it: from, to, alpha 1, initial scale 1 and 1,
        // final scale twice, index -1, 1, callback, end style 0 (remove when done), no anchor.
        return animateViewWithSpring(new SpringAnimationDragViewParam(from, to, 1.0f, 1.0f, 1.0f, finalScale2, finalScale2, -1, 1, onCompleteRunnable, 0, null));
    }

    /**
     * Hotseat drop: measures and lays out the target, computes its landing point (following a
     * moving hotseat), hides the target during the flight and spring-animates with the tracked
     * release velocity and damping 0.4. The from rect comes from the passed dragView, the to size
     * from this view.
     */
    public ResizeSpringAnimationSet animateViewIntoPositionInHotseat(DragView dragView, View viewToAnimateTo, int duration, Runnable onCompleteRunnable, View anchorViewToConsiderForOffset, boolean remainVisibleDuringAnim) {
        float finalScaleX;
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) viewToAnimateTo.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) viewToAnimateTo.getLayoutParams();
        if (parent != null) {
            parent.measureChild(viewToAnimateTo);
            // Layout as well as measure, so lp.x and lp.y hold the target's final cell position
            // before they are read.
            parent.layoutChild(viewToAnimateTo);
        }
        dragView.syncBlurPropWith(viewToAnimateTo);
        Rect from = new Rect();
        this.mActivity.getDragLayer().getViewRectRelativeToSelf(dragView, from);
        float finalScale = viewToAnimateTo.getScaleX();
        float cellLeft = lp.x;
        float cellWidth = viewToAnimateTo.getMeasuredWidth();
        float centerLeft = GeometryUtils.calcScaledOffset(cellWidth, 1.0f - finalScale, 2.0f, cellLeft);
        float cellTop = lp.y;
        float cellHeight = viewToAnimateTo.getMeasuredHeight();
        float centerTop = GeometryUtils.calcScaledOffset(cellHeight, 1.0f - finalScale, 2.0f, cellTop);
        float[] loc = {centerLeft, centerTop};
        Launcher launcher = Launcher.getLauncher(this.mContext);
        // In spring-loaded mode the workspace transform is switched only around the coordinate
        // conversion and the getFinalXY call below and reset right after, so that conversion sees
        // the final transition transform while the rest of the drop does not.
        boolean inSpringLoadedMode = launcher.isInState(LauncherState.SPRING_LOADED);
        CellLayout cl = parent != null && (parent.getParent() instanceof CellLayout) ? (CellLayout) parent.getParent() : null;
        if (inSpringLoadedMode) {
            if (cl == null) {
                this.mActivity.getWorkspace().setFinalTransitionTransform();
            } else {
                this.mActivity.getWorkspace().setFinalTransitionTransform(cl);
            }
        }
        float scale = this.mActivity.getDragLayer().getDescendantCoordRelativeToSelf((View) viewToAnimateTo.getParent(), loc);
        boolean isHotseat = cl instanceof OplusHotseat;
        // While the hotseat is moving, loc is overwritten with the item's final position there;
        // this only happens for targets tagged with an ItemInfo.
        if (isHotseat && ((OplusHotseat) cl).isMoving()) {
            Object tag = viewToAnimateTo.getTag();
            if (tag instanceof ItemInfo) {
                ((OplusHotseat) cl).getFinalXY((ItemInfo) tag, loc);
            }
        }
        if (inSpringLoadedMode) {
            if (cl == null) {
                this.mActivity.getWorkspace().resetTransitionTransform();
            } else {
                this.mActivity.getWorkspace().resetTransitionTransform(cl);
            }
        }
        float finalScale2 = scale * finalScale;
        int dropViewX = Math.round(loc[0]);
        int dropViewY = Math.round(loc[1]);
        // For draggable targets the landing scale is the visual bounds width over the drag view
        // width without its blur outline. Example: bounds width 120, drag view 160 with outline
        // 16, effective scale 1: 120 / 144 = 0.833.
        if (viewToAnimateTo instanceof DraggableView) {
            Rect bounds = new Rect();
            ((DraggableView) viewToAnimateTo).getWorkspaceVisualDragBounds(bounds);
            if (isHotseat && ((OplusHotseat) cl).isMoving()) {
                ((OplusHotseat) cl).getFinalDestRect(bounds, viewToAnimateTo);
            }
            finalScaleX = bounds.width() * 1.0f / (dragView.getMeasuredWidth() - dragView.getBlurSizeOutline()) * finalScale2;
            float dragViewWidth = dragView.getMeasuredWidth();
            float remainingScale = 1.0f - finalScaleX;
            float heightOffset = dragView.getMeasuredHeight() * remainingScale / 2.0f;
            // Continuing that example, x moves to bounds.left minus about 6.7 for half the scaled
            // outline and about 13.3 for half the width given up by scaling (160 * 0.167 / 2), on
            // top of the cell position.
            dropViewX = (int) (bounds.left * finalScale2 - dragView.getBlurSizeOutline() * finalScaleX / 2.0f - dragViewWidth * remainingScale / 2.0f + dropViewX);
            dropViewY = (int) (finalScale2 * bounds.top - dragView.getBlurSizeOutline() * finalScaleX / 2.0f - heightOffset + dropViewY);
        } else {
            finalScaleX = finalScale2;
        }
        Rect to = new Rect();
        to.set(dropViewX, dropViewY, getMeasuredWidth() + dropViewX, getMeasuredHeight() + dropViewY);
        Object tagInstance = viewToAnimateTo.getTag();
        // The target stays hidden during the flight unless it is a card tagged as dragged from the
        // assistant; the end runnable makes it visible again in every case.
        if (!(tagInstance instanceof LauncherCardInfo) || !((LauncherCardInfo) tagInstance).mDragFromAssistant) {
            viewToAnimateTo.setVisibility(View.INVISIBLE);
        }
        Runnable endRunnable = () -> resetPressStateAndShow(viewToAnimateTo, onCompleteRunnable);
        // Takes the release velocity from the batch drag manager's velocity tracker so the spring
        // continues the finger's motion.
        float[] rawVelocity = CommonUtils.getLauncher().getBatchDragViewManager().getMoveVelocityTrackHelper().getVelocity();
        return animateViewWithSpring(new SpringAnimationDragViewParam(from, to, 1.0f, getScaleX(), getScaleY(), finalScaleX, finalScaleX, -1, 1, endRunnable, 0, null), null, rawVelocity, 0.4f);
    }

    /**
     * Adapts a generic SpringAnimationParam, putting 0 in the slot that the cell drops fill with
     * 1, and uses the default spring settings of the overload below.
     */
    public ResizeSpringAnimationSet animateViewWithSpring(SpringAnimationParam param) {
        return animateViewWithSpring(new SpringAnimationDragViewParam(param.from(), param.to(), param.finalAlpha(), param.initScaleX(), param.initScaleY(), param.finalScaleX(), param.finalScaleY(), param.index(), 0, param.onCompleteRunnable(), param.animationEndStyle(), param.anchorView()));
    }

    /**
     * Fades the count badge in or out for a head view only: alpha springs to 255 or 0 and scale to
     * 1 or 0, each starting from its current value, so reversing midway continues from where the
     * badge is. The previous count springs are stopped first.
     */
    public void applyCountState(boolean fadeIn) {
        // Repeating the last state, or calling without params or on a non-head view, does nothing.
        if (isBatchHead() && this.mDragCountParams != null && this.mDragCountParams.lastFadeInState != fadeIn) {
            this.mDragCountParams.lastFadeInState = fadeIn;
            int alpha = fadeIn ? 255 : 0;
            if (this.mSpringDragCountAlphaAnimator != null) {
                this.mSpringDragCountAlphaAnimator.c();
            }
            if (this.mSpringDragCountScaleAnimator != null) {
                this.mSpringDragCountScaleAnimator.c();
            }
            int beginAlpha = this.mDragCountParams.alpha;
            final int targetAlpha = alpha;
            COUISpringAnimation springAnim = new COUISpringAnimation(new FloatValueHolder());
            COUISpringForce springForce = new COUISpringForce(targetAlpha);
            springForce.a(0.0f);
            springForce.d(0.3f);
            springAnim.A = springForce;
            springAnim.value = beginAlpha;
            springAnim.startValueSet = true;
            springAnim.k(1.0f);
            // Each reported value is written back truncated to int, and the view is redrawn only
            // when the value differs from the stored one.
            springAnim.b((animation, value, velocity) -> {
                boolean viewNeedUpdate = value != this.mDragCountParams.alpha;
                this.mDragCountParams.alpha = (int) value;
                if (viewNeedUpdate) {
                    invalidate();
                }
            });
            // On end, cancelled or not, the field is cleared and alpha is set exactly to the
            // target, e.g. 255 after a fade-in.
            springAnim.a((animation, canceled, value, velocity) -> {
                this.mSpringDragCountAlphaAnimator = null;
                this.mDragCountParams.alpha = targetAlpha;
                invalidate();
            });
            this.mSpringDragCountAlphaAnimator = springAnim;
            final COUISpringAnimation springAnim2 = new COUISpringAnimation(new FloatValueHolder());
            // The scale target is 1 for fade-in and 0 for fade-out despite the variable name.
            final int targetAlpha2 = fadeIn ? 1 : 0;
            float beginScale = this.mDragCountParams.scale;
            COUISpringForce springForce2 = new COUISpringForce(targetAlpha2);
            springForce2.a(0.0f);
            springForce2.d(0.3f);
            springAnim2.A = springForce2;
            springAnim2.value = beginScale;
            springAnim2.startValueSet = true;
            springAnim2.k(0.002f);
            springAnim2.b((animation, scale, velocity) -> {
                boolean viewNeedUpdate = scale != this.mDragCountParams.scale;
                this.mDragCountParams.scale = scale;
                if (viewNeedUpdate) {
                    invalidate();
                }
            });
            // As with alpha, the end snaps scale to exactly 1 or 0 and clears the field.
            springAnim2.a((animation, canceled, value, velocity) -> {
                this.mSpringDragCountScaleAnimator = null;
                this.mDragCountParams.scale = targetAlpha2;
                invalidate();
            });
            this.mSpringDragCountScaleAnimator = springAnim2;
            // Both springs start together only after both fields hold them.
            this.mSpringDragCountAlphaAnimator.v();
            this.mSpringDragCountScaleAnimator.v();
        }
    }

    @Override
    public void applyTranslation() {
        // Places the view's origin at the touch point minus the grab offset plus any animated
        // shift. Example: touch x 400, registration x 60, shift 0 gives translation x 340.
        int x = (this.mLastTouchX - this.mRegistrationX) + this.mAnimatedShiftX;
        int y = (this.mLastTouchY - this.mRegistrationY) + this.mAnimatedShiftY;
        // A head view whose tail animation runs hands the target to the axis springs instead of
        // jumping; without both springs (before attach or after detach) it falls back to direct
        // translation.
        if (this.mIsBatchHead && this.mIsTailAnimRunning && this.mSpringAnimationX != null && this.mSpringAnimationY != null) {
            this.mSpringAnimationX.p(x);
            this.mSpringAnimationY.p(y);
            return;
        }
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * Stops both drop animation kinds and forgets them so a later drop starts clean.
     */
    public void clearAnimatedView() {
        if (this.mDropAnim != null) {
            this.mDropAnim.cancel();
        }
        if (this.mDropSpringAnim != null) {
            this.mDropSpringAnim.cancelAnimations();
        }
        this.mDropAnim = null;
        this.mDropSpringAnim = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Content first, badge afterwards so the count stays on top.
        super.draw(canvas);
        drawCountIfNecessary(canvas);
    }

    /**
     * The drag object is held as this view's tag; a missing tag or any other tag type gives null.
     */
    public DragSource getDragSource() {
        Object dragObject = getTag();
        if (dragObject == null) {
            return null;
        }
        if (dragObject instanceof DropTarget.DragObject) {
            return ((DropTarget.DragObject) dragObject).dragSource;
        }
        return null;
    }

    public View getOriginalView() {
        return this.mOriginalView;
    }

    public Rect getRectFrom() {
        // On the same page the stored rect itself is returned; otherwise a new rect shifted by
        // updateRect.
        return this.mAnimateStartPage == this.mActivity.getWorkspace().getCurrentPage() ? this.mRectFrom : updateRect(this.mRectFrom, this.mAnimateStartPage);
    }

    public int getRegistrationX() {
        return this.mRegistrationX;
    }

    public int getRegistrationY() {
        return this.mRegistrationY;
    }

    /**
     * Falls back to 0 with a warning when there is no activity or workspace.
     */
    public int getWorkspaceScrollX() {
        if (this.mActivity != null && this.mActivity.getWorkspace() != null) {
            return this.mActivity.getWorkspace().getScrollX();
        }
        LogUtils.w(TAG, "getWorkspaceScrollX: activity or workspace is null");
        return 0;
    }

    public COUISpringAnimation getXAnimation() {
        return this.mXAnimation;
    }

    public boolean isBatchHead() {
        return this.mIsBatchHead;
    }

    public boolean needFlowWorkSpaceScroll() {
        return this.flowWorkSpaceScroll;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a head view registers for state changes and builds the axis springs; they are
        // rebuilt on every attach.
        if (this.mIsBatchHead) {
            this.mActivity.getStateManager().addStateListener(this);
            initSpringAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Springs are stopped and nulled before the superclass detaches, so applyTranslation falls
        // back to direct translation afterwards.
        if (this.mIsBatchHead) {
            if (this.mSpringAnimationX != null) {
                this.mSpringAnimationX.c();
                this.mSpringAnimationX = null;
            }
            if (this.mSpringAnimationY != null) {
                this.mSpringAnimationY.c();
                this.mSpringAnimationY = null;
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each spring value is mirrored into setRotation through the FloatValueHolder override; the
     * spring is started at once and not stored, so clearAnimatedView does not stop it.
     */
    public void restoreRotateAnim() {
        FloatValueHolder animEndFloatValueHolder = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                BatchDragView.this.setRotation(value);
            }
        };
        COUISpringForce mSpringForce = SpringForceFactory.createSpringForce(0.0f, 0.0f, 0.4f);
        COUISpringAnimation springAnim = new COUISpringAnimation(animEndFloatValueHolder);
        springAnim.A = mSpringForce;
        springAnim.v();
    }

    /**
     * Radius and colour are read once from resources; every spring value is applied through
     * setBatchDragViewShadow. Like the rotation spring, it is started at once and not kept.
     */
    public void restoreShadowAnim() {
        final int shadowRadius = getResources().getDimensionPixelSize(R.dimen.batch_drag_view_shadow_radius);
        final float shadowColor = getResources().getColor(R.color.batch_drag_view_shadow_color);
        final int shadowelevation = getResources().getDimensionPixelSize(R.dimen.batch_drag_view_shadow_radius);
        FloatValueHolder animEndFloatValueHolder = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                BatchDragView.this.setBatchDragViewShadow(value, shadowRadius, shadowColor, shadowelevation);
            }
        };
        COUISpringForce mSpringForce = SpringForceFactory.createSpringForce(0.0f, 0.0f, 0.3f);
        COUISpringAnimation springAnim = new COUISpringAnimation(animEndFloatValueHolder);
        springAnim.A = mSpringForce;
        springAnim.v();
    }

    public void setBatchCountRender(BatchDragCountRender render) {
        this.mBatchCountRender = render;
    }

    /**
     * Alpha is derived with clampInt from the colour cast to int and the depth scaled by 0.08,
     * e.g. depth 500 gives 40. A new outline provider is installed on each call, clipping to a
     * rounded rect of the current size with corner radius shadowRadius.
     */
    public void setBatchDragViewShadow(float depth, final int shadowRadius, float ambientShadowColor, int ambientShadowRadius) {
        final int shadowAlpha = MathUtils2.clampInt((int) ambientShadowColor, (int) (depth * 0.08));
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view != null && outline != null) {
                    outline.setRoundRect(0, 0, BatchDragView.this.getWidth(), BatchDragView.this.getHeight(), shadowRadius);
                }
            }
        });
        ShadowUtils.f(this, ambientShadowRadius, shadowAlpha, 20, 300, 600, 10);
    }

    /**
     * Must be set before the view is attached, since onAttachedToWindow and onDetachedFromWindow
     * read it.
     */
    public void setBatchHead(boolean isBatchHead) {
        this.mIsBatchHead = isBatchHead;
    }

    public void setDisplayDragView(boolean flag) {
        this.mIsDisplayDragView = flag;
    }

    public void setDragCountParams(BatchDragCountRender.DrawParams params) {
        this.mDragCountParams = params;
    }

    public void setFlowWorkSpaceScroll(boolean flowWorkSpaceScroll) {
        this.flowWorkSpaceScroll = flowWorkSpaceScroll;
    }

    public void setOriginalView(View originalView) {
        this.mOriginalView = originalView;
    }

    public void setRegistrationX(int registrationX) {
        this.mRegistrationX = registrationX;
    }

    public void setRegistrationY(int registrationY) {
        this.mRegistrationY = registrationY;
    }

    /**
     * Together with the head flag, decides whether applyTranslation drives the axis springs.
     */
    public void setTailAnimating(boolean isUNderAnimating) {
        this.mIsTailAnimRunning = isUNderAnimating;
    }

    public void setXAnimation(COUISpringAnimation XAnimation) {
        this.mXAnimation = XAnimation;
    }

    /**
     * Adds this view to the drag layer sized to the content: an ImageView uses its drawable's
     * intrinsic size (0x0 if it has none), other content its current size. The position is applied
     * as translation and stored as the last touch point, so applyTranslation starts from there.
     */
    public void showOnDragLayer(int aX, int aY) {
        this.mDragLayer.addView(this);
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(0, 0);
        View contentView = getContentView();
        if (contentView instanceof ImageView) {
            Drawable drawable = ((ImageView) contentView).getDrawable();
            if (drawable != null) {
                lp.width = drawable.getIntrinsicWidth();
                lp.height = drawable.getIntrinsicHeight();
            }
        } else {
            lp.width = getContentView().getWidth();
            lp.height = getContentView().getHeight();
        }
        setTranslationX(aX);
        setTranslationY(aY);
        this.mLastTouchX = aX;
        this.mLastTouchY = aY;
        lp.customPosition = true;
        setLayoutParams(lp);
    }

    /**
     * Same sizing as showOnDragLayer, but the position comes from the superclass move call with
     * the given vertical offset instead of direct translation.
     */
    public void showWithoutAnimation(int touchX, int touchY, int offsetY) {
        this.mDragLayer.addView(this);
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(0, 0);
        View contentView = getContentView();
        if (getContentView() instanceof ImageView) {
            Drawable drawable = ((ImageView) contentView).getDrawable();
            if (drawable != null) {
                lp.width = drawable.getIntrinsicWidth();
                lp.height = drawable.getIntrinsicHeight();
            }
        } else {
            lp.width = getContentView().getWidth();
            lp.height = getContentView().getHeight();
        }
        lp.customPosition = true;
        setLayoutParams(lp);
        move(touchX, touchY, offsetY);
    }

    /**
     * Current target position: mRectTo corrected by this view's scroll and the anchor's scroll
     * drift, sized from the current width and height. It reads mRectTo, so a drop animation must
     * have been set up first.
     */
    public Rect updateAndGetRectTo() {
        int left = this.mRectTo.left - getScrollX();
        int top = this.mRectTo.top - getScrollY();
        if (this.mAnchorView != null) {
            left += this.mAnchorViewInitialScrollX - this.mAnchorView.getScrollX();
        }
        return new Rect(left, top, getWidth() + left, getHeight() + top);
    }

    /**
     * Before any animation has set mRectTo this does nothing; afterwards the rect is updated in
     * place so running update listeners pick up the new target.
     */
    public void updateRectTo(Rect rectTo) {
        if (this.mRectTo != null) {
            this.mRectTo.set(rectTo);
        }
    }

    /**
     * Overload with no extra diagonal shift (deltaX 0).
     */
    public ValueAnimator animateView(Rect from, Rect to, float finalAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, int duration, Interpolator motionInterpolator, Interpolator alphaInterpolator, Runnable onCompleteRunnable, int animationEndStyle, View anchorView) {
        return animateView(from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY, duration, motionInterpolator, alphaInterpolator, onCompleteRunnable, animationEndStyle, anchorView, 0);
    }

    /**
     * Main timed drop: records start page and rects, derives a duration when none is given, and
     * builds a per-frame listener that blends scale, alpha and position from the start values to
     * the target.
     */
    public ValueAnimator animateView(Rect from, Rect to, float finalAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, int duration, Interpolator motionInterpolator, Interpolator alphaInterpolator, Interpolator motionXInterpolator, int motionTranslateX, Runnable onCompleteRunnable, int animationEndStyle, View anchorView, int deltaX) {
        final View view;
        this.mAnimateStartPage = this.mActivity.getWorkspace().getCurrentPage();
        this.mRectFrom = from;
        this.mRectTo = to;
        float totalDistance = (float) Math.hypot(to.left - from.left, to.top - from.top);
        Resources res = getResources();
        float maxDist = res.getInteger(R.integer.config_dropAnimMaxDist);
        // A negative duration is derived from distance: the max duration scaled by the ease-out
        // curve of distance over max distance when closer than the max, then raised to at least
        // the min duration. With max distance 800 and distance 400 this takes DEACCEL_1_5(0.5)
        // times the max duration.
        if (duration < 0) {
            int duration2 = res.getInteger(R.integer.config_dropAnimMaxDuration);
            if (totalDistance < maxDist) {
                duration2 = (int) (this.mCubicEaseOutInterpolator.getInterpolation(totalDistance / maxDist) * duration2);
            }
            duration = Math.max(duration2, res.getInteger(R.integer.config_dropAnimMinDuration));
        }
        // When both motion and alpha interpolators are supplied, the animator gets null, which
        // ValueAnimator treats as linear, and each curve is applied in the listener to the raw
        // fraction; otherwise the ease-out curve is used.
        final TimeInterpolator animator = (alphaInterpolator != null && motionInterpolator != null) ? null : this.mCubicEaseOutInterpolator;
        // Alpha and scale are captured once at setup, so the blend starts from the view's state
        // when the drop was created.
        final float initAlpha = getAlpha();
        final float dropViewScale = getScaleX();
        view = this;
        return animateView(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation != null ? ((Float) animation.getAnimatedValue()).floatValue() : 0.0f;
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                float alphaPercent = alphaInterpolator != null ? alphaInterpolator.getInterpolation(percent) : percent;
                float javaInterpolatedPercent = motionInterpolator != null ? motionInterpolator.getInterpolation(percent) : percent;
                float interpolatedPercentX = motionXInterpolator != null ? motionXInterpolator.getInterpolation(percent) : 0.0f;
                // Scale moves linearly on the raw fraction from initial scale times the current
                // view scale. Example: initScaleX 1, view scale 1.1, finalScaleX 0.8, percent 0.5
                // gives 0.95.
                float initScaleX2 = initScaleX * dropViewScale;
                float initScaleY2 = initScaleY * dropViewScale;
                float remaining = 1.0f - percent;
                float xScale = (percent * finalScaleX) + (initScaleX2 * remaining);
                float yScale = (percent * finalScaleY) + (initScaleY2 * remaining);
                float currentAlpha = ViewLogHelper.blendValue(1.0f, alphaPercent, initAlpha, finalAlpha * alphaPercent);
                float xOffset = GeometryUtils.calcScaledOffset(initScaleX2 - 1.0f, width, 2.0f, from.left);
                float yOffset = GeometryUtils.calcScaledOffset(initScaleY2 - 1.0f, height, 2.0f, from.top);
                int dx = 0;
                int dy = 0;
                if (BatchDragView.this.mRectTo != null) {
                    // Position follows the motion-interpolated fraction from the scale-corrected
                    // origin to mRectTo, which is read live so retargeting takes effect
                    // mid-flight.
                    dx = (int) (xOffset + Math.round((BatchDragView.this.mRectTo.left - xOffset) * javaInterpolatedPercent));
                    dy = (int) (yOffset + Math.round((BatchDragView.this.mRectTo.top - yOffset) * javaInterpolatedPercent));
                }
                // Extra horizontal travel motionTranslateX scaled by the x interpolator; it is
                // zero when no x interpolator is given.
                int anchorXOffset = (int) (motionTranslateX * interpolatedPercentX);
                int motionDx = (dx - BatchDragView.this.getScrollX()) + (BatchDragView.this.mAnchorView != null ? BatchDragView.this.mAnchorViewInitialScrollX - BatchDragView.this.mAnchorView.getScrollX() : 0) + anchorXOffset;
                int motionDy = dy - BatchDragView.this.getScrollY();
                // When start and end rects match, the view is pinned to the start without scroll
                // or anchor corrections.
                if (from.equals(to)) {
                    BatchDragView.this.setTranslationX(from.left);
                    BatchDragView.this.setTranslationY(from.top);
                } else if (deltaX > 0) {
                    BatchDragView.this.setTranslationX(motionDx + deltaX + 1);
                    BatchDragView.this.setTranslationY((motionDy - deltaX) - 1);
                } else {
                    BatchDragView.this.setTranslationX(motionDx);
                    BatchDragView.this.setTranslationY(motionDy);
                }
                BatchDragView.this.setScaleX(xScale);
                BatchDragView.this.setScaleY(yScale);
                BatchDragView.this.setAlpha(currentAlpha);
            }
        }, duration, animator, onCompleteRunnable, animationEndStyle, anchorView);
    }

    /**
     * Default spring: no start runnable, no initial velocity, damping ratio 0.35.
     */
    public ResizeSpringAnimationSet animateViewWithSpring(SpringAnimationDragViewParam param) {
        return animateViewWithSpring(param, null, null, 0.35f);
    }

    /**
     * Records start page and rects, builds the spring set from the param with the current anchor
     * state and count params, and replaces any previous set, then attaches the callbacks below.
     */
    public ResizeSpringAnimationSet animateViewWithSpring(SpringAnimationDragViewParam param, Runnable onStartRunnable, float[] initVelocities, float dampingRatio) {
        View anchorViewToRemainVisible = param.anchorView();
        int animationEndStyle = param.animationEndStyle();
        Runnable onCompleteRunnable = param.onCompleteRunnable();
        if (this.mActivity != null && this.mActivity.getWorkspace() != null) {
            this.mAnimateStartPage = this.mActivity.getWorkspace().getCurrentPage();
        }
        this.mRectFrom = param.from();
        this.mRectTo = param.to();
        BatchDragViewSpringAnimation batchDragViewSpringAnimation = new BatchDragViewSpringAnimation(param, this, this.mAnchorView, this.mAnchorViewInitialScrollX, this.mDragCountParams);
        batchDragViewSpringAnimation.setIsDisplay(this.mIsDisplayDragView);
        // The old set is cancelled before it is replaced so two spring sets never drive the view
        // at once.
        if (this.mDropSpringAnim != null) {
            this.mDropSpringAnim.cancelAnimations();
        }
        this.mDropSpringAnim = batchDragViewSpringAnimation.getBatchDragViewSpringAnimation(initVelocities, dampingRatio);
        return animateViewWithSpring(onStartRunnable, onCompleteRunnable, animationEndStyle, anchorViewToRemainVisible);
    }

    /**
     * Simpler timed drop: alpha, scale and position all blend linearly on the animator's fraction,
     * and no anchor is kept because null is passed as the anchor.
     */
    public ValueAnimator animateView(Rect from, Rect to, float finalAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, int duration, Interpolator interpolator, Runnable onCompleteRunnable, int animationEndStyle, boolean isDropInFolder) {
        this.mAnimateStartPage = this.mActivity.getWorkspace().getCurrentPage();
        this.mRectFrom = from;
        this.mRectTo = to;
        float totalDistance = (float) Math.hypot(to.left - from.left, to.top - from.top);
        Resources res = getResources();
        float maxDist = res.getInteger(R.integer.config_dropAnimMaxDist);
        if (duration < 0) {
            int duration2 = res.getInteger(R.integer.config_dropAnimMaxDuration);
            if (totalDistance < maxDist) {
                duration2 = (int) (this.mCubicEaseOutInterpolator.getInterpolation(totalDistance / maxDist) * duration2);
            }
            duration = Math.max(duration2, res.getInteger(R.integer.config_dropAnimMinDuration));
        }
        final float initAlpha = getAlpha();
        final float dropViewScale = getScaleX();
        final BatchDragView batchDragView = this;
        return animateView(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float xOffset;
                float yOffset = 0.0f;
                float percent = animation != null ? ((Float) animation.getAnimatedValue()).floatValue() : 0.0f;
                int width = batchDragView.getMeasuredWidth();
                int height = batchDragView.getMeasuredHeight();
                float remaining = 1.0f - percent;
                float xScale = (initScaleX * dropViewScale * remaining) + (percent * finalScaleX);
                float yScale = (dropViewScale * initScaleY * remaining) + (percent * finalScaleY);
                float currentAlpha = (percent * finalAlpha) + (initAlpha * remaining);
                // Folder drops skip the centring correction, so the start is the rect's corner;
                // otherwise, e.g. initScaleX 1.2 and width 100, the start moves 10 px.
                if (isDropInFolder) {
                    xOffset = 0.0f;
                } else {
                    xOffset = ((initScaleX - 1.0f) * width) / 2.0f;
                }
                if (!isDropInFolder) {
                    yOffset = ((initScaleY - 1.0f) * height) / 2.0f;
                }
                float xOffset2 = from.left + xOffset;
                float yOffset2 = from.top + yOffset;
                int dx = 0;
                int dy = 0;
                if (BatchDragView.this.mRectTo != null) {
                    dx = (int) (xOffset2 + Math.round((BatchDragView.this.mRectTo.left - xOffset2) * percent));
                    dy = (int) (yOffset2 + Math.round((BatchDragView.this.mRectTo.top - yOffset2) * percent));
                }
                int dx2 = (dx - BatchDragView.this.getScrollX()) + (BatchDragView.this.mAnchorView != null ? BatchDragView.this.mAnchorViewInitialScrollX - BatchDragView.this.mAnchorView.getScrollX() : 0);
                int dy2 = dy - BatchDragView.this.getScrollY();
                if (from.equals(to)) {
                    batchDragView.setTranslationX(from.left);
                    batchDragView.setTranslationY(from.top);
                } else {
                    batchDragView.setTranslationX(dx2);
                    batchDragView.setTranslationY(dy2);
                }
                batchDragView.setScaleX(xScale);
                batchDragView.setScaleY(yScale);
                batchDragView.setAlpha(currentAlpha);
            }
        }, duration, interpolator, onCompleteRunnable, animationEndStyle, null);
    }

    /**
     * Spring drop onto a workspace cell: computes the landing rect from the target's visual
     * bounds, turns on flow-scroll while it flies and, on end, shows the target and restores its
     * text and selection depending on state. Returns null when there is no target.
     */
    public ResizeSpringAnimationSet animateViewIntoPosition(View viewToAnimateTo, final boolean delay, final boolean isNormal, final Runnable onCompleteRunnable) {
        if (viewToAnimateTo == null) {
            return null;
        }
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) viewToAnimateTo.getParent();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) viewToAnimateTo.getLayoutParams();
        if (parent != null) {
            parent.measureChild(viewToAnimateTo);
            parent.layoutChild(viewToAnimateTo);
        }
        syncBlurPropWith(viewToAnimateTo);
        Rect rectTo = new Rect();
        BaseDragLayer dragLayer = this.mActivity.getDragLayer();
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(this, from);
        Rect to = new Rect();
        float finalScale = viewToAnimateTo.getScaleX();
        float cellLeft = lp.x;
        float cellWidth = viewToAnimateTo.getMeasuredWidth();
        float centerLeft = GeometryUtils.calcScaledOffset(cellWidth, 1.0f - finalScale, 2.0f, cellLeft);
        float cellTop = lp.y;
        float cellHeight = viewToAnimateTo.getMeasuredHeight();
        float centerTop = GeometryUtils.calcScaledOffset(cellHeight, 1.0f - finalScale, 2.0f, cellTop);
        float[] loc = {centerLeft, centerTop};
        // Spring-loaded mode is read from the tracked created activity; with none it is treated as
        // false.
        StatefulActivity createdActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        boolean inSpringLoadedMode = false;
        if (createdActivity != null) {
            Launcher launcher = (Launcher) createdActivity;
            inSpringLoadedMode = launcher.isInState(LauncherState.SPRING_LOADED);
        }
        CellLayout cl = parent == null || !(parent.getParent() instanceof CellLayout) ? null : (CellLayout) parent.getParent();
        if (inSpringLoadedMode) {
            if (cl == null) {
                this.mActivity.getWorkspace().setFinalTransitionTransform();
            } else {
                this.mActivity.getWorkspace().setFinalTransitionTransform(cl);
            }
        }
        // Converted inside the same transform window as the visual bounds read below, so both see
        // the same workspace transform.
        float scale = dragLayer.getDescendantCoordRelativeToSelf((View) viewToAnimateTo.getParent(), loc);
        Rect bounds = null;
        if (viewToAnimateTo instanceof DraggableView) {
            bounds = new Rect();
            ((DraggableView) viewToAnimateTo).getWorkspaceVisualDragBounds(bounds);
        }
        if (inSpringLoadedMode) {
            if (cl == null) {
                this.mActivity.getWorkspace().resetTransitionTransform();
            } else {
                this.mActivity.getWorkspace().resetTransitionTransform(cl);
            }
        }
        float finalScale2 = scale * finalScale;
        int dropViewX = Math.round(loc[0]);
        int dropViewY = Math.round(loc[1]);
        // Same bounds-based scale and offset derivation as the hotseat drop, using this view's own
        // size and blur outline; the landing scale then replaces finalScale2.
        if (bounds != null && (viewToAnimateTo instanceof DraggableView)) {
            float finalScale3 = bounds.width() * 1.0f / (getMeasuredWidth() - getBlurSizeOutline()) * finalScale2;
            float viewWidth = getMeasuredWidth();
            float remainingScale = 1.0f - finalScale3;
            float heightOffset = getMeasuredHeight() * remainingScale / 2.0f;
            dropViewX = (int) (bounds.left * finalScale2 - getBlurSizeOutline() * finalScale3 / 2.0f - viewWidth * remainingScale / 2.0f + dropViewX);
            dropViewY = (int) (finalScale2 * bounds.top - getBlurSizeOutline() * finalScale3 / 2.0f - heightOffset + dropViewY);
            finalScale2 = finalScale3;
        }
        // Unlike the other drops, the target rect is sized by the landing scale rather than the
        // unscaled view size.
        to.set(dropViewX, dropViewY, Math.round(getMeasuredWidth() * finalScale2) + dropViewX, Math.round(getMeasuredHeight() * finalScale2) + dropViewY);
        this.mRefreshSelectAndText = new Runnable() {
            @Override
            public void run() {
                if (viewToAnimateTo instanceof ISelectable) {
                    ISelectable selectable = (ISelectable) viewToAnimateTo;
                    if (isNormal) {
                        selectable.reapplySelectState();
                    }
                    selectable.playTextAlphaAnimation(true);
                }
            }
        };
        Runnable onStartRunnable = () -> enableFlowWorkSpaceScroll();
        // Completion order: hide BubbleTextView text, show the target, clear flow-scroll, run the
        // caller's callback, then restore the text.
        Runnable onCompleteRunnable2 = new Runnable() {
            @Override
            public void run() {
                if (viewToAnimateTo instanceof BubbleTextView) {
                    BubbleTextView.TEXT_ALPHA_PROPERTY.set((BubbleTextView) viewToAnimateTo, Float.valueOf(0.0f));
                }
                viewToAnimateTo.setVisibility(View.VISIBLE);
                BatchDragView.this.setFlowWorkSpaceScroll(false);
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                // In the normal state for drags not from the drawer, selectable text goes back to
                // full alpha unless text-free mode is on; otherwise, with delay set, the stored
                // refresh runnable replays selection and text.
                if (BatchDragView.this.mActivity.isInState(LauncherState.NORMAL) && !BatchDragView.this.isFromDrawer()) {
                    DeviceProfile dp = BatchDragView.this.mActivity.getDeviceProfile();
                    if (dp != null && !dp.config().isTextFreeMode()) {
                        if (viewToAnimateTo instanceof ISelectable) {
                            ((ISelectable) viewToAnimateTo).setSelectableTextAlpha(1.0f);
                        }
                    }
                } else if (delay && BatchDragView.this.mRefreshSelectAndText != null) {
                    BatchDragView.this.mRefreshSelectAndText.run();
                }
            }
        };
        float[] rawVelocity = CommonUtils.getLauncher().getBatchDragViewManager().getMoveVelocityTrackHelper().getVelocity();
        // Spring from the current scale to the landing scale with the tracked release velocity and
        // damping 0.35; the start runnable turns on flow-scroll.
        return animateViewWithSpring(new SpringAnimationDragViewParam(from, to, 1.0f, getScaleX(), getScaleY(), finalScale2, finalScale2, -1, 1, onCompleteRunnable2, 0, null), onStartRunnable, rawVelocity, 0.35f);
    }

    /**
     * Stops the superclass spring animation, requests layout and records the anchor, then adds a
     * listener to the current spring set: the start runnable runs when it starts, and on end the
     * callback runs before any end-style removal.
     */
    public ResizeSpringAnimationSet animateViewWithSpring(final Runnable startRunnable, final Runnable onCompleteRunnable, final int animationEndStyle, View anchorViewToRemainVisible) {
        cancelSpringAnim();
        requestLayout();
        if (anchorViewToRemainVisible != null) {
            this.mAnchorViewInitialScrollX = anchorViewToRemainVisible.getScrollX();
        }
        this.mAnchorView = anchorViewToRemainVisible;
        this.mDropSpringAnim.addAnimListener(new ResizeSpringAnimationSet.AnimListener() {
            @Override
            public void onAnimStart() {
                ResizeSpringAnimationSet.AnimListener.super.onAnimStart();
                Runnable runnable = startRunnable;
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                Runnable runnable = onCompleteRunnable;
                if (runnable != null) {
                    runnable.run();
                }
                if (animationEndStyle == 0) {
                    BatchDragView.this.remove();
                    BatchDragView.this.clearAnimatedView();
                }
            }
        });
        return this.mDropSpringAnim;
    }

    /**
     * Builds a standalone spring on a progress value from 0 to 1 that blends alpha, scale and
     * position like the linear timed drop; it is returned without any start call here.
     */
    public COUISpringAnimation animateViewWithSpring(final Rect from, final Rect to, float finalAlpha, final float initScaleX, final float initScaleY, final float finalScaleX, final float finalScaleY, final Runnable onCompleteRunnable, final int animationEndStyle, final boolean isDropInFolder) {
        LogUtils.d(TAG, "animateViewWithSpring finalAlpha = " + finalAlpha + ", initScaleX = " + initScaleX + ", initScaleY = " + initScaleY + ", finalScaleX = " + finalScaleX + ", finalScaleY = " + finalScaleY + " from : " + from + " to \uff1a " + to);
        new ArrayList<>();
        this.mAnimateStartPage = this.mActivity.getWorkspace().getCurrentPage();
        this.mRectFrom = from;
        this.mRectTo = to;
        final float initAlpha = getAlpha();
        final float dropViewScale = getScaleX();
        COUISpringForce mSpringForce = androidx.recyclerview.widget.SpringForces.withBounceAndResponse(0.0f, 0.5f);
        // Final position 1 with a start value of 0 makes the holder's value the progress fraction
        // used below.
        mSpringForce.finalPosition = 1.0f;
        final BatchDragView batchDragView = this;
        FloatValueHolder animEndFloatValueHolder = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                float percent = value;
                int width = batchDragView.getMeasuredWidth();
                int height = batchDragView.getMeasuredHeight();
                float remaining = 1.0f - percent;
                float initScaleX2 = initScaleX * dropViewScale;
                float initScaleY2 = initScaleY * dropViewScale;
                float xScale = (finalScaleX * percent) + (initScaleX2 * remaining);
                float yScale = (finalScaleY * percent) + (initScaleY2 * remaining);
                float currentAlpha = (finalAlpha * percent) + (initAlpha * remaining);
                // Folder drops skip the centring correction, as in the timed variant.
                float xOffset = isDropInFolder ? 0.0f : ((initScaleX2 - 1.0f) * width) / 2.0f;
                float yOffset = isDropInFolder ? 0.0f : ((initScaleY2 - 1.0f) * height) / 2.0f;
                float xOffset2 = from.left + xOffset;
                float yOffset2 = from.top + yOffset;
                int dx = 0;
                int dy = 0;
                if (BatchDragView.this.mRectTo != null) {
                    dx = (int) (xOffset2 + Math.round((BatchDragView.this.mRectTo.left - xOffset2) * percent));
                    dy = (int) (yOffset2 + Math.round((BatchDragView.this.mRectTo.top - yOffset2) * percent));
                }
                int dx2 = (dx - BatchDragView.this.getScrollX()) + (BatchDragView.this.mAnchorView != null ? BatchDragView.this.mAnchorViewInitialScrollX - BatchDragView.this.mAnchorView.getScrollX() : 0);
                int dy2 = dy - BatchDragView.this.getScrollY();
                if (from.equals(to)) {
                    batchDragView.setTranslationX(from.left);
                    batchDragView.setTranslationY(from.top);
                } else {
                    batchDragView.setTranslationX(dx2);
                    batchDragView.setTranslationY(dy2);
                }
                batchDragView.setAlpha(currentAlpha);
                batchDragView.setScaleX(xScale);
                batchDragView.setScaleY(yScale);
            }
        };
        COUISpringAnimation springAnim = new COUISpringAnimation(animEndFloatValueHolder);
        springAnim.value = 0.0f;
        springAnim.startValueSet = true;
        springAnim.A = mSpringForce;
        springAnim.velocity = 0.0f;
        springAnim.k(0.001f);
        COUIDynamicAnimation.OnAnimationEndListener mOnAnimationEndListener = new COUIDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (animationEndStyle == 0) {
                    batchDragView.remove();
                    batchDragView.clearAnimatedView();
                }
            }
        };
        springAnim.a(mOnAnimationEndListener);
        return springAnim;
    }

    /**
     * Common timed setup: cancels any previous drop animator and spring animation, records the
     * anchor, and returns a 0-to-1 animator with the given listener, duration and interpolator;
     * nothing here starts it. Cancelling a started animator still fires its end listener, so its
     * callback and end-style removal run too.
     */
    public ValueAnimator animateView(ValueAnimator.AnimatorUpdateListener updateListener, int duration, TimeInterpolator interpolator, final Runnable onCompleteRunnable, final int animationEndStyle, View anchorViewToRemainVisible) {
        if (this.mDropAnim != null) {
            this.mDropAnim.cancel();
        }
        cancelSpringAnim();
        requestLayout();
        if (anchorViewToRemainVisible != null) {
            this.mAnchorViewInitialScrollX = anchorViewToRemainVisible.getScrollX();
        }
        this.mAnchorView = anchorViewToRemainVisible;
        this.mDropAnim = new ValueAnimator();
        this.mDropAnim.setInterpolator(interpolator);
        this.mDropAnim.setDuration(duration);
        this.mDropAnim.setFloatValues(0.0f, 1.0f);
        this.mDropAnim.addUpdateListener(updateListener);
        // End order: callback first, then removal for end style 0, and finally the field is
        // cleared.
        this.mDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (animationEndStyle == 0) {
                    BatchDragView.this.remove();
                    BatchDragView.this.clearAnimatedView();
                }
                BatchDragView.this.mDropAnim = null;
            }
        });
        return this.mDropAnim;
    }
}
