/*
 * One overview card. bind attaches a task, gives the card a new id and builds its single task
 * container; clicks launch the task through the system's start-from-recents call and report the
 * result through callbacks or a RunnableList. Position is the sum of many separate translation
 * fields, each with a setter or FloatProperty that ends in applyTranslationX or applyTranslationY,
 * so animations on different sources add up instead of overwriting each other. Scale is composed
 * the same way from persistent, dismiss and exorbitance factors, and orientation-aware getters
 * pick the x or y property by the parent panel's paging.
 */
package com.android.quickstep.views;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.CancellableTask;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.util.RunnableList;
import com.oplus.quickstep.views.OplusTaskHeaderView;
import com.oplus.quickstep.views.StackChildLayoutParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function0;

/**
 * One card of the overview panel: shows a recent task's thumbnail and icon and launches the task.
 */
public class TaskView extends FrameLayout implements View.OnClickListener,
        com.oplus.quickstep.views.LayoutOffsetableView,
        com.android.launcher3.util.OplusMultiValueAlpha.ISupportMultiAlpha {

    /** Share of the page size that the card scales down by at the screen edges. */
    public static final float EDGE_SCALE_DOWN_FACTOR_CAROUSEL = 0.03f;
    public static final float EDGE_SCALE_DOWN_FACTOR_GRID = 0.00f;

    /**
     * Returns the grid factor, with no edge shrink, on tablets and the carousel factor otherwise;
     * a null profile always gets the carousel factor.
     */
    public static float getEdgeScaleDownFactor(DeviceProfile dp) {
        return dp != null && com.android.common.util.AppFeatureUtils.isTablet()
                ? EDGE_SCALE_DOWN_FACTOR_GRID : EDGE_SCALE_DOWN_FACTOR_CAROUSEL;
    }

    /**
     * Each translation property here sends animator writes through its setter, so every frame
     * recomputes the card's full translation from all sources; get reads the raw field.
     */
    public static final FloatProperty<TaskView> DISMISS_TRANSLATION_X =
            new FloatProperty<TaskView>("dismissTranslationX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setDismissTranslationX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mDismissTranslationX;
                }
            };

    public static final FloatProperty<TaskView> DISMISS_TRANSLATION_Y =
            new FloatProperty<TaskView>("dismissTranslationY") {
                @Override
                public void setValue(TaskView v, float y) {
                    v.setDismissTranslationY(y);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mDismissTranslationY;
                }
            };

    /**
     * Sets the view's scale directly, replacing whatever applyScale composed; the next applyScale
     * overwrites it in turn.
     */
    public static final FloatProperty<TaskView> SNAPSHOT_SCALE =
            new FloatProperty<TaskView>("snapshotScale") {
                @Override
                public void setValue(TaskView v, float s) {
                    v.setSnapshotScale(s);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mSnapshotScale;
                }
            };

    /**
     * Both snapshot dismiss properties only store their field; nothing in this class moves a view
     * when they change.
     */
    public static final FloatProperty<TaskView> SNAPSHOT_DISMISS_TRANS_X =
            new FloatProperty<TaskView>("snapshotDismissTransX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setSnapshotDismissTransX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mSnapshotDismissTransX;
                }
            };

    public static final FloatProperty<TaskView> SNAPSHOT_DISMISS_TRANS_Y =
            new FloatProperty<TaskView>("snapshotDismissTransY") {
                @Override
                public void setValue(TaskView v, float y) {
                    v.setSnapshotDismissTransY(y);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mSnapshotDismissTransY;
                }
            };

    public static final FloatProperty<TaskView> PULL_DOWN_TRANSLATION_Y =
            new FloatProperty<TaskView>("pullDownTranslationY") {
                @Override
                public void setValue(TaskView v, float y) {
                    v.setPullDownTranslationY(y);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mPullDownTranslationY;
                }
            };

    public static final FloatProperty<TaskView> PANORAMA_GONE_TRANSLATION_X =
            new FloatProperty<TaskView>("panoramaGoneTranslationX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setPanoramaGoneTranslationX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mPanoramaGoneTranslationX;
                }
            };

    public static final FloatProperty<TaskView> NO_GRID_TASK_PANORAMA_TRANS_X =
            new FloatProperty<TaskView>("noGridTaskPanoramaTransX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setNoGridTaskPanoramaTransX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mNoGridTaskPanoramaTransX;
                }
            };

    public static final FloatProperty<TaskView> GRID_END_TRANSLATION_X =
            new FloatProperty<TaskView>("gridEndTranslationX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setGridEndTranslationX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mGridEndTranslationX;
                }
            };

    public static final FloatProperty<TaskView> APP_TO_RECENTS_TRANSLATION_X =
            new FloatProperty<TaskView>("appToRecentsTranslationX") {
                @Override
                public void setValue(TaskView v, float x) {
                    v.setAppToRecentsTranslationX(x);
                }

                @Override
                public Float get(TaskView v) {
                    return v.mAppToRecentsTranslationX;
                }
            };

    /**
     * A task shown by this view together with the views that show it. A plain task view has one;
     * a grouped (split) view has one per task.
     */
    public class TaskIdAttributeContainer {
        private final Task mTask;
        private final TaskThumbnailView mThumbnailView;
        private final IconView mIconView;
        /**
         * Which side of a split the task sits on; bind passes -1 for a lone task.
         */
        private int mStagePosition;

        public TaskIdAttributeContainer(Task task, TaskThumbnailView thumbnailView,
                IconView iconView, int stagePosition) {
            mTask = task;
            mThumbnailView = thumbnailView;
            mIconView = iconView;
            mStagePosition = stagePosition;
        }

        public Task getTask() {
            return mTask;
        }

        public TaskThumbnailView getThumbnailView() {
            return mThumbnailView;
        }

        public IconView getIconView() {
            return mIconView;
        }

        public TaskView getTaskView() {
            // An inner class, so this always answers the card that built the container.
            return TaskView.this;
        }

        public int getStagePosition() {
            return mStagePosition;
        }

        public void setStagePosition(int stagePosition) {
            mStagePosition = stagePosition;
        }

        /** The launcher item that stands for the task in menus and shortcuts. */
        public WorkspaceItemInfo getItemInfo() {
            // Built anew on each call from the task's current key.
            return TaskView.this.getItemInfo(mTask);
        }
    }

    /**
     * Drawing values for the thumbnail as it goes from its card to full screen: the corner radius
     * and the scale of the parent.
     */
    public static class FullscreenDrawParams {
        /**
         * Set by callers; it is still 0 when the constructor copies it into the drawn radius, so
         * corners stay square until a caller sets it and calls setProgress.
         */
        public float mCornerRadius;
        public float mCurrentDrawnCornerRadius;
        /**
         * 1 at rest; setProgress makes it the inverse of the card's own scale.
         */
        public float mScale = 1f;
        /** The corner radius of the app window the card grows into. */
        public float mWindowCornerRadius;
        /** How much the smooth-corner weight of the card applies, 0 to 1. */
        public float mCurrentTaskViewWeight;
        /** The part of the snapshot's insets still drawn at the current progress. */
        public final android.graphics.RectF mCurrentDrawnInsets = new android.graphics.RectF();
        /** The last full-screen progress set, 0 in recents and 1 full screen. */
        public float mFullscreenProgress;

        public FullscreenDrawParams(Context context) {
            mCurrentDrawnCornerRadius = mCornerRadius;
        }

        /** As the three-value form, for a preview [previewWidth] wide in [dp]. */
        public void setProgress(float fullscreenProgress, float parentScale, float taskViewScale,
                int previewWidth, DeviceProfile dp, TaskThumbnailView.PreviewPositionHelper pph) {
            // The drawn insets grow linearly with progress: clipped insets (20, 40, 20, 0) at
            // progress 0.5 give (10, 20, 10, 0).
            android.graphics.RectF insets = pph.getWrapper().getClippedInsets();
            mCurrentDrawnInsets.set(insets.left * fullscreenProgress,
                    insets.top * fullscreenProgress, insets.right * fullscreenProgress,
                    insets.bottom * fullscreenProgress);
            setProgress(fullscreenProgress, parentScale, taskViewScale);
        }

        public void setProgress(float fullscreenProgress, float parentScale, float taskViewScale) {
            mFullscreenProgress = fullscreenProgress;
            // Dividing by the combined parent and card scale keeps the radius the same on screen
            // while the card is scaled, and it reaches 0 at full progress: radius 40, progress
            // 0.25, parent 1 and card 0.5 give 40 × 0.75 / 0.5 = 60. The 0.01 floor keeps a zero
            // scale from dividing by zero.
            float scale = parentScale * taskViewScale;
            // A zero card scale gives 1 rather than infinity.
            mScale = taskViewScale == 0 ? 1f : 1f / taskViewScale;
            mCurrentDrawnCornerRadius = mCornerRadius * (1 - fullscreenProgress)
                    / Math.max(scale, 0.01f);
        }
    }

    /** Clips the card to a round rect below its top margin, with the current corner radius. */
    public static class TaskOutlineProvider extends ViewOutlineProvider {
        /**
         * Rows above this y are left out of the outline, so clip and shadow start below them.
         */
        protected int mMarginTop;
        protected FullscreenDrawParams mFullscreenParams;

        public TaskOutlineProvider(Context context, FullscreenDrawParams fullscreenParams,
                int topMargin) {
            mMarginTop = topMargin;
            mFullscreenParams = fullscreenParams;
        }

        public void updateParams(FullscreenDrawParams params, int topMargin) {
            mFullscreenParams = params;
            mMarginTop = topMargin;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Without params the outline is left as it was.
            if (view == null || outline == null || mFullscreenParams == null) {
                return;
            }
            // Reads the drawn radius each time the outline is rebuilt, so changes show only after
            // invalidateOutline, which updateCurrentFullscreenParams calls.
            outline.setRoundRect(new Rect(0, mMarginTop, view.getWidth(), view.getHeight()),
                    mFullscreenParams.mCurrentDrawnCornerRadius);
        }
    }

    /**
     * Separate translation sources; none is written to the view alone, only their sum through
     * applyTranslationX or applyTranslationY.
     */
    public float mDismissTranslationX;
    public float mDismissTranslationY;
    public float mSnapshotScale = 1f;
    public float mSnapshotDismissTransX;
    public float mSnapshotDismissTransY;
    public float mPullDownTranslationY;
    public float mPanoramaGoneTranslationX;
    public float mNoGridTaskPanoramaTransX;
    public float mGridEndTranslationX;
    public float mAppToRecentsTranslationX;
    public float mSecondaryDismissTranslation;
    /**
     * The alpha resetViewTransforms returns the card to.
     */
    public float mStableAlpha = 1f;
    /**
     * Kept in 0..1 by setFullscreenProgress and read by updateCurrentFullscreenParams.
     */
    public float mFullscreenProgress;
    /**
     * Blends getPersistentScale toward 1 and scales getGridTrans.
     */
    public float mGridProgress;
    public Task mTask;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shared by all cards and bumped on every bind, so each bind gives a fresh id until the int
     * overflows.
     */
    private static int sNextTaskViewId = 1;

    public final com.android.launcher3.statemanager.StatefulActivity<?> mActivity;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 before bind and after onRecycle; isFocusedTask compares the panel's focus id with it.
     */
    protected int mTaskViewId = -1;
    public TaskThumbnailView mSnapshotView;
    public IconView mIconView;
    public OplusTaskHeaderView mHeader;
    public android.widget.ImageButton mStackMenuBtn;
    protected int mStackMenuBtnResId;
    protected TextView mTitleView;
    /**
     * One slot, since this card shows one task; bind fills slot 0 and showTaskMenuWithContainer
     * checks it.
     */
    protected TaskIdAttributeContainer[] mTaskIdAttributeContainer = new TaskIdAttributeContainer[1];
    /**
     * Pending loads; cancelPendingLoadTasks and onRecycle cancel them and clear the fields.
     */
    protected CancellableTask mThumbnailLoadRequest;
    protected CancellableTask mIconLoadRequest;
    protected FullscreenDrawParams mCurrentFullscreenParams;
    protected TaskOutlineProvider mOutlineProvider;
    protected RecentsOrientedState mOrientationState;
    public float mModalness;
    public float mNonGridScale = 1f;
    public float mDismissScale = 1f;
    public float mStackCachedAlpha = 1f;
    public float mGridTranslationX;
    public float mGridTranslationY;
    public boolean mIsClickableAsLiveTile = true;
    protected boolean mIsAnimatingToDismiss;
    private boolean mCloseClientContainer;
    protected boolean mTaskViewTouchable = true;

    /** The x and y the stack layout computes for this card, used as its benchmark. */
    public static final FloatProperty<TaskView> X_BENCHMARK_TRANS = new FloatProperty<TaskView>("xBenchmarkTrans") {
        @Override
        public void setValue(TaskView v, float x) {
            // Stores only; nothing in this class moves the view when the benchmark changes.
            v.mStackLayoutTranslationX = x;
        }

        @Override
        public Float get(TaskView v) {
            return v.mStackLayoutTranslationX;
        }
    };
    public static final FloatProperty<TaskView> Y_BENCHMARK_TRANS = new FloatProperty<TaskView>("yBenchmarkTrans") {
        @Override
        public void setValue(TaskView v, float y) {
            v.mStackLayoutTranslationY = y;
        }

        @Override
        public Float get(TaskView v) {
            return v.mStackLayoutTranslationY;
        }
    };
    /**
     * Instance fields so a subclass can put other benchmark properties in their place.
     */
    protected FloatProperty<TaskView> mXBenchmarkTransProperty = X_BENCHMARK_TRANS;
    protected FloatProperty<TaskView> mYBenchmarkTransProperty = Y_BENCHMARK_TRANS;
    public float mStackLayoutTranslationX;
    public float mStackLayoutTranslationY;

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = BaseActivity.fromContext(context);
        // Each card owns its params; the thumbnail keeps separate ones until setFullscreenParams
        // is called on it.
        mCurrentFullscreenParams = new FullscreenDrawParams(context);
        // The card is its own click listener, so clicks anywhere on it reach onClick.
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either may be null if the layout lacks the id; bind and onLayout check the snapshot
        // before use.
        mSnapshotView = findViewById(R.id.snapshot);
        mIconView = findViewById(R.id.icon);
        // The card shows its task's label in its header.
        mTitleView = findViewById(R.id.oplus_task_header_title_view);
    }

    @Override
    public void onClick(View view) {
        launchTaskAnimated();
    }

    /** Shows [task] in this card. */
    public void bind(Task task, RecentsOrientedState orientedState) {
        mTask = task;
        // Every bind takes a new id, even for the same task, so an id tells whether the card was
        // rebound since it was read.
        mTaskViewId = sNextTaskViewId++;
        // A fresh container per bind; stage -1 marks a task outside a split.
        mTaskIdAttributeContainer[0] = new TaskIdAttributeContainer(task, mSnapshotView, mIconView, -1);
        if (mSnapshotView != null) {
            mSnapshotView.bind(task);
        }
        setOrientationState(orientedState);
    }

    public int getTaskViewId() {
        return mTaskViewId;
    }

    public int[] getTaskIds() {
        // Always two entries to match the split form: the second is -1, and the first is -1
        // without a task or key.
        return new int[]{mTask != null && mTask.key != null ? mTask.key.id : -1, -1};
    }

    public TaskIdAttributeContainer[] getTaskIdAttributeContainers() {
        return mTaskIdAttributeContainer;
    }

    /** Whether this card shows more than one task (a split pair). */
    public boolean containsMultipleTasks() {
        return false;
    }

    /** Sets the factor the thumbnail's corner radius is divided by, to look unscaled. */
    public void setVisualCornerRadiusMultiplier(float multiplier) {
        // Only the primary snapshot takes the multiplier; invalidate redraws it.
        TaskThumbnailView thumbnail = getThumbnail();
        if (thumbnail != null) {
            thumbnail.mVisualCornerRadiusMultiplier = multiplier;
            thumbnail.invalidate();
        }
    }

    public TaskThumbnailView getThumbnail() {
        return mSnapshotView;
    }

    public TaskThumbnailView[] getThumbnails() {
        // A new one-element array on every call.
        return new TaskThumbnailView[]{mSnapshotView};
    }

    public IconView getIconView() {
        return mIconView;
    }

    /** The panel this card is in, or null while it is not attached to one. */
    public RecentsView<?, ?> getRecentsView() {
        // Null while detached or under another parent; the callers in this class check it.
        return getParent() instanceof RecentsView ? (RecentsView<?, ?>) getParent() : null;
    }

    public void setOrientationState(RecentsOrientedState orientationState) {
        mOrientationState = orientationState;
    }

    public WorkspaceItemInfo getItemInfo() {
        return getItemInfo(mTask);
    }

    public void setIcon(IconView iconView, Drawable icon) {
        // A null icon view is skipped without error.
        if (iconView != null) {
            iconView.setDrawable(icon);
        }
    }

    public FullscreenDrawParams getCurrentFullscreenParams() {
        return mCurrentFullscreenParams;
    }

    public void updateCurrentFullscreenParams(TaskThumbnailView.PreviewPositionHelper previewPositionHelper) {
        // The panel's x scale stands for its whole scale, and 1 is used outside a panel;
        // invalidateOutline makes the outline provider read the new radius.
        mCurrentFullscreenParams.setProgress(mFullscreenProgress, getRecentsView() == null ? 1f
                : getRecentsView().getScaleX(), getScaleX());
        invalidateOutline();
    }

    /** Redraws the card's corners for the current corner radius. */
    public void updateSnapshotRadius() {
        updateCurrentFullscreenParams(mSnapshotView.mPreviewPositionHelper);
    }

    /** Takes the size the panel gives task cards. */
    public void updateTaskSize() {
        // Only asks for a new layout; the size itself comes from the parent's measure pass.
        requestLayout();
    }

    /** The scale of the card outside of animations: its non-grid scale, eased to 1 in the grid. */
    public float getPersistentScale() {
        // Linear blend: non-grid scale 0.8 at grid progress 0.5 gives 0.8 + 0.2 × 0.5 = 0.9, and
        // progress 1 gives 1 whatever the non-grid scale.
        return mNonGridScale + (1f - mNonGridScale) * mGridProgress;
    }

    /** The card's own scale on x, before a dismiss shrinks it. */
    public float getNativeScaleX() {
        return getPersistentScale();
    }

    public void applyScale() {
        // The dismiss scale multiplies on top: persistent 0.9 with dismiss 0.8 gives 0.72. The
        // exorbitance factor is left out, so this overwrites what setExorbitanceScaleX/Y or
        // setSnapshotScale set.
        float scale = getPersistentScale() * mDismissScale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getGridTrans(float endTranslation) {
        // End translation 200 at grid progress 0.25 gives 50.
        return endTranslation * mGridProgress;
    }

    public void setGridTranslationX(float x) {
        mGridTranslationX = x;
        // applyTranslationX adds the grid part on top of the other sources.
        applyTranslationX();
    }

    public void setGridTranslationY(float y) {
        mGridTranslationY = y;
        applyTranslationY();
    }

    public float getGridTranslationX() {
        return mGridTranslationX;
    }

    public float getGridTranslationY() {
        return mGridTranslationY;
    }

    /** Whether a touch on the card goes to its children instead (none take it here). */
    public boolean offerTouchToChildren(android.view.MotionEvent event) {
        return false;
    }

    public boolean isGridTask() {
        return false;
    }

    /** Whether this card shows the task the gesture started from. */
    public boolean isRunningTask() {
        RecentsView<?, ?> rv = getRecentsView();
        // Compares identity with the panel's running card; false outside a panel.
        return rv != null && rv.getRunningTaskView() == this;
    }

    /** Whether the layout pass may skip this card. */
    public boolean interceptOnLayout() {
        return false;
    }

    /** Whether the card scales around its own centre rather than its snapshot's. */
    protected boolean mKeepPivotCenter;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A subclass returning true keeps its own pivot; the children's layout has already run.
        if (interceptOnLayout()) {
            return;
        }
        setPivotX((right - left) * 0.5f);
        // Pivot x is the card's centre; pivot y is the snapshot's centre, so scaling keeps the
        // picture in place, unless the card's centre is asked for or there is no snapshot. A card
        // 600 tall with its snapshot at top 60 and 540 tall gets pivot y 60 + 270 = 330.
        setPivotY(mKeepPivotCenter || mSnapshotView == null ? (bottom - top) * 0.5f
                : mSnapshotView.getTop() + mSnapshotView.getHeight() * 0.5f);
    }

    public boolean isDispatchDrawVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE are both not drawn.
        return getVisibility() == VISIBLE;
    }

    public float getStableAlpha() {
        return mStableAlpha;
    }

    public float getStackCachedAlpha() {
        return mStackCachedAlpha;
    }

    /** Keeps [alpha] for a card the stack layout hides now, to restore it when shown again. */
    public void setCachedAlphaForStack(float alpha) {
        mStackCachedAlpha = alpha;
    }

    /** How modal this card is (0 to 1), as the focused task of overview. */
    public void setModalness(float modalness) {
        mModalness = modalness;
        invalidate();
    }

    public boolean isAnimatingToDismiss() {
        return mIsAnimatingToDismiss;
    }

    public void setIsAnimatingToDismiss(boolean animating) {
        mIsAnimatingToDismiss = animating;
    }

    public void setAnimatingToDismiss(boolean animating) {
        // Same flag as setIsAnimatingToDismiss; either name may be used.
        setIsAnimatingToDismiss(animating);
    }

    /** Marks that the next click on this view comes from closing a client container over recents. */
    public void setCloseClientContainer(boolean closeClientContainer) {
        mCloseClientContainer = closeClientContainer;
    }

    public boolean isCloseClientContainer() {
        return mCloseClientContainer;
    }

    public void setTaskViewTouchable(boolean touchable) {
        mTaskViewTouchable = touchable;
    }

    public float getDismissScale() {
        return mDismissScale;
    }

    public float getNonGridScale() {
        return mNonGridScale;
    }

    public float getStackLayoutTranslationX() {
        return mStackLayoutTranslationX;
    }

    public float getStackLayoutTranslationY() {
        return mStackLayoutTranslationY;
    }

    public void setStackLayoutTranslationX(float x) {
        mStackLayoutTranslationX = x;
    }

    public void setStackLayoutTranslationY(float y) {
        mStackLayoutTranslationY = y;
    }

    /** The card's bounds on the screen, written to [out]. */
    public RectF getAreaOnScreen(RectF out) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // The screen location already includes translation and scale, so adding the scaled size
        // gives the visible rect: 400 × 800 at scale 0.5 located at (100, 300) gives (100, 300,
        // 300, 700).
        out.set(loc[0], loc[1], loc[0] + getWidth() * getScaleX(), loc[1] + getHeight() * getScaleY());
        return out;
    }

    /** Puts the scale and translations the card was given by animations back to rest. */
    public void resetViewTransforms() {
        // Clears only animation sources; layout offset, alignment, exorbitance, task offset,
        // non-grid, grid, box and x pull-down translations keep their values.
        mDismissTranslationX = mDismissTranslationY = 0f;
        mPanoramaGoneTranslationX = mNoGridTaskPanoramaTransX = 0f;
        mGridEndTranslationX = mAppToRecentsTranslationX = 0f;
        mSecondaryDismissTranslation = mPullDownTranslationY = 0f;
        applyTranslationX();
        applyTranslationY();
        // While mIgnoreResetScale is set the dismiss scale also stays as it is.
        if (!mIgnoreResetScale) {
            mDismissScale = 1f;
            applyScale();
        }
        // Ends on the stable alpha, undoing any fade from a dismiss.
        setAlpha(mStableAlpha);
    }

    /** While true, resetViewTransforms leaves the card's scale as it is (a pulled card keeps it). */
    private boolean mIgnoreResetScale;

    public void setIgnoreResetScale(boolean ignore) {
        mIgnoreResetScale = ignore;
    }

    public boolean getIgnoreResetScale() {
        return mIgnoreResetScale;
    }

    /** Clears the values used to align the card with the running app's window. */
    public void resetAlignmentParams() {
    }

    /** Stops loading the thumbnail and icon of the card's task. */
    public void cancelPendingLoadTasks() {
        if (mThumbnailLoadRequest != null) {
            mThumbnailLoadRequest.cancel();
            // Clearing after cancel makes a second call do nothing.
            mThumbnailLoadRequest = null;
        }
        if (mIconLoadRequest != null) {
            mIconLoadRequest.cancel();
            mIconLoadRequest = null;
        }
    }

    /** The card leaves the panel and may be bound again to another task. */
    public void onRecycle() {
        // Transforms reset first, while the task is still bound; the id goes to -1 so
        // isFocusedTask cannot match a recycled card, and the loads are cancelled as in
        // cancelPendingLoadTasks.
        resetViewTransforms();
        mTask = null;
        mTaskViewId = -1;
        if (mThumbnailLoadRequest != null) {
            mThumbnailLoadRequest.cancel();
            mThumbnailLoadRequest = null;
        }
        if (mIconLoadRequest != null) {
            mIconLoadRequest.cancel();
            mIconLoadRequest = null;
        }
    }

    /** The panel's visible range changed: [visible] says whether this card is in it. */
    public void onTaskListVisibilityChanged(boolean visible, int changes) {
    }

    public void onTaskListVisibilityChanged(boolean visible) {
        onTaskListVisibilityChanged(visible, 0);
    }

    /** Starts the task; the callbacks hear whether it started and when it is done. */
    public void launchTask(Consumer<Boolean> startCallback, Consumer<Boolean> endCallback) {
        // Short-circuits: without a task or key the system is not called and started is false. The
        // call returns its result directly, so both callbacks get the same value before this
        // method returns, the start callback first.
        boolean started = mTask != null && mTask.key != null
                && ActivityManagerWrapper.getInstance().startActivityFromRecents(mTask.key,
                ActivityOptions.makeBasic());
        if (startCallback != null) {
            startCallback.accept(started);
        }
        if (endCallback != null) {
            endCallback.accept(started);
        }
        if (!started) {
            // Failure is reported after both callbacks have run.
            notifyTaskLaunchFailed();
        }
    }

    /** Starts the task without freezing the task list; [endCallback] hears whether it started. */
    public void launchTask(Consumer<Boolean> endCallback) {
        // Chains to the freeze form with false, which in turn calls the two-callback form.
        launchTask(endCallback, false);
    }

    /** Starts the task; [endCallback] hears whether it started. */
    public void launchTask(Consumer<Boolean> endCallback, boolean freezeTaskList) {
        // Passes on only the end callback, so no start callback runs.
        launchTask(null, endCallback);
    }

    public void launchTask(Consumer<Boolean> endCallback, boolean freezeTaskList,
            boolean startFromGestureNewTask) {
        launchTask(endCallback, freezeTaskList);
    }

    /** Starts the task; the returned list runs once the launch is done. */
    /** Whether launching this task ends the quick switch jank measurement. */
    protected boolean mEndQuickswitchCuj;

    /** Whether this card is the one after the running task in its panel. */
    public boolean isNextTask() {
        RecentsView<?, ?> rv = getRecentsView();
        return rv != null && rv.getNextTaskView() == this;
    }

    public boolean isEndQuickswitchCuj() {
        return mEndQuickswitchCuj;
    }

    public void setEndQuickswitchCuj(boolean endQuickswitchCuj) {
        mEndQuickswitchCuj = endQuickswitchCuj;
    }

    public RunnableList launchTaskAnimated() {
        return launchTaskAnimated(null);
    }

    /** Tints the title's compound drawables (such as a lock mark) with the title's text colour. */
    protected void setDrawableIconColor(TextView titleView, android.content.res.Resources res) {
        if (titleView == null) {
            return;
        }
        // Relative drawables follow the layout direction; mutate gives each drawable its own state
        // so the tint does not reach other users of the same resource.
        for (Drawable d : titleView.getCompoundDrawablesRelative()) {
            if (d != null) {
                d.mutate().setTint(titleView.getCurrentTextColor());
            }
        }
    }

    /** Launches the task(s) this card shows. */
    protected void launchTasks() {
        launchTaskAnimated();
    }

    public RunnableList launchTaskAnimated(Bundle extras) {
        RunnableList list = new RunnableList();
        // In this class launchTask calls back before returning, so executeAllAndDestroy has
        // already run when the caller gets the list.
        launchTask(null, success -> list.executeAllAndDestroy());
        return list;
    }

    /** The task could not be started. */
    public void notifyTaskLaunchFailed() {
    }

    /** The task could not be started by [caller]. */
    public void notifyTaskLaunchFailed(String caller) {
        // Logs the caller and task, then runs the overridable hook.
        android.util.Log.w("TaskView", "Task launch failed, caller=" + caller + ", task=" + mTask);
        notifyTaskLaunchFailed();
    }

    /** Shows the task menu for the task of [iconView]. */
    public boolean showTaskMenu(IconView iconView) {
        return showTaskMenuWithContainer(iconView);
    }

    public boolean showTaskMenuWithContainer(IconView iconView) {
        // True once bind has filled the container; this class shows no menu itself.
        return mTaskIdAttributeContainer[0] != null;
    }

    public Point getMenuBtnPosition() {
        return null;
    }

    public View.OnClickListener getViewOnClickListener() {
        return this;
    }

    // ---- alpha channels and embedded tasks ----

    /** The number of alpha channels the card's alpha is the product of. */
    public static final int ALPHA_CHANNEL_COUNT = 8;

    /**
     * Target property for the multi-value alpha built in getMultiAlpha, writing straight to View
     * alpha.
     */
    private static final FloatProperty<View> VIEW_ALPHA = new FloatProperty<View>("viewAlpha") {
        @Override
        public void setValue(View view, float alpha) {
            view.setAlpha(alpha);
        }

        @Override
        public Float get(View view) {
            return view.getAlpha();
        }
    };

    private com.android.launcher3.util.OplusMultiValueAlpha mMultiAlpha;
    private com.oplus.quickstep.multiwindow.embeded.TaskViewEmbeddedRuler mEmbeddedRuler;

    @Override
    public com.android.launcher3.util.OplusMultiValueAlpha getMultiAlpha() {
        // Made on first use with ALPHA_CHANNEL_COUNT channels and then reused.
        if (mMultiAlpha == null) {
            mMultiAlpha = new com.android.launcher3.util.OplusMultiValueAlpha(this, VIEW_ALPHA,
                    ALPHA_CHANNEL_COUNT);
        }
        return mMultiAlpha;
    }

    /** The values of the alpha channels, for logs. */
    public String printMultiAlpha() {
        StringBuilder sb = new StringBuilder("multiAlpha[");
        // Goes through getMultiAlpha, so printing creates the channels if none exist yet.
        for (int i = 0; i < ALPHA_CHANNEL_COUNT; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(getMultiAlpha().get(i).getValue());
        }
        return sb.append(']').toString();
    }

    /** The rules for the tasks embedded in this card's task. */
    public com.oplus.quickstep.multiwindow.embeded.TaskViewEmbeddedRuler getEmbeddedRuler() {
        if (mEmbeddedRuler == null) {
            // Made on first use and kept for the card's lifetime.
            mEmbeddedRuler = new com.oplus.quickstep.multiwindow.embeded.TaskViewEmbeddedRuler(this);
        }
        return mEmbeddedRuler;
    }

    private float mPanomaraGestureAlpha = 1f;

    /** The alpha the panoramic gesture gives the card. */
    public float getPanomaraGestureAlpha() {
        return mPanomaraGestureAlpha;
    }

    public void setPanomaraGestureAlpha(float alpha) {
        mPanomaraGestureAlpha = alpha;
    }

    public float getAppToRecentsTranslationX() {
        return mAppToRecentsTranslationX;
    }

    // ---- layout offsets, alignment and orientation-dependent properties ----

    protected float mLayoutOffsetX;
    protected float mLayoutOffsetY;
    protected float mLayoutOffsetZ;
    protected float mAlignmentTranslationX;
    protected float mAlignmentTranslationY;
    protected float mAlignmentScaleX = 1f;
    protected float mAlignmentScaleY = 1f;
    protected float mExorbitanceTranslationX;
    protected float mExorbitanceTranslationY;
    public float mPullDownTranslationX;
    public float mTaskOffsetTranslationX;
    public float mTaskOffsetTranslationY;
    public float mNonGridTranslationX;
    public float mNonGridTranslationY;
    public float mSnapshotDownTransX;
    public float mSnapshotDownTransY;

    @Override
    public float getLayoutOffsetX() {
        return mLayoutOffsetX;
    }

    @Override
    public float getLayoutOffsetY() {
        return mLayoutOffsetY;
    }

    @Override
    public void setLayoutOffset(float offsetX, float offsetY) {
        // Both fields are set before either axis is applied, and each axis is applied once.
        mLayoutOffsetX = offsetX;
        mLayoutOffsetY = offsetY;
        applyTranslationX();
        applyTranslationY();
    }

    @Override
    public void setLayoutOffsetX(float offsetX) {
        setLayoutOffsetX(offsetX, true);
    }

    @Override
    public void setLayoutOffsetX(float offsetX, boolean apply) {
        // With apply false the view keeps its old translation until the next applyTranslationX, so
        // callers can set several sources and apply once.
        mLayoutOffsetX = offsetX;
        if (apply) {
            applyTranslationX();
        }
    }

    @Override
    public void setLayoutOffsetY(float offsetY) {
        setLayoutOffsetY(offsetY, true);
    }

    @Override
    public void setLayoutOffsetY(float offsetY, boolean apply) {
        mLayoutOffsetY = offsetY;
        if (apply) {
            applyTranslationY();
        }
    }

    @Override
    public void setLayoutOffsetZ(float offsetZ) {
        mLayoutOffsetZ = offsetZ;
        // Z goes straight to the view; no other source adds to it.
        setTranslationZ(offsetZ);
    }

    public float getAlignmentTranslationX() {
        return mAlignmentTranslationX;
    }

    public void setAlignmentTranslationX(float x) {
        mAlignmentTranslationX = x;
        applyTranslationX();
    }

    public float getAlignmentTranslationY() {
        return mAlignmentTranslationY;
    }

    public void setAlignmentTranslationY(float y) {
        mAlignmentTranslationY = y;
        applyTranslationY();
    }

    public float getAlignmentScaleX() {
        return mAlignmentScaleX;
    }

    public void setAlignmentScaleX(float scaleX) {
        mAlignmentScaleX = scaleX;
    }

    public float getAlignmentScaleY() {
        return mAlignmentScaleY;
    }

    public void setAlignmentScaleY(float scaleY) {
        mAlignmentScaleY = scaleY;
    }

    public float getExorbitanceTranslationX() {
        return mExorbitanceTranslationX;
    }

    public void setExorbitanceTranslationX(float x) {
        mExorbitanceTranslationX = x;
        applyTranslationX();
    }

    public float getExorbitanceTranslationY() {
        return mExorbitanceTranslationY;
    }

    public void setExorbitanceTranslationY(float y) {
        mExorbitanceTranslationY = y;
        applyTranslationY();
    }

    public void setNonGridScale(float nonGridScale) {
        // Recomposes the scale, so the current dismiss scale is kept.
        mNonGridScale = nonGridScale;
        applyScale();
    }

    /** The panel this card is in, when it is the phone maker's panel. */
    public OplusRecentsViewImpl<?, ?> getOplusRecentsView() {
        return getParent() instanceof OplusRecentsViewImpl ? (OplusRecentsViewImpl<?, ?>) getParent() : null;
    }

    /** The card's index among the panel's pages, or -1 outside a panel. */
    public int getTaskViewIndex() {
        RecentsView<?, ?> rv = getRecentsView();
        // -1 outside a panel; otherwise the position among all the panel's children.
        return rv == null ? -1 : rv.indexOfChild(this);
    }

    /** Where the card starts on the primary axis, as a share of its size, in the given layout. */
    public float getOffsetAdjustment(boolean fullscreenEnabled, boolean gridEnabled) {
        return 0f;
    }

    /** How much of its size the card takes on the primary axis in the given layout. */
    public float getSizeAdjustment(boolean fullscreenEnabled) {
        // Full screen takes the whole size; otherwise the persistent scale, such as 0.9 in the
        // getPersistentScale example.
        return fullscreenEnabled ? 1f : getPersistentScale();
    }

    private boolean isPortraitPaging() {
        RecentsView<?, ?> rv = getRecentsView();
        // No panel or no handler counts as portrait, so detached cards use the portrait mapping.
        return rv == null || rv.mOrientationHandler == null
                || rv.mOrientationHandler == PagedOrientationHandler.PORTRAIT;
    }

    private static FloatProperty<TaskView> floatProp(String name, Getter getter, Setter setter) {
        // Wraps a getter and setter pair as a FloatProperty for the properties below.
        return new FloatProperty<TaskView>(name) {
            @Override
            public void setValue(TaskView v, float value) {
                setter.set(v, value);
            }

            @Override
            public Float get(TaskView v) {
                return getter.get(v);
            }
        };
    }

    private interface Getter {
        float get(TaskView v);
    }

    private interface Setter {
        void set(TaskView v, float value);
    }

    /**
     * Each setter writes its field and reapplies its axis, just like the named setters.
     */
    public static final FloatProperty<TaskView> TASK_OFFSET_TRANSLATION_X = floatProp("taskOffsetTranslationX",
            v -> v.mTaskOffsetTranslationX, (v, x) -> { v.mTaskOffsetTranslationX = x; v.applyTranslationX(); });
    public static final FloatProperty<TaskView> TASK_OFFSET_TRANSLATION_Y = floatProp("taskOffsetTranslationY",
            v -> v.mTaskOffsetTranslationY, (v, y) -> { v.mTaskOffsetTranslationY = y; v.applyTranslationY(); });
    public static final FloatProperty<TaskView> NON_GRID_TRANSLATION_X = floatProp("nonGridTranslationX",
            v -> v.mNonGridTranslationX, (v, x) -> { v.mNonGridTranslationX = x; v.applyTranslationX(); });
    public static final FloatProperty<TaskView> NON_GRID_TRANSLATION_Y = floatProp("nonGridTranslationY",
            v -> v.mNonGridTranslationY, (v, y) -> { v.mNonGridTranslationY = y; v.applyTranslationY(); });
    public static final FloatProperty<TaskView> PULL_DOWN_TRANSLATION_X = floatProp("pullDownTranslationX",
            v -> v.mPullDownTranslationX, (v, x) -> { v.mPullDownTranslationX = x; v.applyTranslationX(); });
    /**
     * The snapshot down properties apply through hooks that do nothing in this class.
     */
    public static final FloatProperty<TaskView> SNAPSHOT_DOWN_TRANS_X = floatProp("snapshotDownTransX",
            v -> v.mSnapshotDownTransX, (v, x) -> { v.mSnapshotDownTransX = x; v.applySnapshotTransX(); });
    public static final FloatProperty<TaskView> SNAPSHOT_DOWN_TRANS_Y = floatProp("snapshotDownTransY",
            v -> v.mSnapshotDownTransY, (v, y) -> { v.mSnapshotDownTransY = y; v.applySnapshotTransY(); });

    public FloatProperty<TaskView> getPrimaryTaskOffsetTranslationProperty() {
        // Portrait paging takes x as the primary axis and y otherwise; the secondary getters swap
        // likewise.
        return isPortraitPaging() ? TASK_OFFSET_TRANSLATION_X : TASK_OFFSET_TRANSLATION_Y;
    }

    public FloatProperty<TaskView> getSecondaryTaskOffsetTranslationProperty() {
        return isPortraitPaging() ? TASK_OFFSET_TRANSLATION_Y : TASK_OFFSET_TRANSLATION_X;
    }

    public FloatProperty<TaskView> getPrimaryNonGridTranslationProperty() {
        return isPortraitPaging() ? NON_GRID_TRANSLATION_X : NON_GRID_TRANSLATION_Y;
    }

    public FloatProperty<TaskView> getSecondaryNonGridTranslationProperty() {
        return isPortraitPaging() ? NON_GRID_TRANSLATION_Y : NON_GRID_TRANSLATION_X;
    }

    /** Dismissing moves a card off the secondary axis (up in portrait). */
    public FloatProperty<TaskView> getSecondaryDissmissTranslationProperty() {
        return isPortraitPaging() ? DISMISS_TRANSLATION_Y : DISMISS_TRANSLATION_X;
    }

    public FloatProperty<TaskView> getPrimaryDismissTranslationProperty() {
        return isPortraitPaging() ? DISMISS_TRANSLATION_X : DISMISS_TRANSLATION_Y;
    }

    /** Pulling a card down moves it along the secondary axis. */
    public FloatProperty<TaskView> getPrimaryPullDownTranslationProperty() {
        // Unlike the other primary getters, this returns the y property in portrait and x
        // otherwise.
        return isPortraitPaging() ? PULL_DOWN_TRANSLATION_Y : PULL_DOWN_TRANSLATION_X;
    }

    public FloatProperty<TaskView> getSecondarySnapshotDownTransProperty() {
        return isPortraitPaging() ? SNAPSHOT_DOWN_TRANS_Y : SNAPSHOT_DOWN_TRANS_X;
    }

    public FloatProperty<TaskView> getSecondarySnapshotDismissTransProperty() {
        return isPortraitPaging() ? SNAPSHOT_DISMISS_TRANS_Y : SNAPSHOT_DISMISS_TRANS_X;
    }

    // ---- quick switch and exorbitance values of the stack layout ----

    /** The card's stack translation and real translation when a quick switch started. */
    private float mStackTranslationBeforeQuickSwitch = Float.MIN_VALUE;
    /**
     * Both start at Float.MIN_VALUE, the smallest positive float rather than the most negative
     * one, so a test for the start value must compare with it exactly, since 0 and negatives lie
     * below it.
     */
    private float mRealTranslationBeforeQuickSwitch = Float.MIN_VALUE;
    private float mExorbitanceScaleX = 1f;
    private float mExorbitanceScaleY = 1f;

    public float getStackTranslationBeforeQuickSwitch() {
        return mStackTranslationBeforeQuickSwitch;
    }

    public void setStackTranslationBeforeQuickSwitch(float translation) {
        mStackTranslationBeforeQuickSwitch = translation;
    }

    public float getRealTranslationBeforeQuickSwitch() {
        return mRealTranslationBeforeQuickSwitch;
    }

    public void setRealTranslationBeforeQuickSwitch(float translation) {
        mRealTranslationBeforeQuickSwitch = translation;
    }

    public float getExorbitanceScaleX() {
        return mExorbitanceScaleX;
    }

    public void setExorbitanceScaleX(float scaleX) {
        mExorbitanceScaleX = scaleX;
        // Composes with the persistent and dismiss scale: 0.9 × 1 × 0.5 gives 0.45. applyScale
        // later drops this factor.
        setScaleX(getPersistentScale() * mDismissScale * scaleX);
    }

    public float getExorbitanceScaleY() {
        return mExorbitanceScaleY;
    }

    public void setExorbitanceScaleY(float scaleY) {
        mExorbitanceScaleY = scaleY;
        setScaleY(getPersistentScale() * mDismissScale * scaleY);
    }

    public float getTaskOffsetTranslationX() {
        return mTaskOffsetTranslationX;
    }

    public void setTaskOffsetTranslationX(float x) {
        mTaskOffsetTranslationX = x;
        applyTranslationX();
    }

    public float getTaskOffsetTranslationY() {
        return mTaskOffsetTranslationY;
    }

    public void setTaskOffsetTranslationY(float y) {
        mTaskOffsetTranslationY = y;
        applyTranslationY();
    }

    /** The handler that maps paging onto the screen, from the panel this card is in. */
    public PagedOrientationHandler getPagedOrientationHandler() {
        // Null outside a panel, so callers must check before use.
        RecentsView<?, ?> rv = getRecentsView();
        return rv == null ? null : rv.getPagedOrientationHandler();
    }

    /** Whether this card is the focused one of the panel. */
    public boolean isFocusedTask() {
        RecentsView<?, ?> rv = getRecentsView();
        // The -1 test keeps an unbound card, whose id is also -1, from matching a panel with no
        // focus.
        return rv != null && rv.mFocusedTaskViewId != -1 && rv.mFocusedTaskViewId == mTaskViewId;
    }

    /** Whether the given data changes include [flag]. */
    protected boolean needsUpdate(int dataChange, int flag) {
        // Every bit of flag must be set; a flag of 0 always matches.
        return (dataChange & flag) == flag;
    }

    /** In split select, confirms this card's app as the second one; false when not selecting. */
    public boolean confirmSecondSplitSelectApp() {
        return false;
    }

    // ---- stack layout hooks, given by the stack task view ----

    public void applySnapshotTransX() {
    }

    public void applySnapshotTransY() {
    }

    public void applyTransformResets() {
    }

    public void resetSnapshotTransforms() {
        // Only the dismiss parts reset; the snapshot down translations keep their values.
        mSnapshotDismissTransX = mSnapshotDismissTransY = 0f;
        applySnapshotTransX();
        applySnapshotTransY();
    }

    public String printSnapshotTransX() {
        return "snapshotDismissTransX=" + mSnapshotDismissTransX;
    }

    public String printSnapshotTransY() {
        return "snapshotDismissTransY=" + mSnapshotDismissTransY;
    }


    /** The sum of all translation sources on the x axis. */
    public float getTotalTranslationX() {
        // Every x source except the grid one, which applyTranslationX adds on top: dismiss 100,
        // layout offset -20 and grid 30 give translationX 110.
        return mDismissTranslationX + mPanoramaGoneTranslationX + mNoGridTaskPanoramaTransX
                + mGridEndTranslationX + mAppToRecentsTranslationX + mLayoutOffsetX
                + mAlignmentTranslationX + mExorbitanceTranslationX + mPullDownTranslationX
                + mTaskOffsetTranslationX + mNonGridTranslationX;
    }

    public float getTotalTranslationY() {
        // y has the secondary dismiss and box parts but no panorama, grid end, app-to-recents or
        // pull-down x counterparts.
        return mDismissTranslationY + mPullDownTranslationY + mSecondaryDismissTranslation
                + mLayoutOffsetY + mAlignmentTranslationY + mExorbitanceTranslationY
                + mTaskOffsetTranslationY + mNonGridTranslationY + mBoxTranslationY;
    }

    /** The y offset that centres the card's box in its page. */
    protected float mBoxTranslationY;

    protected void setBoxTranslationY(float boxTranslationY) {
        mBoxTranslationY = boxTranslationY;
        applyTranslationY();
    }

    /** The parts of the x translation, for logs. */
    public String printTranslationX() {
        return "dismiss=" + mDismissTranslationX + ", panoramaGone=" + mPanoramaGoneTranslationX
                + ", gridEnd=" + mGridEndTranslationX + ", appToRecents=" + mAppToRecentsTranslationX
                + ", grid=" + mGridTranslationX + ", total=" + getTotalTranslationX();
    }

    /** The parts of the y translation, for logs. */
    public String printTranslationY() {
        return "dismiss=" + mDismissTranslationY + ", pullDown=" + mPullDownTranslationY
                + ", secondaryDismiss=" + mSecondaryDismissTranslation
                + ", grid=" + mGridTranslationY + ", total=" + getTotalTranslationY();
    }

    public void applyTranslationX() {
        // Every source setter ends here, so the view's translation is always rebuilt from the full
        // sum rather than changed by deltas.
        setTranslationX(getTotalTranslationX() + mGridTranslationX);
    }

    public void applyTranslationY() {
        setTranslationY(getTotalTranslationY() + mGridTranslationY);
    }

    /** Puts every part of the x translation back to 0, so the card sits where it is laid out. */
    public void resetViewTranslationX() {
        // Clears every x source, the grid part included, which resetViewTransforms leaves alone.
        mDismissTranslationX = mPanoramaGoneTranslationX = mNoGridTaskPanoramaTransX = 0f;
        mGridEndTranslationX = mAppToRecentsTranslationX = mLayoutOffsetX = 0f;
        mAlignmentTranslationX = mExorbitanceTranslationX = mPullDownTranslationX = 0f;
        mTaskOffsetTranslationX = mNonGridTranslationX = mGridTranslationX = 0f;
        applyTranslationX();
    }

    /** Puts every part of the y translation back to 0, so the card sits where it is laid out. */
    public void resetViewTranslationY() {
        // The box translation is not cleared, so the page centring offset stays.
        mDismissTranslationY = mPullDownTranslationY = mSecondaryDismissTranslation = 0f;
        mLayoutOffsetY = mAlignmentTranslationY = mExorbitanceTranslationY = 0f;
        mTaskOffsetTranslationY = mNonGridTranslationY = mGridTranslationY = 0f;
        applyTranslationY();
    }

    /** Puts the translations the stack layout computed for the card (its benchmark) back to 0. */
    public void resetStackLayoutTranslation() {
        // Stores only, like the benchmark properties; the view does not move.
        mStackLayoutTranslationX = 0f;
        mStackLayoutTranslationY = 0f;
    }

    /** Sets the alpha of the card's menu button in the stack layout, when it has one. */
    public void setStackMenuBtnAlpha(float alpha) {
        // Cards without a stack menu button ignore the call.
        if (mStackMenuBtn != null) {
            mStackMenuBtn.setAlpha(alpha);
        }
    }

    /** The stack menu button's alpha while the cards are laid out as a grid. */
    public void setStackMenuBtnAlphaForGrid(float alpha) {
        setStackMenuBtnAlpha(alpha);
    }

    public float getDismissTranslationX() {
        return mDismissTranslationX;
    }

    /** Puts the card's dismiss translations back to 0. */
    public void resetDismissTranslation() {
        // Both setters reapply their axis, so the card moves back at once.
        setDismissTranslationX(0f);
        setDismissTranslationY(0f);
    }

    public void setDismissTranslationX(float x) {
        mDismissTranslationX = x;
        applyTranslationX();
    }

    public void setDismissTranslationY(float y) {
        mDismissTranslationY = y;
        applyTranslationY();
    }

    public void setSecondaryDismissTranslation(float translation) {
        mSecondaryDismissTranslation = translation;
        applyTranslationY();
    }

    public void setPullDownTranslationY(float y) {
        mPullDownTranslationY = y;
        applyTranslationY();
    }

    public void setPanoramaGoneTranslationX(float x) {
        mPanoramaGoneTranslationX = x;
        applyTranslationX();
    }

    public void setNoGridTaskPanoramaTransX(float x) {
        mNoGridTaskPanoramaTransX = x;
        applyTranslationX();
    }

    public void setGridEndTranslationX(float x) {
        mGridEndTranslationX = x;
        applyTranslationX();
    }

    public void setAppToRecentsTranslationX(float x) {
        mAppToRecentsTranslationX = x;
        applyTranslationX();
    }

    /** Scales the card about its centre. */
    public void setSnapshotScale(float scale) {
        mSnapshotScale = scale;
        // Sets the view's scale directly; the next applyScale or exorbitance setter overwrites it.
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setSnapshotDismissTransX(float x) {
        mSnapshotDismissTransX = x;
    }

    public void setSnapshotDismissTransY(float y) {
        mSnapshotDismissTransY = y;
    }

    /** Sets the card's alpha; [force] sets it even when it did not change. */
    public void setStableAlpha(float parentAlpha, boolean force) {
        // force reapplies an unchanged value, for when another writer changed the view's alpha
        // since.
        if (force || parentAlpha != mStableAlpha) {
            setStableAlpha(parentAlpha);
        }
    }

    public void setStableAlpha(float parentAlpha) {
        mStableAlpha = parentAlpha;
        // Also the value resetViewTransforms restores.
        setAlpha(parentAlpha);
    }

    public void setFullscreenProgress(float progress) {
        // Clamped: 1.3 becomes 1 and -0.2 becomes 0.
        mFullscreenProgress = Math.max(0f, Math.min(1f, progress));
    }

    public void setGridProgress(float gridProgress) {
        // Stored only; applyScale and getGridTrans read it on their next call.
        mGridProgress = gridProgress;
    }

    public Task getTask() {
        return mTask;
    }

    /** The launcher item built for [task]: its intent and user, titled like the task. */
    public WorkspaceItemInfo getItemInfo(Task task) {
        // Always typed as an application; a null task leaves intent, user and title unset, and a
        // task without a key gets a title only.
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        if (task != null && task.key != null) {
            // The intent is copied, so changes to the item do not reach the task's key.
            info.intent = task.key.baseIntent == null ? null : new Intent(task.key.baseIntent);
            info.user = UserHandle.of(task.key.userId);
        }
        if (task != null) {
            info.title = task.title;
        }
        return info;
    }
}
