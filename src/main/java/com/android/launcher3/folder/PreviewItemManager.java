/*
 * Turns a folder's contents into drawing parameters for each item and paints them into the folder
 * icon. computePreviewDrawingParamsColor sizes the icon's background and sets up the layout rule
 * only when the size, the padding or the force flag has changed, then rebuilds the page-0
 * parameters; buildParamsForPage does the same for any page into a list the caller gives. Items
 * come from the icon's preview verifier, positions and scales from its layout rule, and drawables
 * from the items themselves. The parameter lists are reused in place: entries past the item count
 * are trimmed, existing objects go back to the rule to be refilled, and drawing walks them from
 * last to first, skipping hidden entries.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the drawing parameters of the items previewed on a folder icon, computes them with the
 * icon's layout rule, and draws the previewed icons.
 */
public class PreviewItemManager {

    protected final FolderIcon mIcon;
    protected final Context mContext;
    /**
     * The -1 starting values never equal a real size, so the first
     * computePreviewDrawingParamsColor call always recomputes.
     */
    protected float mIntrinsicIconSize = -1;
    protected int mTotalWidth = -1;
    protected int mTotalHeight = -1;
    protected int mPrevTopPadding = -1;
    /**
     * Makes the next computePreviewDrawingParamsColor call recompute even when nothing measured
     * has changed; that call clears the flag.
     */
    protected boolean mForceRecompute;
    /**
     * The platform app icon size. Drawables get these bounds, and the layout rule works from it
     * through mIntrinsicIconSize.
     */
    protected int mIconSize;
    /** The parameters of the items previewed on the page now shown. */
    public final ArrayList<PreviewItemDrawingParams> mCurrentPageParams = new ArrayList<>();
    /** The parameters of the first page and of the pages left and right of the one shown. */
    public final ArrayList<PreviewItemDrawingParams> mFirstPageParams = new ArrayList<>();
    public final ArrayList<PreviewItemDrawingParams> mLeftPageParam = new ArrayList<>();
    public final ArrayList<PreviewItemDrawingParams> mRightPageParam = new ArrayList<>();
    /** The page of the folder the icon previews. */
    public int mPreviewPage = 0;

    public int getMPreviewPage() {
        return mPreviewPage;
    }
    /** Where each previewed item is drawn in the icon, by index. */
    public final SparseArray<RectF> mItemRectArray = new SparseArray<>();
    /** Drawings of pages already built, by page. */
    public final HashMap<Integer, FolderPreviewDrawable> mPreviewCacheDrawables = new HashMap<>();
    /** Items dropped on the icon whose preview is still being animated in. */
    public final ArrayList<ItemInfo> dropItems = new ArrayList<>();
    public float mDotScale = 1f;
    public float mDotAlpha = 255f;

    public PreviewItemManager(FolderIcon icon) {
        mIcon = icon;
        mContext = icon.getContext();
        mIconSize = icon.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public FolderIcon getFolderIcon() {
        return mIcon;
    }

    /** Drops the drawings of built pages, so they are drawn again in the icon's own clip. */
    public void initClipBitmap() {
        // Emptying the cache makes pages draw fresh, and invalidate asks for that redraw.
        mPreviewCacheDrawables.clear();
        mIcon.invalidate();
    }

    public ArrayList<PreviewItemDrawingParams> getCurrentPageParams() {
        return mCurrentPageParams;
    }

    public float getIntrinsicIconSize() {
        return mIntrinsicIconSize;
    }

    /** Sets the icon up for a preview of {@code totalWidth} by {@code totalHeight}. */
    public void computePreviewDrawingParamsColor(int totalWidth, int totalHeight) {
        // Does nothing when the icon size, the measured size and the top padding match the last
        // call and no recompute is forced. Every cached value is updated before the work runs.
        if (mIntrinsicIconSize != mIconSize || mTotalWidth != totalWidth
                || mTotalHeight != totalHeight || mPrevTopPadding != mIcon.getPaddingTop()
                || mForceRecompute) {
            mIntrinsicIconSize = mIconSize;
            mTotalWidth = totalWidth;
            mTotalHeight = totalHeight;
            mPrevTopPadding = mIcon.getPaddingTop();
            mForceRecompute = false;
            // The background is sized for the icon first; the layout rule places the items in it
            OplusPreviewBackground bg = mIcon.mBackground;
            // Without a background or an activity, the background keeps its earlier setup and the
            // plain rule branch below runs.
            if (bg != null && mIcon.mActivity != null) {
                bg.setup(mContext, mIcon.mActivity, mIcon, totalWidth, totalHeight,
                        mIcon.getPaddingLeft(), mIcon.getPaddingTop());
            }
            // The clipped rule gets the background's own size and offset, so items land inside a
            // background that may not be square. The size passed as a single value is the smaller
            // side, for example 150 for 150 by 280.
            if (bg != null && mIcon.mActivity != null
                    && mIcon.mPreviewLayoutRule instanceof OplusClippedFolderIconLayoutRule) {
                ((OplusClippedFolderIconLayoutRule) mIcon.mPreviewLayoutRule).init(mContext,
                        new int[] {bg.mPreviewSizeX, bg.mPreviewSizeY},
                        new int[] {bg.basePreviewOffsetX, bg.basePreviewOffsetY},
                        Math.min(bg.mPreviewSizeX, bg.mPreviewSizeY),
                        Utilities.isRtl(mIcon.getResources()));
            } else if (mIcon.mPreviewLayoutRule != null) {
                // Any other rule sees only the smaller side of the total area and the icon size.
                // The direction comes from the resources' RTL setting.
                mIcon.mPreviewLayoutRule.init(Math.min(totalWidth, totalHeight), mIntrinsicIconSize,
                        Utilities.isRtl(mIcon.getResources()));
            }
            // Parameters are rebuilt only inside the guarded block, so an unchanged size keeps the
            // existing positions.
            updatePreviewItems(false);
        }
    }

    /** The position and scale of preview item {@code index} of {@code curNumItems}. */
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
            PreviewItemDrawingParams params) {
        // An index of -1 marks the final, whole-preview position and skips the layout rule.
        if (index == -1) {
            return getFinalIconParams(index, params);
        }
        if (params == null) {
            // The layout rule fills in the params it is given
            params = new PreviewItemDrawingParams(0, 0, 0, 0);
        }
        return mIcon.mPreviewLayoutRule.computePreviewItemDrawingParams(index, curNumItems, params);
    }

    /**
     * The position and scale of the stacked slot at {@code index}: the place where the items past
     * the previewed ones are drawn on top of each other.
     */
    public PreviewItemDrawingParams computeStackedPreviewItemDrawingParams(int index,
            PreviewItemDrawingParams params) {
        // Passing index + 1 as the count makes the rule lay out this slot as the last of that many
        // items.
        return computePreviewItemDrawingParams(index, index + 1, params);
    }

    /** The parameters of an item drawn over the whole preview (a folder about to be removed). */
    protected PreviewItemDrawingParams getFinalIconParams(int index,
            PreviewItemDrawingParams params) {
        // Falls back to mIconSize before the first compute, and a size of 0 or less gives scale 1
        // instead of a division by zero. With 200 by 180 px and a 120 px icon, the scale is 180 /
        // 120 = 1.5.
        float iconSize = mIntrinsicIconSize <= 0 ? mIconSize : mIntrinsicIconSize;
        float scale = iconSize <= 0 ? 1f : Math.min(mTotalWidth, mTotalHeight) / iconSize;
        if (params == null) {
            return new PreviewItemDrawingParams(index, 0, 0, scale);
        }
        params.update(index, 0, 0, scale);
        return params;
    }

    /**
     * Recomputes the previewed items when one of them passes {@code itemCheck} (all of them when
     * there is no check).
     */
    public void updatePreviewItems(java.util.function.Predicate<WorkspaceItemInfo> itemCheck) {
        // With a check, the rebuild happens only when the item of some current entry passes it;
        // without one, it always happens.
        if (itemCheck != null) {
            boolean affected = false;
            for (PreviewItemDrawingParams p : mCurrentPageParams) {
                if (p.item != null && itemCheck.test(p.item)) {
                    affected = true;
                    break;
                }
            }
            if (!affected) {
                return;
            }
        }
        updatePreviewItems(false);
    }

    /**
     * The params of a previewed item for an icon drawn at {@code iconSize} in an item of
     * {@code itemWidth} x {@code itemHeight} (the hotseat), centered in it.
     */
    public PreviewItemDrawingParams computePreviewItemDrawingParamsOnDrop(int index, int curNumItems,
            int iconSize, int itemWidth, int itemHeight, PreviewItemDrawingParams params) {
        params = computePreviewItemDrawingParams(index, curNumItems, params);
        // Rescales the rule's positions from the intrinsic size to the target size and centres the
        // icon in the item. With an intrinsic size of 100 and an iconSize of 80 the ratio is 0.8,
        // so in a 120 px wide item transX 10 becomes 8 + (120 - 80) / 2 = 28.
        float ratio = mIntrinsicIconSize > 0 ? iconSize / mIntrinsicIconSize : 1f;
        params.transX = params.transX * ratio + (itemWidth - iconSize) / 2f;
        params.transY = params.transY * ratio + (itemHeight - iconSize) / 2f;
        params.scale *= ratio;
        return params;
    }

    /**
     * Shows {@code item} in the preview again (every item when null), after its drop animation;
     * with {@code recreatePage} the page's items are computed again first.
     */
    public void showPreviewItems(WorkspaceItemInfo item, boolean recreatePage) {
        if (recreatePage) {
            updatePreviewItems(false);
        }
        for (PreviewItemDrawingParams p : mCurrentPageParams) {
            // Entries match by identity, not equals, and a null item shows every entry.
            if (item == null || p.item == item) {
                p.hidden = false;
            }
        }
        mIcon.invalidate();
    }

    /** Recomputes the previewed items of the folder's first page. */
    public void updatePreviewItems(boolean animate) {
        // Always reads page 0, whatever mPreviewPage holds, and copies the list into the icon's
        // current preview items.
        List<WorkspaceItemInfo> items = getPreviewItemOnPage(0);
        mIcon.mCurrentPreviewItems.clear();
        mIcon.mCurrentPreviewItems.addAll(items);
        int count = items.size();
        // Removes surplus entries from the end so the list length equals the item count; an empty
        // folder empties the list.
        while (mCurrentPageParams.size() > count) {
            mCurrentPageParams.remove(mCurrentPageParams.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            PreviewItemDrawingParams p = i < mCurrentPageParams.size() ? mCurrentPageParams.get(i)
                    : null;
            // Existing entries are passed back to the rule and refilled in place, and a new one is
            // made only past the end.
            p = computePreviewItemDrawingParams(i, count, p);
            WorkspaceItemInfo item = items.get(i);
            // An entry flagged skipGetDrawable keeps its current item and drawable; every other
            // entry gets a new drawable on each rebuild.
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
        // Drawables are sized to mIconSize and call back into the icon, so an animating drawable
        // redraws the folder icon.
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
        // The layout rule's positions already hold the background's offset in the icon
        canvas.save();
        canvas.translate(transX, 0);
        // Walking from the last entry down paints entry 0 last, so the first item sits on top
        // where items overlap. forceDraw paints hidden entries as well.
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
            // Maps the drawable's bounds to the intrinsic size: 96 px bounds with a 120 px
            // intrinsic size scale by 1.25, and while the two sizes match the factor is 1. Empty
            // bounds, or no intrinsic size yet, skip this scale.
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
        // An index outside the current page is ignored, and no redraw happens.
        if (index >= 0 && index < mCurrentPageParams.size()) {
            mCurrentPageParams.get(index).hidden = hidden;
            mIcon.invalidate();
        }
    }

    /** Hides or shows the preview items from {@code from} to {@code to}. */
    public void hidePreviewItems(int from, int to, boolean hidden) {
        // Both ends are inclusive. from is raised to 0 and the loop stops at the end of the list,
        // and the icon redraws even when the range is empty.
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
        // With no first item there is no animation, and the caller gets null.
        if (mCurrentPageParams.isEmpty()) {
            return null;
        }
        PreviewItemDrawingParams params = mCurrentPageParams.get(0);
        PreviewItemDrawingParams finalParams = getFinalIconParams(-1, null);
        // reverse swaps the two end points. One is the whole-preview params; the other is a copy
        // of the slot's current values, kept apart from params, which is passed in separately.
        return reverse
                ? new FolderPreviewItemAnim(this, params, params.copy(), finalParams, onCompleteRunnable)
                : new FolderPreviewItemAnim(this, params, finalParams, params.copy(), onCompleteRunnable);
    }

    public HashMap<Integer, FolderPreviewDrawable> getPreviewCacheDrawables() {
        return mPreviewCacheDrawables;
    }

    public ArrayList<ItemInfo> getDropItem() {
        return dropItems;
    }

    /** An item dropped on the icon waits here until its preview is drawn. */
    public void addDropItem(ItemInfo item) {
        // Null and an item already listed (by equals) are ignored, so each item is listed once.
        if (item != null && !dropItems.contains(item)) {
            dropItems.add(item);
        }
    }

    /** The items the icon previews on {@code page}. */
    public List<WorkspaceItemInfo> getPreviewItemOnPage(int page) {
        // Without folder info or a verifier, every page previews nothing.
        if (mIcon.mInfo == null || mIcon.mPreviewVerifier == null) {
            return new ArrayList<>();
        }
        // The grid follows the folder's current item count
        mIcon.mPreviewVerifier.setFolderInfo(mIcon.mInfo);
        return mIcon.mPreviewVerifier.previewItemsForPage(page, mIcon.mInfo.contents);
    }

    /** Fills {@code params} with the preview of {@code page}. */
    public void buildParamsForPage(int page, List<PreviewItemDrawingParams> params, boolean animate) {
        List<WorkspaceItemInfo> items = getPreviewItemOnPage(page);
        int count = items.size();
        while (params.size() > count) {
            params.remove(params.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            PreviewItemDrawingParams p = i < params.size() ? params.get(i) : null;
            p = computePreviewItemDrawingParams(i, count, p);
            WorkspaceItemInfo item = items.get(i);
            // Unlike updatePreviewItems, a drawable is made only for a different item or a missing
            // drawable, so rebuilding a page with the same items reuses its drawables.
            if (p.item != item || p.drawable == null) {
                p.item = item;
                p.drawable = getNewIcon(item, 0);
            }
            if (i < params.size()) {
                params.set(i, p);
            } else {
                params.add(p);
            }
        }
    }

    public List<PreviewItemDrawingParams> getFirstPageDrawingParams() {
        buildParamsForPage(0, mFirstPageParams, false);
        return mFirstPageParams;
    }

    public List<PreviewItemDrawingParams> getCurrentPreviewParams() {
        return mCurrentPageParams;
    }

    public void updateLeftPageParams(int page) {
        // Page 0 has no page to its left, so its left list is built from page 0 itself.
        buildParamsForPage(Math.max(0, page - 1), mLeftPageParam, false);
    }

    public void updateRightPageParams(int page) {
        buildParamsForPage(page + 1, mRightPageParam, false);
    }

    /** Builds the preview of the page shown again. */
    public void recreateCurrentPage() {
        // Builds the page that mPreviewPage names into the list that draw paints;
        // updatePreviewItems instead always rebuilds from page 0.
        buildParamsForPage(mPreviewPage, mCurrentPageParams, false);
        mIcon.invalidate();
    }

    public void updatePageParamsWithAnimation(boolean animate) {
        recreateCurrentPage();
    }

    /** Recomputes the parameters of the page shown for its current items. */
    public void updatePreviewItemDrawingParams() {
        recreateCurrentPage();
    }

    /** Recomputes the parameters for a preview of {@code spanX} by {@code spanY} cells. */
    public void updatePreviewItemDrawingParams(boolean animate, int spanX, int spanY) {
        // recreateCurrentPage does not read the flag; it makes the next
        // computePreviewDrawingParamsColor call redo the layout.
        mForceRecompute = true;
        recreateCurrentPage();
    }

    public void setPreviewItemVisibility(int index, boolean visible) {
        hidePreviewItem(index, !visible);
    }

    /** Makes every previewed item fully opaque again. */
    public void resetPreviewDrawableAlpha() {
        for (PreviewItemDrawingParams p : mCurrentPageParams) {
            // Resets both the stored alpha and the drawable's own, since either may have been
            // lowered.
            p.alpha = 255;
            if (p.drawable != null) {
                p.drawable.setAlpha(255);
            }
        }
        mIcon.invalidate();
    }

    /** Forgets the page drawings built so far. */
    public void clearPreviewDrawables() {
        mPreviewCacheDrawables.clear();
    }

    /** Redraws the icon after a previewed item changed. */
    public void invalidateWithPreviewUpdates() {
        mIcon.invalidate();
    }

    /** Redraws the icon after the given previewed item changed. */
    public void invalidateWithPreviewUpdates(ItemInfo item) {
        invalidateWithPreviewUpdates();
    }

    /** Redraws the preview, e.g. when a drawable in it animates. */
    public void invalidatePreviewDrawing() {
        mIcon.invalidate();
    }

    public void forceRecomputePreviewDrawingParams() {
        // The flag is set before the measure check, so on an icon not yet measured it waits for
        // the next compute call.
        mForceRecompute = true;
        recomputePreviewDrawingParams();
    }

    /** Recomputes the parameters for the icon's size, when it changed (or a recompute is due). */
    public void recomputePreviewDrawingParams() {
        // An icon not yet measured has width 0 and is skipped.
        if (mIcon.getMeasuredWidth() > 0) {
            computePreviewDrawingParamsColor(mIcon.getMeasuredWidth(), mIcon.getMeasuredHeight());
        }
    }
}
