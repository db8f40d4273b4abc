/*
 * Holds one item of a big folder icon's preview as its own view. Callers set its drawable, its
 * icon bounds inside the folder icon, its item info, its preview index and the folder icon that
 * owns it. onDraw paints the drawable into those bounds. getRealBigFolderItemBounds scales the
 * stored bounds by the owner's scale at the moment of the call, so its result follows the folder
 * icon as it is scaled.
 */
package com.android.launcher3.folder.big;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;

/**
 * One item previewed inside a big folder icon, stood up as its own view when it is touched or
 * launched: it carries the item, its index in the preview, the bounds of its icon in the folder
 * icon and the folder icon it belongs to.
 */
public class BigFolderItemIcon extends View {

    private Drawable mDrawable;
    /**
     * Starts as an empty rect, so getBigFolderItemIconSize returns null and onDraw paints into
     * nothing until bounds are set.
     */
    private Rect mIconRectBounds = new Rect();
    private WorkspaceItemInfo mItemInfo;
    private FlexibleFolderIcon mParentFolderIcon;
    /**
     * Stays -1 until setIndex is called.
     */
    private int mIndex = -1;
    /** Hash of the first component this item showed, 0 until one is seen (keeps its surface id). */
    public int lastcomponentname;

    public BigFolderItemIcon(Context context) {
        this(context, null);
    }

    public BigFolderItemIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigFolderItemIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public Rect getIconRectBounds() {
        return mIconRectBounds;
    }

    public void setIconRectBounds(Rect iconRectBounds) {
        // Keeps the caller's Rect object itself, so later edits to that Rect move where onDraw
        // paints and change what the getters report.
        mIconRectBounds = iconRectBounds;
    }

    public WorkspaceItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(WorkspaceItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }

    public void setParentFolderIcon(FlexibleFolderIcon icon) {
        mParentFolderIcon = icon;
    }

    /** A folder icon of another kind has no touch controller to hand out: no parent is kept. */
    public void setParentFolderIcon(FolderIcon icon) {
        mParentFolderIcon = icon instanceof FlexibleFolderIcon ? (FlexibleFolderIcon) icon : null;
    }

    public FlexibleFolderIcon getParentFolderIcon() {
        return mParentFolderIcon;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * The item's icon bounds as drawn: its bounds in the folder icon scaled as the folder icon
     * is (unscaled without a folder icon).
     */
    public Rect getRealBigFolderItemBounds() {
        float scaleX = mParentFolderIcon == null ? 1f : mParentFolderIcon.getScaleX();
        float scaleY = mParentFolderIcon == null ? 1f : mParentFolderIcon.getScaleY();
        // Each edge is multiplied from the folder icon's origin and rounded on its own; e.g.
        // bounds (10,20,50,60) at scale 1.5 give (15,30,75,90).
        return new Rect(Math.round(mIconRectBounds.left * scaleX), Math.round(mIconRectBounds.top * scaleY),
                Math.round(mIconRectBounds.right * scaleX), Math.round(mIconRectBounds.bottom * scaleY));
    }

    /** The drawable of the preview item at this view's index (the one it was given). */
    public Drawable getDrawableByIndex() {
        return mDrawable;
    }

    /** The size of the item's icon in the folder icon; null while its bounds are not known. */
    public Integer getBigFolderItemIconSize() {
        // Reports the width only; e.g. bounds (0,0,48,48) give 48. A rect with no width or no
        // height gives null, not 0.
        return mIconRectBounds.isEmpty() ? null : mIconRectBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            // Bounds are set again on every draw, so a newly set drawable or rect takes effect at
            // the next draw.
            mDrawable.setBounds(mIconRectBounds);
            mDrawable.draw(canvas);
        }
    }
}
