package com.android.launcher3.folder.big

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.model.data.WorkspaceItemInfo

/**
 * One item previewed inside a big folder icon, stood up as its own view when it is touched or
 * launched: it carries the item, its index in the preview, the bounds of its icon in the folder
 * icon and the folder icon it belongs to.
 */
open class BigFolderItemIcon @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mDrawable: Drawable? = null
    val drawable: Drawable?
        get() = mDrawable
    var iconRectBounds: Rect = Rect()
    private var mItemInfo: WorkspaceItemInfo? = null
    val itemInfo: WorkspaceItemInfo?
        get() = mItemInfo
    private var mParentFolderIcon: FlexibleFolderIcon? = null
    private var mIndex = -1

    fun setDrawable(drawable: Drawable?) {
        mDrawable = drawable
    }

    fun setItemInfo(itemInfo: WorkspaceItemInfo?) {
        mItemInfo = itemInfo
    }

    fun setParentFolderIcon(icon: FlexibleFolderIcon?) {
        mParentFolderIcon = icon
    }

    /** A folder icon of another kind has no touch controller to hand out: no parent is kept. */
    fun setParentFolderIcon(icon: com.android.launcher3.folder.FolderIcon?) {
        mParentFolderIcon = icon as? FlexibleFolderIcon
    }

    fun getParentFolderIcon(): FlexibleFolderIcon? = mParentFolderIcon

    fun setIndex(index: Int) {
        mIndex = index
    }

    fun getIndex(): Int = mIndex

    /** The drawable of the preview item at this view's index (the one it was given). */
    fun getDrawableByIndex(): Drawable? = drawable

    /** The size of the item's icon in the folder icon; null while its bounds are not known. */
    val bigFolderItemIconSize: Int?
        get() = if (iconRectBounds.isEmpty) null else iconRectBounds.width()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawable?.let {
            it.bounds = iconRectBounds
            it.draw(canvas)
        }
    }
}
