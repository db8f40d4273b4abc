/*
 * Computes the overview grid bounds from the device profile and sizes one task so that two rows
 * fit the grid height. calculateGridTaskSize fills a scratch Rect through calculateGridSize and
 * scales the task dimension. Gravity.apply then places the scaled task at the top corner on the
 * RTL-dependent side and writes it into the caller's Rect. isAvailable follows
 * OplusGridRecentsConfig.isEnable.
 */
package com.oplus.quickstep.layout.grid.multirow

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.view.Gravity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.BaseActivityInterface
import com.oplus.quickstep.layout.grid.IGridActivityInterface
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import mathutil.AlphaRounder
import kotlin.math.max

class OplusActivityInterfaceMutliRowImpl : IGridActivityInterface {
    override fun isAvailable(): Boolean {
        return OplusGridRecentsConfig.isEnable()
    }

    /**
     * Starts from the full display size and insets each side. Left and right use the larger of
     * inset and side margin, top uses inset plus top margin, and bottom uses the bottom margin
     * alone. For a 2000×1600 profile with side margin 40, top inset 50, top margin 100 and bottom
     * margin 80, the result is (40, 150, 1960, 1520).
     */
    override fun calculateGridSize(
        src: BaseActivityInterface<*, *>,
        dp: DeviceProfile,
        outRect: Rect
    ) {
        val insets: Rect = dp.config().insets
        val gridTopMargin = dp.overview().overviewGridTopMargin
        val layoutPaddingSide = dp.overview().overviewGridSideMargin
        outRect[0, 0, dp.config().getWidthPx()] = dp.config().getHeightPx()
        outRect.inset(
            max(insets.left, layoutPaddingSide),
            insets.top + gridTopMargin,
            max(insets.right, layoutPaddingSide),
            dp.overview().overviewGridBottomMargin
        )
    }

    override fun calculateGridTaskSize(
        src: BaseActivityInterface<*, *>,
        context: Context,
        dp: DeviceProfile,
        outRect: Rect,
        orientedState: PagedOrientationHandler
    ) {
        val deviceGridRect = Rect()
        calculateGridSize(src, dp, deviceGridRect)
        val taskSize: PointF = BaseActivityInterface.getTaskDimension(context, dp)
        // Each row gets half the grid height after row spacing, minus the thumbnail margin, as a
        // scale of the task height. With grid height 1200, spacing 40, margin 60 and a task of
        // 800×1000: (580-60)/1000 = 0.52, giving 416×520.
        val taskHeight: Float = ((deviceGridRect.height() - dp.overview().overviewRowSpacing) / 2f -
                dp.overview().overviewTaskThumbnailTopMarginPx) / taskSize.y
        val scale = taskHeight
        val scaledTaskWidth: Int = AlphaRounder.round(taskSize.x * scale)
        val scaledTaskHeight = AlphaRounder.round(taskSize.y * scale)
        val gridGravity = Gravity.TOP or
                (if (orientedState.getRecentsRtlSetting(context.resources)) Gravity.RIGHT else Gravity.LEFT)
        // Lowering the container top by the same thumbnail margin that was subtracted from the
        // height leaves that space above each thumbnail.
        deviceGridRect.top += dp.overview().overviewTaskThumbnailTopMarginPx
        Gravity.apply(
            gridGravity, scaledTaskWidth, scaledTaskHeight, deviceGridRect,
            outRect
        )
    }

    companion object {
        private const val TAG = "MR_ActivityInterface"
    }

}
