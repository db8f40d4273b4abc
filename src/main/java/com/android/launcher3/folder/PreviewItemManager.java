package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the drawing parameters of the items previewed on a folder icon, computes them with the
 * icon's layout rule, and draws the previewed icons.
 */
public class PreviewItemManager {

    protected final FolderIcon mIcon;
    protected final Context mContext;
    protected float mIntrinsicIconSize = -1;
    protected int mTotalWidth = -1;
    protected int mTotalHeight = -1;
    protected int mPrevTopPadding = -1;
    protected boolean mForceRecompute;
    protected int mIconSize;
    /** The parameters of the items previewed on the page now shown. */
    public final ArrayList<PreviewItemDrawingParams> mCurrentPageParams = new ArrayList<>();

    public PreviewItemManager(FolderIcon icon) {
        mIcon = icon;
        mContext = icon.getContext();
        mIconSize = icon.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public FolderIcon getFolderIcon() {
        return mIcon;
    }

    public List<PreviewItemDrawingParams> getCurrentPageParams() {
        return mCurrentPageParams;
    }

    public float getIntrinsicIconSize() {
        return mIntrinsicIconSize;
    }

    /** Sets the icon up for a preview of {@code totalWidth} by {@code totalHeight}. */
    public void computePreviewDrawingParamsColor(int totalWidth, int totalHeight) {
        if (mIntrinsicIconSize != mIconSize || mTotalWidth != totalWidth
                || mTotalHeight != totalHeight || mPrevTopPadding != mIcon.getPaddingTop()
                || mForceRecompute) {
            mIntrinsicIconSize = mIconSize;
            mTotalWidth = totalWidth;
            mTotalHeight = totalHeight;
            mPrevTopPadding = mIcon.getPaddingTop();
            mForceRecompute = false;
            if (mIcon.mPreviewLayoutRule != null) {
                mIcon.mPreviewLayoutRule.init(Math.min(totalWidth, totalHeight), mIntrinsicIconSize,
                        Utilities.isRtl(mIcon.getResources()));
            }
            updatePreviewItems(false);
        }
    }

    /** The position and scale of preview item {@code index} of {@code curNumItems}. */
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
            PreviewItemDrawingParams params) {
        if (index == -1) {
            return getFinalIconParams(index, params);
        }
        return mIcon.mPreviewLayoutRule.computePreviewItemDrawingParams(index, curNumItems, params);
    }

    /** The parameters of an item drawn over the whole preview (a folder about to be removed). */
    protected PreviewItemDrawingParams getFinalIconParams(int index,
            PreviewItemDrawingParams params) {
        float iconSize = mIntrinsicIconSize <= 0 ? mIconSize : mIntrinsicIconSize;
        float scale = iconSize <= 0 ? 1f : Math.min(mTotalWidth, mTotalHeight) / iconSize;
        if (params == null) {
            return new PreviewItemDrawingParams(index, 0, 0, scale);
        }
        params.update(index, 0, 0, scale);
        return params;
    }

    /** Recomputes the previewed items of the folder's first page. */
    public void updatePreviewItems(boolean animate) {
        List<WorkspaceItemInfo> items = new ArrayList<>();
        if (mIcon.mInfo != null && mIcon.mPreviewVerifier != null) {
            items = mIcon.mPreviewVerifier.previewItemsForPage(0, mIcon.mInfo.contents);
        }
        mIcon.mCurrentPreviewItems.clear();
        mIcon.mCurrentPreviewItems.addAll(items);
        int count = items.size();
        while (mCurrentPageParams.size() > count) {
            mCurrentPageParams.remove(mCurrentPageParams.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            PreviewItemDrawingParams p = i < mCurrentPageParams.size() ? mCurrentPageParams.get(i)
                    : null;
            p = computePreviewItemDrawingParams(i, count, p);
            WorkspaceItemInfo item = items.get(i);
            if (!p.skipGetDrawable) {
                p.item = item;
                p.drawable = getNewIcon(item, 0);
            }
            if (i < mCurrentPageParams.size()) {
                mCurrentPageParams.set(i, p);
            } else {
                mCurrentPageParams.add(p);
            }
        }
        mIcon.invalidate();
    }

    /** The drawable that previews {@code item}. */
    public Drawable getNewIcon(WorkspaceItemInfo item, int creationFlags) {
        if (item == null) {
            return null;
        }
        Drawable d = item.newIcon(mContext, creationFlags);
        if (d != null) {
            d.setBounds(0, 0, mIconSize, mIconSize);
            d.setCallback(mIcon);
        }
        return d;
    }

    /** True while the previewed items must not be drawn. */
    public boolean isForbidDrawPageItems() {
        return false;
    }

    /** Draws the previewed items of the page now shown. */
    public void draw(Canvas canvas, boolean drawFloatingView) {
        if (isForbidDrawPageItems()) {
            return;
        }
        drawParams(canvas, mCurrentPageParams, 0f, false);
    }

    /** Draws {@code params}, shifted by {@code transX}. */
    protected void drawParams(Canvas canvas, List<PreviewItemDrawingParams> params, float transX,
            boolean forceDraw) {
        Rect bg = new Rect();
        mIcon.getIconRect(bg);
        canvas.save();
        canvas.translate(bg.left + transX, bg.top);
        for (int i = params.size() - 1; i >= 0; i--) {
            PreviewItemDrawingParams p = params.get(i);
            if (!p.hidden || forceDraw) {
                drawPreviewItem(canvas, p, forceDraw);
            }
        }
        canvas.restore();
    }

    /** Draws one previewed item. */
    public void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params, boolean forceDraw) {
        canvas.save();
        canvas.translate(params.transX, params.transY);
        canvas.scale(params.scale, params.scale);
        Drawable d = params.drawable;
        if (d != null) {
            Rect bounds = d.getBounds();
            canvas.save();
            if (bounds.width() > 0 && bounds.height() > 0 && mIntrinsicIconSize > 0) {
                canvas.scale(mIntrinsicIconSize / bounds.width(),
                        mIntrinsicIconSize / bounds.height());
            }
            d.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /** Hides or shows preview item {@code index}. */
    public void hidePreviewItem(int index, boolean hidden) {
        if (index >= 0 && index < mCurrentPageParams.size()) {
            mCurrentPageParams.get(index).hidden = hidden;
            mIcon.invalidate();
        }
    }

    /** Hides or shows the preview items from {@code from} to {@code to}. */
    public void hidePreviewItems(int from, int to, boolean hidden) {
        for (int i = Math.max(0, from); i <= to && i < mCurrentPageParams.size(); i++) {
            mCurrentPageParams.get(i).hidden = hidden;
        }
        mIcon.invalidate();
    }

    /** An item was dropped into the folder: the preview now shows {@code newItems}. */
    public void onDrop(List<WorkspaceItemInfo> oldItems, List<WorkspaceItemInfo> newItems,
            ItemInfo dropped) {
        updatePreviewItems(false);
    }

    /** Sizes the preview before a folder is made from an item of {@code refW} by {@code refH}. */
    public void prepareCreateAnimation(int refW, int refH) {
        computePreviewDrawingParamsColor(refW, refH);
    }

    /** The animation of the first item moving into its preview place when a folder is made. */
    public FolderPreviewItemAnim createFirstItemAnimation(boolean reverse, Runnable onCompleteRunnable) {
        if (mCurrentPageParams.isEmpty()) {
            return null;
        }
        PreviewItemDrawingParams params = mCurrentPageParams.get(0);
        PreviewItemDrawingParams finalParams = getFinalIconParams(-1, null);
        return reverse
                ? new FolderPreviewItemAnim(this, params, params.copy(), finalParams, onCompleteRunnable)
                : new FolderPreviewItemAnim(this, params, finalParams, params.copy(), onCompleteRunnable);
    }

    /** Recomputes the parameters on the next layout. */
    public void recomputePreviewDrawingParams() {
        mForceRecompute = true;
        if (mTotalWidth > 0) {
            computePreviewDrawingParamsColor(mTotalWidth, mTotalHeight);
        }
    }
}
