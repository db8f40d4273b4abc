package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.BaseActivityInterface;
import com.oplus.quickstep.views.StackPagedViewEx;

/**
 * The overview panel: a paged container of {@link TaskView}s, one per recent task, driven by the
 * activity's state through {@link #mSizeStrategy}.
 */
public abstract class RecentsView<ACTIVITY_TYPE extends StatefulActivity<STATE_TYPE>,
        STATE_TYPE extends BaseState<STATE_TYPE>> extends StackPagedViewEx {

    /** Whether the app is captured with a delay before recents takes over. */
    public static final boolean APP_CAPTURE_DELAY = false;

    public static final FloatProperty<RecentsView<?, ?>> CONTENT_ALPHA =
            new FloatProperty<RecentsView<?, ?>>("contentAlpha") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setContentAlpha(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getContentAlpha();
                }
            };

    public static final FloatProperty<RecentsView<?, ?>> FULLSCREEN_PROGRESS =
            new FloatProperty<RecentsView<?, ?>>("fullscreenProgress") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setFullscreenProgress(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mFullscreenProgress;
                }
            };

    public static final FloatProperty<RecentsView<?, ?>> TASK_MODALNESS =
            new FloatProperty<RecentsView<?, ?>>("taskModalness") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTaskModalness(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mTaskModalness;
                }
            };

    public static final FloatProperty<RecentsView<?, ?>> RECENTS_GRID_PROGRESS =
            new FloatProperty<RecentsView<?, ?>>("recentsGrid") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setGridProgress(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mGridProgress;
                }
            };

    public static final FloatProperty<RecentsView<?, ?>> TASK_SECONDARY_TRANSLATION =
            new FloatProperty<RecentsView<?, ?>>("taskSecondaryTranslation") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTaskViewsSecondaryTranslation(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mTaskViewsSecondaryTranslation;
                }
            };

    /** Scales the whole panel about its pivot. */
    public static final FloatProperty<RecentsView<?, ?>> RECENTS_SCALE_PROPERTY =
            new FloatProperty<RecentsView<?, ?>>("recentsScale") {
                @Override
                public void setValue(RecentsView<?, ?> view, float scale) {
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getScaleX();
                }
            };

    public static final FloatProperty<RecentsView<?, ?>> RECENTS_SCALE = RECENTS_SCALE_PROPERTY;

    public static final FloatProperty<RecentsView<?, ?>> RECENTS_TRANSLATION_Y =
            new FloatProperty<RecentsView<?, ?>>("recentsTranslationY") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTranslationY(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getTranslationY();
                }
            };

    /** How far the pages next to the current one are pushed out, 0 (in place) to 1. */
    private static final FloatProperty<RecentsView<?, ?>> ADJACENT_PAGE_HORIZONTAL_OFFSET =
            new FloatProperty<RecentsView<?, ?>>("adjacentPageHorizontalOffset") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    if (view.mAdjacentPageHorizontalOffset != v) {
                        view.mAdjacentPageHorizontalOffset = v;
                        view.updatePageOffsets();
                    }
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mAdjacentPageHorizontalOffset;
                }
            };

    /** The same push-out for the stack layout, kept apart from the paged one. */
    public static final FloatProperty<RecentsView<?, ?>> ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET =
            new FloatProperty<RecentsView<?, ?>>("adjacentStackLayoutPageHorizontalOffset") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    if (view.mAdjacentStackLayoutPageHorizontalOffset != v) {
                        view.mAdjacentStackLayoutPageHorizontalOffset = v;
                        view.updatePageOffsets();
                    }
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mAdjacentStackLayoutPageHorizontalOffset;
                }
            };

    public static FloatProperty<RecentsView<?, ?>> getAdjacentPageHorizontalOffsetProperty() {
        return ADJACENT_PAGE_HORIZONTAL_OFFSET;
    }

    /** The colour the foreground scrim dims task views with: black at 40%. */
    public static int getForegroundScrimDimColor(Context context) {
        return Color.argb(0x66, 0, 0, 0);
    }

    public final BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> mSizeStrategy;

    public float mFullscreenProgress;
    public float mTaskModalness;
    public float mGridProgress;
    public float mTaskViewsSecondaryTranslation;
    public float mAdjacentPageHorizontalOffset;
    public float mAdjacentStackLayoutPageHorizontalOffset;
    protected float mContentAlpha = 1f;

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr,
            BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> sizeStrategy) {
        super(context, attrs, defStyleAttr);
        mSizeStrategy = sizeStrategy;
    }

    public BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> getSizeStrategy() {
        return mSizeStrategy;
    }

    public float getContentAlpha() {
        return mContentAlpha;
    }

    public void setContentAlpha(float alpha) {
        alpha = Math.max(0f, Math.min(1f, alpha));
        if (alpha == mContentAlpha) {
            return;
        }
        mContentAlpha = alpha;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            setContentAlphaForChild(i, getTaskViewAt(i));
        }
    }

    /** Task views take the panel's content alpha. */
    public void setContentAlphaForChild(int index, TaskView child) {
        if (child != null) {
            child.setStableAlpha(mContentAlpha);
        }
    }

    public void setFullscreenProgress(float progress) {
        mFullscreenProgress = progress;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setFullscreenProgress(progress);
            }
        }
    }

    public void setTaskModalness(float modalness) {
        mTaskModalness = modalness;
        updatePageOffsets();
    }

    public void setGridProgress(float gridProgress) {
        mGridProgress = gridProgress;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setGridProgress(gridProgress);
            }
        }
    }

    public void setTaskViewsSecondaryTranslation(float translation) {
        mTaskViewsSecondaryTranslation = translation;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setSecondaryDismissTranslation(translation);
            }
        }
    }

    /** Lays the pages out again after an offset changed. */
    public void updatePageOffsets() {
        invalidate();
    }

    public int getTaskViewCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TaskView) {
                count++;
            }
        }
        return count;
    }

    /** The index-th task view, counting only task views among the children. */
    public TaskView getTaskViewAt(int index) {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                if (n == index) {
                    return (TaskView) child;
                }
                n++;
            }
        }
        return null;
    }
}
