/*
 * Listens to the spring animation that plays when a batch of dragged icons is dropped. On start,
 * only for a one-item drag, it ripples the icons near the dropped child around the drag view; on
 * end, whether finished or cancelled, it tells the CPU booster from a pool thread that the drop
 * animation is over.
 */
package com.android.launcher3;

import android.view.View;

import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;

class OplusWorkspace$9 implements ResizeSpringAnimationSet.AnimListener {
    final int dragCount;
    final View child;
    final BatchDragView dragView;


    public OplusWorkspace$9(OplusWorkspace workspace, int dragCount, final View viewIn, BatchDragView dragView) {
        this.dragCount = dragCount;
        this.child = viewIn;
        this.dragView = dragView;
    }


    @Override
    public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
        Executors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                OplusWorkspace$9.notifyDropBatchAnimating();
            }
        });
    }

    public static void notifyDropBatchAnimating() {
        notifyCpuAnimateFinished();
    }

    private static void notifyCpuAnimateFinished() {
        LauncherBooster.getCpu().notifyWhenAnimate(false, "onDropBatchIcons");
    }

    @Override
    public void onAnimStart() {
        ResizeSpringAnimationSet.AnimListener.super.onAnimStart();
        // The nearby ripple runs only when exactly one item was dragged.
        if (this.dragCount == 1) {
            ItemsRippleAnimator.doNearbyRippling(this.child, this.dragView);
        }
    }
}
