/*
 * Sizes and draws the rounded background behind a big folder icon. setup must run first. It stores
 * the context, loads a background drawable chosen by wallpaper brightness, and reads the spacing
 * config from the device profile, building that config if it is absent. It then derives the
 * preview size from the host view's layout params. getBounds gives the unscaled preview area
 * inside the padding, while getBackgroundRect grows that area around its center by mScale;
 * animateToAccept drives mScale toward 1.05 while a drag hovers. updateBgColorFilter reloads the
 * drawable for the current wallpaper, and drawBackground draws it at bounds supplied by the
 * caller.
 */
package com.android.launcher3.folder.big

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.views.ActivityContext
import kotlin.math.roundToInt

class BigFolderBackground : OplusPreviewBackground() {

    /**
     * Padding and size values taken from the device profile; getBackgroundRect and getBounds fill
     * it lazily if setup has not.
     */
    var mSpacingConfig: SizeSpacingConfig? = null

    /**
     * Preview size in pixels, computed in setup; while it is 0 the bounds collapse to the padding
     * corner.
     */
    var mPreviewSizeX: Int = 0
    var mPreviewSizeY: Int = 0
    /**
     * Area where the preview icons sit, offset by the padding; it matches the rect written by
     * getBounds.
     */
    var mIconsRect: RectF = RectF()

    /**
     * Animates the paint to a state when it's accepting a drag.
     */
    override fun animateToAccept(layout: CellLayout, cellX: Int, cellY: Int) {
        // The cell is recorded before scaling starts; the runnable passed to animateScale calls
        // delegateDrawing for that same cell.
        mTargetCell[0] = cellX
        mTargetCell[1] = cellY
        animateScale(
            DRAG_ENTER_SCALE,
            Runnable { delegateDrawing(layout, cellX, cellY) },
            null,
        )
    }

    /**
     * Draw the folder background according to the convertBgParams.
     *
     * @param canvas draw the background to this canvas
     * @param convertBgParams the params of the background, see [ConvertBgParams]
     */
    fun drawBackground(canvas: Canvas, convertBgParams: ConvertBgParams?) {
        // With null params nothing is drawn and the drawable keeps its previous bounds.
        if (convertBgParams == null) {
            return
        }
        // The caller's radius overrides the one set in setupBgDrawable; only a GradientDrawable
        // exposes cornerRadius.
        val background = mBgDrawable
        if (background is GradientDrawable) {
            background.cornerRadius = convertBgParams.radius
        }
        if (background != null) {
            // Float params are rounded edge by edge, so x = 10.4 and sizeX = 100.3 give left 10
            // and right 111 (110.7 rounds up).
            background.setBounds(
                convertBgParams.x.roundToInt(),
                convertBgParams.y.roundToInt(),
                (convertBgParams.x + convertBgParams.sizeX).roundToInt(),
                (convertBgParams.y + convertBgParams.sizeY).roundToInt()
            )
        }
        if (background != null) {
            background.draw(canvas)
        }
    }

    override fun drawUnderItem(canvas: Canvas) {
        // mInvalidateDelegate must be the BigFolderIcon passed to setup; when that icon is hidden,
        // the background under it is skipped.
        if ((mInvalidateDelegate as BigFolderIcon).iconVisible) {
            super.drawUnderItem(canvas)
        }
    }

    /**
     * Computes the background bounds, grown around its center by the current scale.
     * @return the new bounds rect of the background
     */
    override fun getBackgroundRect(): Rect {
        val rect = Rect()
        // Without a context an empty rect is returned.
        val context = mContext ?: return rect
        if (mSpacingConfig == null) {
            mSpacingConfig = Launcher.getLauncher(context).deviceProfile.mWidgetSizeConfig
        }
        var left = mSpacingConfig!!.mBgPaddingHorizontal
        var top = mSpacingConfig!!.mBgPaddingTop
        // Shifts the corner by half of the extra size so that growth is centered. Example: scale
        // 1.05 and mPreviewSizeX 400 move left by 10 px, and with mStyleBoundFactor 1 the width
        // becomes 420.
        if (mScale != 1.0f) {
            left -= ((mScale - 1.0f) * mPreviewSizeX / 2).roundToInt()
            top -= ((mScale - 1.0f) * mPreviewSizeY / 2).roundToInt()
        }
        // Indexed assignment calls Rect.set(left, top, right, bottom), with the assigned value as
        // bottom.
        rect[left, top, left + scaleXSize] = top + scaleYSize
        return rect
    }

    override fun getBounds(outBounds: Rect) {
        val context = mContext ?: return
        if (mSpacingConfig == null) {
            mSpacingConfig = Launcher.getLauncher(context).deviceProfile.mWidgetSizeConfig
        }
        // Unscaled bounds: the padding corner plus the preview size, ignoring mScale and
        // mStyleBoundFactor.
        outBounds[mSpacingConfig!!.mBgPaddingHorizontal, mSpacingConfig!!.mBgPaddingTop, mSpacingConfig!!.mBgPaddingHorizontal + mPreviewSizeX] =
            mSpacingConfig!!.mBgPaddingTop + mPreviewSizeY
    }

    override fun setup(
        context: Context,
        activityContext: ActivityContext,
        invalidateDelegate: View,
        basePreviewOffsetX: Int,
        basePreviewOffsetY: Int,
        folderIconSize: Int
    ) {
        // The context is stored first because updateBgColorFilter, called below, reads mContext to
        // compute the radius.
        mContext = context
        setupBgDrawable(context, activityContext)
        val grid = activityContext.deviceProfile
        mSpacingConfig = grid.mWidgetSizeConfig
        // If the profile has no config yet, one is built from the grid cell size and the counts of
        // the CellLayout that is the host view's grandparent.
        if (mSpacingConfig == null) {
            val cellLayout = invalidateDelegate.parent.parent as OplusCellLayout
            val cellSize = grid.getCellSize(grid.inv().numColumns, grid.inv().numRows)
            grid.updateAreaWidgetConfigIfNeed(cellSize.x, cellSize.y, cellLayout.countY, cellLayout.countX)
            mSpacingConfig = grid.mWidgetSizeConfig
        }
        // In portrait, padding is removed from both sides and from top and bottom; for example,
        // width 600 with 24 px padding gives mPreviewSizeX 552.
        if (!mSpacingConfig!!.mIsLandscape) {
            mPreviewSizeX = invalidateDelegate.layoutParams.width - 2 * mSpacingConfig!!.mBgPaddingHorizontal
            mPreviewSizeY =
                invalidateDelegate.layoutParams.height - mSpacingConfig!!.mBgPaddingTop - mSpacingConfig!!.mBgPaddingBottom
        } else {
            // In landscape, width is half the host width plus bubbleIconSize, and height loses the
            // top padding twice.
            mPreviewSizeX =
                invalidateDelegate.layoutParams.width / 2 + mSpacingConfig!!.bubbleIconSize
            mPreviewSizeY = invalidateDelegate.layoutParams.height - 2 * mSpacingConfig!!.mBgPaddingTop
        }
        updateBgColorFilter()
        mInvalidateDelegate = invalidateDelegate
        // The offsets always come from the padding, so the basePreviewOffsetX/Y arguments are not
        // used.
        super.basePreviewOffsetX = mSpacingConfig!!.mBgPaddingHorizontal
        super.basePreviewOffsetY = mSpacingConfig!!.mBgPaddingTop
        mIsDefaultGroupIcon = false
        mIconsRect[this.basePreviewOffsetX.toFloat(), this.basePreviewOffsetY.toFloat(), (this.basePreviewOffsetX + mPreviewSizeX).toFloat()] =
            (this.basePreviewOffsetY + mPreviewSizeY).toFloat()
    }

    /**
     * Loads a drawable only when none is set yet. With taskbar support, brightness alone picks the
     * variant; otherwise the bright variant also requires the default-theme check to pass.
     */
    fun setupBgDrawable(context: Context, activityContext: ActivityContext) {
        if (mBgDrawable == null) {
            if (FeatureOption.sIsSupportTaskBar) {
                mBgDrawable = if (WallpaperResolver.isWorkspaceWpBright()) {
                    context.resources.getDrawable(
                        R.drawable.big_folder_bg_bright_wallpaper,
                        null
                    )
                } else {
                    context.resources.getDrawable(
                        R.drawable.big_folder_bg_dark_wallpaper,
                        null
                    )
                }
            } else {
                mBgDrawable = if (WallpaperResolver.isWorkspaceWpBright() &&
                    OplusUIEngine.isDefaultThemeResource(1L)
                ) {
                    context.resources.getDrawable(
                        R.drawable.big_folder_bg_bright,
                        null
                    )
                } else {
                    context.resources.getDrawable(
                        R.drawable.big_folder_bg,
                        null
                    )
                }
            }
        }
        // The corner radius follows the device profile's visible icon size.
        if (mBgDrawable is GradientDrawable) {
            mRadius = IconUtils.getBigFolderOrCardRadius(
                context,
                (activityContext.deviceProfile as OplusDeviceProfile).mIconVisiableSizePx
            )
            (mBgDrawable as GradientDrawable?)!!.cornerRadius = mRadius
        }
    }

    override fun updateBgColorFilter() {
        LogUtils.d(
            "TAG",
            "updateBgColorFilter: isWorkspaceWpBright = " + WallpaperResolver.isWorkspaceWpBright()
        )
        // Runs only once a drawable exists; it always reloads a fresh drawable from the
        // application context, so changes in wallpaper brightness take effect.
        if (mBgDrawable != null) {
            if (FeatureOption.sIsSupportTaskBar) {
                mBgDrawable = if (WallpaperResolver.isWorkspaceWpBright()) {
                    val bigFolderBgDrawable =
                        LauncherApplication.getAppContext().getDrawable(R.drawable.big_folder_bg_bright_wallpaper)
                    bigFolderBgDrawable
                } else {
                    val bigFolderBgDrawable =
                        LauncherApplication.getAppContext().getDrawable(R.drawable.big_folder_bg_dark_wallpaper)
                    bigFolderBgDrawable
                }
            } else {
                mBgDrawable =
                    if (WallpaperResolver.isWorkspaceWpBright() && OplusUIEngine.isDefaultThemeResource(
                            1L
                        )
                    ) {
                        LauncherApplication.getAppContext().getDrawable(R.drawable.big_folder_bg_bright)
                    } else {
                        LauncherApplication.getAppContext().getDrawable(R.drawable.big_folder_bg)
                    }
            }
            val background = mBgDrawable
            // The radius is recomputed only when the context, the launcher and an
            // OplusDeviceProfile are all available; otherwise the freshly loaded drawable's own
            // radius stands.
            if (background != null && background is GradientDrawable) {
                val context = mContext
                if (context != null) {
                    val launcher = Launcher.getLauncher(context)
                    if (launcher != null) {
                        val grid: OplusDeviceProfile? = launcher.deviceProfile as? OplusDeviceProfile
                        if (grid != null) {
                            mRadius = IconUtils.getBigFolderOrCardRadius(
                                context,
                                grid.mIconVisiableSizePx
                            )
                            background.cornerRadius = mRadius
                        }
                    }
                }
            }
        }
    }

    /**
     * Scaled width, truncated rather than rounded; getBackgroundRect pairs it with the rounded
     * corner shift.
     */
    private val scaleXSize: Int
        get() = (mScale * mPreviewSizeX * mStyleBoundFactor).toInt()

    private val scaleYSize: Int
        get() = (mScale * mPreviewSizeY * mStyleBoundFactor).toInt()

    /**
     * Length of the drag-enter scale animation.
     */
    override fun getAnimateScaleDuration(): Long {
        return DRAG_ENTER_ANIM_DURATION
    }

    companion object {
        /**
         * The background grows by 5% while a drag hovers over the folder.
         */
        const val DRAG_ENTER_SCALE: Float = 1.05f

        const val DRAG_ENTER_ANIM_DURATION: Long = 333L
    }
}
