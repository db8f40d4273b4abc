/*
 * Base of the dynamic-task dispatchers. Subclasses decide support and which task is dynamic, and
 * return one scene object per show, release or update reason. This class routes release and update
 * through those scenes and remembers the recents view it is attached to. Release always goes
 * through a scene, while update does nothing unless a subclass returns an update scene. The
 * attached view is set on attach and cleared only when that same view detaches.
 */
package com.oplus.quickstep.dynamictask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.quickstep.util.RecentsOrientedState;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.systemui.shared.recents.model.Task;

/**
 * Shows a live ("dynamic") task in overview and releases it again, through the show and release
 * scenes of each reason.
 */
public abstract class AbsDynamicTaskDispatcher {

    /**
     * Written only by the attach and detach callbacks; both getters below return it.
     */
    @Nullable
    private OplusRecentsViewImpl<?, ?> mRecentsView;

    /** Whether this device supports dynamic tasks at all. */
    public abstract boolean support();

    /** The task view showing the dynamic task, or null. */
    @Nullable
    public abstract OplusTaskViewImpl getDynamicTaskView();

    public abstract boolean isDynamicShowing();

    /**
     * Two overloads, one for a task view and one for a task; both accept null.
     */
    public abstract boolean isDynamicTask(@Nullable OplusTaskViewImpl impl);

    public abstract boolean isDynamicTask(@Nullable Task task);

    /** Drops a dynamic task that is being prepared but not yet shown. */
    public abstract void cancelPreparingTask();

    @NonNull
    public abstract IDynamicTaskScene.IShow getShowScene(
            @NonNull IDynamicTaskScene.IShow.Reason reason);

    /**
     * Must return a scene for every reason, because release calls it without a null check.
     */
    @NonNull
    public abstract IDynamicTaskScene.IRelease getReleaseScene(
            @NonNull IDynamicTaskScene.IRelease.Reason reason);

    /** Shows the dynamic task in the recents view for the reason. */
    public abstract void show(@NonNull OplusRecentsViewImpl<?, ?> impl,
            @NonNull IDynamicTaskScene.IShow.Reason reason);

    /** Releases the dynamic task through the scene of the reason; returns whether it did. */
    public boolean release(@NonNull OplusRecentsViewImpl<?, ?> impl,
            @NonNull IDynamicTaskScene.IRelease.Reason reason) {
        return getReleaseScene(reason).release(impl);
    }

    /** The scene that updates the dynamic task for {@code reason}; none by default. */
    @Nullable
    public IDynamicTaskScene.IUpdate getUpdateScene(@NonNull IDynamicTaskScene.IUpdate.Reason reason) {
        // Returning null makes update a no-op for that reason.
        return null;
    }

    /** The dynamic task's look changed for {@code reason}: the scene of the reason updates it. */
    public void update(@NonNull OplusRecentsViewImpl<?, ?> recentsView,
            @NonNull IDynamicTaskScene.IUpdate.Reason reason) {
        IDynamicTaskScene.IUpdate scene = getUpdateScene(reason);
        if (scene != null) {
            scene.update(recentsView);
        }
    }

    /** The orientation of the recents view changed. */
    public void onOrientedStateChanged(@NonNull OplusRecentsViewImpl<?, ?> recentsView,
            @NonNull RecentsOrientedState orientationState) { }

    public void onRecentsViewAttached(@NonNull OplusRecentsViewImpl<?, ?> recentsView) {
        mRecentsView = recentsView;
    }

    public void onRecentsViewDetached(@NonNull OplusRecentsViewImpl<?, ?> recentsView) {
        // Compared by identity, so a late detach of an older view leaves a newer one in place:
        // attach A, attach B, detach A keeps B.
        if (mRecentsView == recentsView) {
            mRecentsView = null;
        }
    }

    /** The recents view the dispatcher is attached to, or null. */
    @Nullable
    public OplusRecentsViewImpl<?, ?> getAttachedRecentsView() {
        return mRecentsView;
    }

    /**
     * Same value as getAttachedRecentsView, under a second name.
     */
    @Nullable
    public OplusRecentsViewImpl<?, ?> getMRecentsView() {
        return mRecentsView;
    }
}
