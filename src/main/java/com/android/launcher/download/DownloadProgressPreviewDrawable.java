/*
 * Folder-preview drawable that wraps a DownloadProgressDrawable and forwards drawing, bounds,
 * alpha, color filter, invalidation and install-state changes to it. The constructor points the
 * inner drawable's invalidate delegates at the PreviewItemManager, so progress changes redraw the
 * folder preview. updateInvalidateDelegate re-points those delegates at another manager. Drawing
 * takes two calls on the same canvas, in order: beforeBitmapDrawing opens a layer over the bounds
 * from setLayerBounds, and draw paints the progress and then restores that layer. The
 * finish-when-installed flag is only stored here for callers to read back.
 */
package com.android.launcher.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.launcher3.folder.PreviewItemManager;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.icons.AbstractCoverDrawable;

/**
 * DownloadProgress PreviewDrawable for folder
 */
public class DownloadProgressPreviewDrawable extends AbstractCoverDrawable {
    private static final String TAG = "DownloadProgressPreviewDrawable";
    /**
     * Final and assigned in the constructor, so the null checks in the other methods never take
     * their else path.
     */
    private final DownloadProgressDrawable mDownloadProgressDrawable;
    private boolean mNeedFinishAnimWhenInstalled = false;
    private WorkspaceItemInfo mItemInfo = null;

    /**
     * Bounds for saveLayer; null makes the layer cover the whole canvas.
     */
    private RectF mLayerBounds = null;
    /**
     * Save count from saveLayer; 0 means no layer is open, which is how draw decides whether to
     * restore.
     */
    private int mCanvasSavePoint;

    public DownloadProgressPreviewDrawable(Context context, ItemInfoWithIcon itemInfo,
                                           int size, PreviewItemManager previewItemManager, boolean visible) {
        super();

        // The inner drawable gets the folder icon and is sized to a square at the origin, for
        // example size 48 gives Rect(0, 0, 48, 48).
        mDownloadProgressDrawable = new DownloadProgressDrawable(context, null, itemInfo, visible);
        mDownloadProgressDrawable.setFoldIcon(previewItemManager.getFolderIcon());
        // Only WorkspaceItemInfo items are kept; for any other item type mItemInfo stays null, and
        // that null is what the preview-update delegate passes to the manager.
        if (itemInfo instanceof WorkspaceItemInfo) {
            mItemInfo = (WorkspaceItemInfo) itemInfo;
        }
        mDownloadProgressDrawable.setInvalidateDelegate(previewItemManager::invalidatePreviewDrawing);
        mDownloadProgressDrawable
                .setInvalidateDelegateWithPreviewUpdates(() -> previewItemManager.invalidateWithPreviewUpdates(mItemInfo));
        mDownloadProgressDrawable.setBounds(new Rect(0, 0, size, size));
    }

    public void setLayerBounds(RectF rectF) {
        mLayerBounds = rectF;
    }

    @Override
    public void beforeBitmapDrawing(Canvas canvas) {
        super.beforeBitmapDrawing(canvas);
        if (canvas != null) {
            // saveLayer returns a count of 1 or more, which leaves 0 free to mean that no layer is
            // pending.
            mCanvasSavePoint = canvas.saveLayer(mLayerBounds, null);
        } else {
            // With no canvas nothing is saved, so the layer bounds and the pending count are
            // cleared.
            mLayerBounds = null;
            mCanvasSavePoint = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.draw(canvas);
        }

        // Restores only a layer opened by beforeBitmapDrawing and then resets the count, so a
        // later draw without a new beforeBitmapDrawing does not restore a second time.
        if (mCanvasSavePoint != 0) {
            if (canvas != null) {
                canvas.restoreToCount(mCanvasSavePoint);
            }
            mCanvasSavePoint = 0;
        }
    }

    public void finishProgressAnimation(boolean isAnimated) {
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.finishProgressAnimation(isAnimated);
        }
    }

    public boolean getNeedFinishWhenInstalled() {
        return mNeedFinishAnimWhenInstalled;
    }

    @Override
    public int getOpacity() {
        if (mDownloadProgressDrawable != null) {
            return mDownloadProgressDrawable.getOpacity();
        }
        return 0;
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.invalidateSelf();
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.onBoundsChange(bounds);
        }
    }

    public void onInstallStateOrProgressChange(int state, boolean isAnimated) {
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.onInstallStateOrProgressChange(state, isAnimated);
        }
    }

    /**
     * Sets the same callback on the inner drawable and on this wrapper, so invalidations from
     * either one reach the same host.
     */
    public void setAllCallBack(Drawable.Callback callback) {
        mDownloadProgressDrawable.setCallback(callback);
        setCallback(callback);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable.setColorFilter(cf);
        }
    }

    public void setNeedFinishWhenInstalled(boolean finishAnimation) {
        mNeedFinishAnimWhenInstalled = finishAnimation;
    }

    /**
     * Re-binds both delegates to the given manager; a null manager keeps the old delegates and
     * only logs an error.
     */
    public void updateInvalidateDelegate(PreviewItemManager previewItemManager) {
        if (previewItemManager != null && mDownloadProgressDrawable != null) {
            mDownloadProgressDrawable
                    .updateInvalidateDelegate(previewItemManager::invalidatePreviewDrawing);
            mDownloadProgressDrawable.updateInvalidateDelegateWithPreviewUpdates(
                    () -> previewItemManager.invalidateWithPreviewUpdates(mItemInfo));
        } else {
            LogUtils.e(TAG, "updateInvalidateDelegate fail!!!");
        }
    }
}
