package com.android.quickstep.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.systemui.shared.recents.model.Task;

/**
 * One card of the overview panel: shows a recent task's thumbnail and icon and launches the task.
 */
public class TaskView extends FrameLayout {

    /** Share of the page size that the card scales down by at the screen edges. */
    public static final float EDGE_SCALE_DOWN_FACTOR_CAROUSEL = 0.03f;
    public static final float EDGE_SCALE_DOWN_FACTOR_GRID = 0.00f;

    public static float getEdgeScaleDownFactor(DeviceProfile dp) {
        return dp != null && com.android.common.util.AppFeatureUtils.isTablet()
                ? EDGE_SCALE_DOWN_FACTOR_GRID : EDGE_SCALE_DOWN_FACTOR_CAROUSEL;
    }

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
            return TaskView.this.getItemInfo(mTask);
        }
    }

    /**
     * Drawing values for the thumbnail as it goes from its card to full screen: the corner radius
     * and the scale of the parent.
     */
    public static class FullscreenDrawParams {
        public float mCornerRadius;
        public float mCurrentDrawnCornerRadius;
        public float mScale = 1f;

        public FullscreenDrawParams(Context context) {
            mCurrentDrawnCornerRadius = mCornerRadius;
        }

        public void setProgress(float fullscreenProgress, float parentScale, float taskViewScale) {
            float scale = parentScale * taskViewScale;
            mScale = taskViewScale == 0 ? 1f : 1f / taskViewScale;
            mCurrentDrawnCornerRadius = mCornerRadius * (1 - fullscreenProgress)
                    / Math.max(scale, 0.01f);
        }
    }

    /** Clips the card to a round rect below its top margin, with the current corner radius. */
    public static class TaskOutlineProvider extends ViewOutlineProvider {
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
            if (view == null || outline == null || mFullscreenParams == null) {
                return;
            }
            outline.setRoundRect(new Rect(0, mMarginTop, view.getWidth(), view.getHeight()),
                    mFullscreenParams.mCurrentDrawnCornerRadius);
        }
    }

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
    public float mStableAlpha = 1f;
    public float mFullscreenProgress;
    public float mGridProgress;
    protected Task mTask;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The sum of all translation sources on the x axis. */
    public float getTotalTranslationX() {
        return mDismissTranslationX + mPanoramaGoneTranslationX + mNoGridTaskPanoramaTransX
                + mGridEndTranslationX + mAppToRecentsTranslationX;
    }

    public float getTotalTranslationY() {
        return mDismissTranslationY + mPullDownTranslationY + mSecondaryDismissTranslation;
    }

    protected void applyTranslationX() {
        setTranslationX(getTotalTranslationX());
    }

    protected void applyTranslationY() {
        setTranslationY(getTotalTranslationY());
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
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setSnapshotDismissTransX(float x) {
        mSnapshotDismissTransX = x;
    }

    public void setSnapshotDismissTransY(float y) {
        mSnapshotDismissTransY = y;
    }

    public void setStableAlpha(float parentAlpha) {
        mStableAlpha = parentAlpha;
        setAlpha(parentAlpha);
    }

    public void setFullscreenProgress(float progress) {
        mFullscreenProgress = Math.max(0f, Math.min(1f, progress));
    }

    public void setGridProgress(float gridProgress) {
        mGridProgress = gridProgress;
    }

    public Task getTask() {
        return mTask;
    }

    /** The launcher item built for [task]: its intent and user, titled like the task. */
    public WorkspaceItemInfo getItemInfo(Task task) {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        if (task != null && task.key != null) {
            info.intent = task.key.baseIntent == null ? null : new Intent(task.key.baseIntent);
            info.user = UserHandle.of(task.key.userId);
        }
        if (task != null) {
            info.title = task.title;
        }
        return info;
    }
}
