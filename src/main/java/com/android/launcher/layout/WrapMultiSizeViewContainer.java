/*
 * Wraps a single workspace item view, the target, so it can take part in the resize-frame
 * interaction. addContainer moves the target into this FrameLayout and places the container in the
 * workspace at the target's former size and bounds. removeContainer and resetState undo this: they
 * put the target back into the workspace and write the container's cell values onto the target's
 * ItemInfo. While a resize frame is attached, a ConvertBgParams holds the highlighted rectangle,
 * and animation steps change it through updateItemIconLayout. Drag state and frame-visibility
 * flags are passed down to any direct child that implements IWrapContainer.
 */
package com.android.launcher.layout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.common.config.LogMessageBuilder;
import com.android.common.util.StackTraceLogger;
import com.android.common.util.CallerTraceLogger;
import com.android.launcher.Launcher;
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils;
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.folder.big.ConvertBgParams;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.util.FunctionsKt;

public class WrapMultiSizeViewContainer extends FrameLayout implements IVariableSizeHostView, DraggableView {
    private static final int INVALID_CELL_INFO = -1;
    private static final String TAG = "WrapMultiSizeViewContainer";
    /**
     * Null while no frame is attached. notifyFrameAttachedToWindow sets it and resetState clears
     * it. When it is null, getResizeFrameBounds and getResizeFrameRadius fall back to the icon
     * bounds and radius.
     */
    protected ConvertBgParams mBgParams;
    /**
     * Recomputed from mBgParams after every updateItemIconLayout call and reused, not reallocated.
     */
    protected Rect mBgParamsRect;
    /**
     * Holds the exact ItemInfo object passed to setTag, while mItemInfo holds the result of
     * obtain() on it.
     */
    protected ItemInfo mInitItemInfo;
    protected ItemInfo mItemInfo;
    /**
     * Reported by finishSwitch and cleared by resetState.
     */
    protected volatile boolean mIsFinishSwitch;
    public boolean mIsResizeFrameShow;
    public boolean mIsDraggingOrAnim = false;
    public ResizeFrameAnimManager mResizeAnimManager;
    /**
     * Reusable buffer that onLayout fills with this container's rectangle in drag-layer
     * coordinates.
     */
    private Rect mSelfRect;
    protected ResizeFrameStrokeManager mStrokeManager;
    /**
     * The wrapped view. addContainer sets it and addTargetViewAfterRemoveContainer re-adds it to
     * the workspace.
     */
    private View mTargetView;

    /**
     * Optional callbacks for children of the container. Every default is a no-op, and
     * supportMultiSize defaults to false.
     */
    public interface IWrapContainer {
        default void onSizeChange(Bundle bundle) {
        }

        default void setResizeFrameShow(boolean isShow) {
        }

        default void setIsDraggingOrAnim(boolean isDraggingOrAnim) {
        }

        default boolean supportMultiSize() {
            return false;
        }
    }

    /**
     * Static entry point to the private reset used when a frame attaches.
     */
    public static void resetStateOnAttach(WrapMultiSizeViewContainer container) {
        container.resetStateForAttachedFrame();
    }

    public WrapMultiSizeViewContainer(Context context) {
        this(context, null);
    }

    public WrapMultiSizeViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapMultiSizeViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Fields are assigned before init runs, and the rects and ItemInfos created here are reused
     * for the view's lifetime.
     */
    public WrapMultiSizeViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mIsResizeFrameShow = false;
        this.mStrokeManager = null;
        this.mBgParams = null;
        this.mBgParamsRect = new Rect();
        this.mItemInfo = new ItemInfo();
        this.mInitItemInfo = new ItemInfo();
        this.mSelfRect = new Rect();
        this.mIsFinishSwitch = false;
        init(context);
    }

    public void init(Context context) {
        setForceDarkAllowed(false);
    }

    /**
     * Only direct children are visited, and those not implementing IWrapContainer are skipped.
     */
    private void syncIsDraggingOrAnim(boolean isDraggingOrAnim) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IWrapContainer) {
                ((IWrapContainer) child).setIsDraggingOrAnim(isDraggingOrAnim);
            }
        }
    }

    /**
     * Same traversal as syncIsDraggingOrAnim, but it forwards the frame-visibility flag.
     */
    private void syncIsResizeFrameShow(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IWrapContainer) {
                ((IWrapContainer) child).setResizeFrameShow(visible);
            }
        }
    }

    /**
     * Can return null. The failure is logged with the last 15 calling frames so the caller can be
     * located.
     */
    public Launcher getLauncher() {
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG, " getLauncher: launcher is null,caller: " + Debug.getCallers(15));
        }
        return launcher;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children, FrameLayout lays out as usual and the padding is left untouched.
        if (getChildCount() == 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Padding is cleared so each child's coordinates start at the container's own edge.
        setPadding(0, 0, 0, 0);
        int i = 0;
        while (true) {
            if (i >= getChildCount()) {
                break;
            }
            View child = getChildAt(i);
            if (child != null) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // Each child keeps its measured size and sits at the top. In RTL it moves to the
                // right edge, so a 200px child in a 300px container spans 100 to 300.
                if (!Utilities.isRtl(getResources())) {
                    child.layout(0, 0, width, height);
                } else {
                    // In RTL the child is aligned to the right edge of the container
                    child.layout((right - left) - width, 0, right - left, height);
                }
            }
            i++;
        }
        super.onLayout(changed, left, top, right, bottom);
        // If the topmost open floating view matching the given type mask is an ItemResizeFrame, it
        // is asked to recompute its size after this layout.
        AbstractFloatingView openView = AbstractFloatingView.getTopOpenViewWithType(getLauncher(), 33554432);
        if (openView instanceof ItemResizeFrame) {
            ItemResizeFrame frame = (ItemResizeFrame) openView;
            getLauncher().getDragLayer().getDescendantRectRelativeToSelf(this, this.mSelfRect);
            if (this.mSelfRect != frame.getTmpRect()) {
                frame.updateFrameWidthAndHeight();
            }
        }
    }

    /**
     * Does nothing unless both the target and the launcher exist. setTag is given the target's
     * tag, so the container's ItemInfo comes from it, and the long-click listener is dropped
     * before the target is reparented.
     */
    public void addContainer(View targetView) {
        if (targetView != null && getLauncher() != null) {
            setTargetView(targetView);
            setTag(targetView.getTag());
            targetView.setOnLongClickListener(null);
            ViewParent parent = targetView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(targetView);
            }
            // Any scaling on the target is reset so it sits in the container at its natural scale.
            targetView.setScaleX(1.0f);
            targetView.setScaleY(1.0f);
            addView(targetView);
            if (getLauncher().getWorkspace() != null) {
                Object tag = getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo containerItemInfo = (ItemInfo) tag;
                    // The force_unmark_occupied tag is set only for the duration of addInScreen
                    // and cleared right after, so it affects only this placement.
                    setTag(R.id.force_unmark_occupied, true);
                    getLauncher().getWorkspace().addInScreen(this, containerItemInfo);
                    setTag(R.id.force_unmark_occupied, null);
                    // The target's layout params are pinned to its current pixel size. The
                    // container is then measured exactly at that size and laid out on the target's
                    // last bounds, so it covers the same area at once.
                    ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                    layoutParams.width = targetView.getWidth();
                    layoutParams.height = targetView.getHeight();
                    targetView.setLayoutParams(layoutParams);
                    measure(MeasureSpec.makeMeasureSpec(targetView.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(targetView.getHeight(), MeasureSpec.EXACTLY));
                    layout(targetView.getLeft(), targetView.getTop(), targetView.getRight(), targetView.getBottom());
                    if (LogUtils.isLoggableInfo()) {
                        CallerTraceLogger.logWithCallers(new StringBuilder("addContainer: caller="), 5, TAG);
                    }
                }
            }
        }
    }

    /**
     * When detached it only logs and returns, so the target is not restored. Otherwise it leaves
     * its parent and then re-adds the target.
     */
    public void removeContainer() {
        if (!isAttachedToWindow()) {
            LogUtils.w(TAG, "removeContainer isAttachedToWindow = false");
            return;
        }
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        addTargetViewAfterRemoveContainer();
    }

    private void resetStateForAttachedFrame() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyFrameAttachedToWindow resetState");
        }
        resetState();
    }

    /**
     * Needs a launcher, a workspace, a target and an ItemInfo tag on the target. Items marked as
     * stack items are not re-added.
     */
    public void addTargetViewAfterRemoveContainer() {
        if (getLauncher() != null && getLauncher().getWorkspace() != null && this.mTargetView != null) {
            Object tag = this.mTargetView.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo iteminfo = (ItemInfo) tag;
                if (iteminfo.mIsStackItem) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "addTargetViewAfterRemoveContainer, do not add view to workspace, it's already in stack!");
                        return;
                    }
                    return;
                }
                // The target is added with its own tag, and then the container's another-cell
                // values are written onto that tag.
                this.mTargetView.setTag(R.id.force_unmark_occupied, true);
                getLauncher().getWorkspace().addInScreen(this.mTargetView, iteminfo);
                this.mTargetView.setTag(R.id.force_unmark_occupied, null);
                updateTargetViewOtherLocation(this.mItemInfo.getAnotherCellX(), this.mItemInfo.getAnotherCellY());
                // Widgets whose drag and remove are disabled take their cell and screen from the
                // container's mItemInfo. All other targets reapply their own tag's values.
                if (SaleModeGenerateXmlUtils.isDisableDragAndRemoveForSaleWidget(this.mTargetView.getTag())) {
                    updateTargetViewLocation(this.mItemInfo.getCellX(), this.mItemInfo.getCellY(), this.mItemInfo.screenId);
                } else {
                    updateTargetViewLocation(iteminfo.getCellX(), iteminfo.getCellY(), iteminfo.screenId);
                }
                this.mTargetView.requestLayout();
                if (LogUtils.isLoggableInfo()) {
                    CallerTraceLogger.logWithCallers(new StringBuilder("removeContainer addTargetViewAfterRemoveContainer: caller="), 10, TAG);
                }
            }
        }
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public Rect getItemIconBounds() {
        return new Rect();
    }

    @Override
    public float getItemRadius() {
        return 0.0f;
    }

    /**
     * Priority: a hovered card view, then a hovered widget host view, then mBgParams, then the
     * icon bounds. Float edges are truncated, so x 10.7, y 4 and size 100x50 give Rect(10, 4, 110,
     * 54).
     */
    @Override
    public Rect getResizeFrameBounds() {
        View targetView = getTargetView();
        if ((targetView instanceof LauncherCardView) && ((LauncherCardView) targetView).hasHoverFlag()) {
            RectF rect = ((LauncherCardView) targetView).getItemFocusOrHoverRect();
            return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        } else if ((targetView instanceof CustomLauncherAppWidgetHostView) && ((CustomLauncherAppWidgetHostView) targetView).hasHoverFlag()) {
            RectF widgetRect = ((CustomLauncherAppWidgetHostView) targetView).getItemFocusOrHoverRect();
            return new Rect((int) widgetRect.left, (int) widgetRect.top, (int) widgetRect.right, (int) widgetRect.bottom);
        } else if (this.mBgParams != null) {
            return new Rect((int) this.mBgParams.getX(), (int) this.mBgParams.getY(), (int) (this.mBgParams.getX() + this.mBgParams.getSizeX()), (int) (this.mBgParams.getY() + this.mBgParams.getSizeY()));
        } else {
            return getItemIconBounds();
        }
    }

    @Override
    public Rect getSpanRange() {
        // A fixed span range that does not depend on the item.
        return new Rect(1, 1, 2, 2);
    }

    @Override
    public boolean isResizeFrameActive() {
        return this.mIsResizeFrameShow;
    }

    @Override
    public ResizeFrameStrokeManager getStrokeManager() {
        return this.mStrokeManager;
    }

    @Override
    public float getResizeFrameRadius() {
        ConvertBgParams convertBgParams = this.mBgParams;
        if (convertBgParams != null) {
            return convertBgParams.getRadius();
        }
        return getItemRadius();
    }

    @Override
    public void setStrokeManager(ResizeFrameStrokeManager strokeManager) {
        this.mStrokeManager = strokeManager;
    }

    /**
     * Ignored entirely while mBgParams is null. A null type changes no property but still
     * recomputes mBgParamsRect and redraws. Each call sets one property, and sizes are truncated,
     * so WIDTH 120.6 becomes sizeX 120.
     */
    @Override
    public void updateItemIconLayout(float value, ItemResizeFrameAnimUtils.LayoutParamType type) {
        if (this.mBgParams != null) {
            if (type != null) {
                switch (type) {
                    case WIDTH:
                        this.mBgParams.setSizeX((int) value);
                        break;
                    case HEIGHT:
                        this.mBgParams.setSizeY((int) value);
                        break;
                    case TOP_MARGIN:
                        this.mBgParams.setY(value);
                        break;
                    case LEFT_MARGIN:
                        this.mBgParams.setX(value);
                        break;
                    case CANVAS_TRANS_X:
                        this.mBgParams.setTranX(value);
                        break;
                    case RADIUS:
                        this.mBgParams.setRadius(value);
                        break;
                    default:
                        break;
                }
            }
            this.mBgParamsRect.set((int) this.mBgParams.getX(), (int) this.mBgParams.getY(), (int) (this.mBgParams.getX() + this.mBgParams.getSizeX()), (int) (this.mBgParams.getY() + this.mBgParams.getSizeY()));
            invalidate();
        }
    }

    @Override
    public ResizeFrameAnimManager getResizeAnimManager() {
        return this.mResizeAnimManager;
    }

    /**
     * isResizeAnimNotRunning is false when there is no manager. In that case a detach reaches the
     * else branch, finds no manager and only invalidates.
     */
    @Override
    public void notifyFrameAttachedToWindow(boolean isAttachedToFrame) {
        ResizeFrameAnimManager resizeFrameAnimManager = this.mResizeAnimManager;
        boolean isResizeAnimNotRunning = resizeFrameAnimManager != null && !resizeFrameAnimManager.isResizeAnimRunning() && !this.mResizeAnimManager.isReverseAnimRunning();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, LogMessageBuilder.build("notifyFrameAttachedToWindow isFrameAttachedToWindow:", isAttachedToFrame, " isResizeAnimNotRunning:", isResizeAnimNotRunning, " getItemView:").append(getItemView()).toString());
        }
        // On attach, the frame is marked visible, mBgParams is rebuilt from the current icon
        // bounds and radius with zero translation, and the children are told.
        if (isAttachedToFrame) {
            this.mIsResizeFrameShow = true;
            setBgParams(new ConvertBgParams(getItemRadius(), getItemIconBounds().width(), getItemIconBounds().height(), getItemIconBounds().left, getItemIconBounds().top, 0.0f, 0.0f));
            syncIsResizeFrameShow(this.mIsResizeFrameShow);
        } else if (isResizeAnimNotRunning) {
            resetState();
        } else {
            ResizeFrameAnimManager animManager = this.mResizeAnimManager;
            if (animManager != null) {
                // Reset once the running resize animation has ended
                animManager.postDelayAnimEndRunnable(new BrightnessChangedRunnable(this, 0));
            }
        }
        invalidate();
    }

    /**
     * Children are cleared of both the drag and frame-visible flags so they do not keep stale
     * state once detached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        syncIsDraggingOrAnim(false);
        syncIsResizeFrameShow(false);
    }

    @Override // com.android.launcher3.dragndrop.DraggableView
    public void onDragStateChange(boolean isDraggingOrAnimation, boolean isInBackground) {
        // Background state counts as dragging for this container and its children.
        this.mIsDraggingOrAnim = isDraggingOrAnimation || isInBackground;
        syncIsDraggingOrAnim(isDraggingOrAnimation || isInBackground);
    }

    @Override
    public void removeResizeFrame() {
    }

    /**
     * Children are told to hide the frame before the container is removed and the target restored.
     * The fields are cleared even when removeContainer returned early because the view was
     * detached.
     */
    @Override
    public void resetState() {
        syncIsResizeFrameShow(false);
        removeContainer();
        this.mIsResizeFrameShow = false;
        this.mBgParams = null;
        this.mResizeAnimManager = null;
        this.mIsFinishSwitch = false;
    }

    public View getTargetView() {
        return this.mTargetView;
    }

    public void setTargetView(View targetView) {
        this.mTargetView = targetView;
    }

    @Override
    public void setResizeAnimManager(ResizeFrameAnimManager resizeAnimManager) {
        this.mResizeAnimManager = resizeAnimManager;
    }

    public void setBgParams(ConvertBgParams bgParams) {
        this.mBgParams = bgParams;
    }

    /**
     * Delegates to the target when it is draggable; otherwise returns -1.
     */
    @Override // com.android.launcher3.dragndrop.DraggableView
    public int getViewType() {
        View view = this.mTargetView;
        if (view instanceof DraggableView) {
            return ((DraggableView) view).getViewType();
        }
        return -1;
    }

    public ItemInfo getInitItemInfo() {
        return this.mInitItemInfo;
    }

    @Override
    public boolean finishSwitch() {
        return this.mIsFinishSwitch;
    }

    @Override
    public ResizeFrameStrokeManager getResizeFrameStrokeManager() {
        return this.mStrokeManager;
    }

    public ConvertBgParams getBgParams() {
        return this.mBgParams;
    }

    /**
     * Does nothing without a target that has an ItemInfo tag. A value of -1 leaves that coordinate
     * or the screen unchanged, so (3, -1, -1) sets only cellX to 3.
     */
    public void updateTargetViewLocation(int cellX, int cellY, int screenId) {
        if (this.mTargetView != null && (this.mTargetView.getTag() instanceof ItemInfo)) {
            ItemInfo tag = (ItemInfo) this.mTargetView.getTag();
            if (LogUtilsConfig.DEBUG_ICON_RESIZE && LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder("updateTargetViewLocation: cellAndSpan: ");
                sb.append("Container:").append(this.mItemInfo.getCellAndSpan());
                sb.append(", mTargetView:").append(tag.getCellAndSpan());
                sb.append("; caller=");
                StackTraceLogger.logWithCallers(sb, 3, TAG);
            }
            // Both cells are written together only when both are given. Otherwise each valid one
            // is set on its own.
            if (cellX == -1 || cellY == -1) {
                if (cellX != -1) {
                    tag.setCellX(cellX);
                }
                if (cellY != -1) {
                    tag.setCellY(cellY);
                }
            } else {
                tag.setCellXY(cellX, cellY);
            }
            if (screenId != -1) {
                tag.screenId = screenId;
            }
        }
    }

    /**
     * Same -1 rules as updateTargetViewLocation, applied to the another-cell pair and with no
     * screen argument.
     */
    public void updateTargetViewOtherLocation(int anotherCellX, int anotherCellY) {
        if (this.mTargetView != null && (this.mTargetView.getTag() instanceof ItemInfo)) {
            ItemInfo tag = (ItemInfo) this.mTargetView.getTag();
            if (LogUtilsConfig.DEBUG_ICON_RESIZE && LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder("updateTargetViewOtherLocation: cellAndSpan: ");
                sb.append("Container:").append(this.mItemInfo.getCellAndSpan());
                sb.append(", mTargetView:").append(tag.getCellAndSpan());
                sb.append("; caller=");
                StackTraceLogger.logWithCallers(sb, 3, TAG);
            }
            if (anotherCellX == -1 || anotherCellY == -1) {
                if (anotherCellX != -1) {
                    tag.setAnotherCellX(anotherCellX);
                }
                if (anotherCellY != -1) {
                    tag.setAnotherCellY(anotherCellY);
                    return;
                }
                return;
            }
            tag.setAnotherCellXY(anotherCellX, anotherCellY);
        }
    }

    @Override
    public void updateItemIconPreview() {
    }

    @Override
    public ItemInfo getHostViewInfo() {
        return this.mItemInfo;
    }

    /**
     * Copies the container's cell, screen and another-cell values onto the target's ItemInfo.
     */
    @Override
    public void applyItemInfoToIconParams() {
        updateTargetViewLocation(this.mItemInfo.getCellX(), this.mItemInfo.getCellY(), this.mItemInfo.screenId);
        updateTargetViewOtherLocation(this.mItemInfo.getAnotherCellX(), this.mItemInfo.getAnotherCellY());
    }

    public ItemInfo getItemInfo() {
        return this.mItemInfo;
    }

    /**
     * When given an ItemInfo, it stores the result of obtain() in mItemInfo and the argument
     * itself in mInitItemInfo. The view tag is always mItemInfo, so a non-ItemInfo argument is
     * replaced by the current mItemInfo.
     */
    @Override
    public void setTag(Object tag) {
        if (tag instanceof ItemInfo) {
            this.mItemInfo = ((ItemInfo) tag).obtain();
            this.mInitItemInfo = (ItemInfo) tag;
        }
        super.setTag(this.mItemInfo);
    }

    /**
     * The target is given the same alpha as the container, and the change is logged with callers
     * only when shouldPrintAlphaLog accepts the old and new values.
     */
    @Override // android.view.View
    public void setAlpha(float alpha) {
        float oldAlpha = getAlpha();
        super.setAlpha(alpha);
        this.mTargetView.setAlpha(alpha);
        if (FunctionsKt.shouldPrintAlphaLog(alpha, oldAlpha) && LogUtils.isLoggableInfo()) {
            CallerTraceLogger.logWithCallers(androidx.fragment.app.LineAndLogHelper.lineWithTwoValues("setAlpha ", alpha, "; oldAlpha = ", oldAlpha, "; caller = "), 10, TAG);
        }
    }
}
