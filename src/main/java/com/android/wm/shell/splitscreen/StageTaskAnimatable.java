/*
 * Adapts a split stage's root task surface to the Animatable contract, so an animation can run on
 * a leash placed in the split container layer. While a leash exists, the root surface sits at
 * (0,0) inside it. When the leash is lost, the root surface moves back to its stage bounds,
 * measured relative to the split root bounds. All changes go into the caller's transaction and are
 * skipped when the root leash is null or invalid.
 */
package com.android.wm.shell.splitscreen;

import android.graphics.Rect;
import android.view.SurfaceControl;

import com.android.wm.shell.splitscreen.animation.Animatable;

public class StageTaskAnimatable implements Animatable {

    private final StageTaskListener mStageTask;
    private final boolean mIsMainStage;
    private final StageCoordinator mStageCoordinator;

    public StageTaskAnimatable(StageTaskListener stageTask, boolean isMainStage, StageCoordinator stageCoordinator) {
        mStageTask = stageTask;
        mIsMainStage = isMainStage;
        mStageCoordinator = stageCoordinator;
    }

    @Override
    public void attachAnimLeashToParentSurface(SurfaceControl animLeash, SurfaceControl.Transaction t) {
        t.reparent(animLeash, mStageCoordinator.getSplitContainerLayer());
    }

    @Override
    public void attachToOriginalParentSurface(SurfaceControl.Transaction t) {
        SurfaceControl sc = getSurfaceControl();
        if (sc != null && sc.isValid()) {
            t.reparent(sc, mStageCoordinator.getSplitContainerLayer());
        }
    }

    @Override
    public SurfaceControl getSurfaceControl() {
        return mStageTask.mRootLeash;
    }

    @Override
    public void onAnimationLeashCreated(SurfaceControl.Transaction t, SurfaceControl leash) {
        resetSurfacePositionForAnimationLeash(t);
    }

    @Override
    public void onAnimationLeashLost(SurfaceControl.Transaction t) {
        final Rect rootBounds = mIsMainStage ? mStageCoordinator.getExtImpl().getMainStageBounds() :
                mStageCoordinator.getExtImpl().getSideStageBounds();
        Rect tmpRect = mStageCoordinator.getExtImpl().getRootBounds();
        // Subtracting the root origin converts the stage bounds to root-relative coordinates.
        // Example: a root at (0,200) and a side stage at (0,1200,1080,2200) give position
        // (0,1000).
        rootBounds.offset(-tmpRect.left, -tmpRect.top);
        SurfaceControl sc = getSurfaceControl();
        if (sc != null && sc.isValid()) {
            t.setPosition(sc, rootBounds.left, rootBounds.top);
        }
    }

    public void resetSurfacePositionForAnimationLeash(SurfaceControl.Transaction t) {
        SurfaceControl sc = getSurfaceControl();
        if (sc != null && sc.isValid()) {
            t.setPosition(sc, 0, 0);
        }
    }
}
