/*
 * Loads a card's loading icon in the background while a drag is in progress. onDragStart posts a
 * task to the icon-fetch executor that resolves the config's loading icon from its package and
 * stores it on the PendingAddCardInfo. onDragEnd removes this listener from the Launcher's drag
 * controller and drops the task if it has not run.
 */
package com.android.launcher3.card;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.util.ConfigInfoCoverUtil;

public class CardViewPreLoader implements DragController.DragListener {

    private Launcher mLauncher;
    private PendingAddCardInfo mPendingCardInfo;
    /**
     * Holds the posted task so onDragEnd can remove that exact task; it is null outside a drag.
     */
    private Runnable mLoadCardRunnable = null;

    public CardViewPreLoader(Launcher launcher, PendingAddCardInfo pendingCardInfo) {
        this.mLauncher = launcher;
        this.mPendingCardInfo = pendingCardInfo;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mLoadCardRunnable = () -> {
            CardConfigInfo configInfo = mPendingCardInfo.getCardConfigInfo();
            VectorDrawableCompat drawable = ConfigInfoCoverUtil.INSTANCE.getRemoteVectorDrawable(mLauncher, configInfo.getLoadingIcon(), configInfo.getPackageName());
            // A null drawable leaves any loading drawable already on the pending card unchanged.
            if (drawable != null) {
                mPendingCardInfo.setLoadingDrawable(drawable);
            }
        };
        OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR().getHandler().post(mLoadCardRunnable);
    }

    @Override
    public void onDragEnd() {
        mLauncher.getDragController().removeDragListener(this);
        // removeCallbacks only drops a task that has not started; one already running still
        // finishes and may set the drawable after the drag ends.
        OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR().getHandler().removeCallbacks(mLoadCardRunnable);
        mLoadCardRunnable = null;
    }
}
