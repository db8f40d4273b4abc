/*
 * Provides the default widget provider extension. createExtWith stores the host, and the other
 * methods read it. Resize validation is delegated to WidgetUtils. initSpans clamps the info's
 * minimum spans to the invariant grid and marks the host's minimum size as fulfilled. The cell
 * size Point is filled from the device profile's cell layout, with an explicit column and row
 * count when the profile's grid differs from the invariant one.
 */
package com.android.launcher3.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Point
import com.android.common.util.WidgetUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.ext.core.IExtCreator

open class LauncherAppWidgetProviderInfoExtOplusImpl : ILauncherAppWidgetProviderInfoExt,
    IExtCreator<ILauncherAppWidgetProviderInfoExt> {
    companion object {
        const val TAG = "LauncherAppWidgetProviderInfoExtOplusImpl"
    }

    /**
     * Set only by createExtWith, and null when that base was not a LauncherAppWidgetProviderInfo.
     */
    var mHost: LauncherAppWidgetProviderInfo? = null

    override fun checkMinResizeWidthHeightIsValid(providerInfo: AppWidgetProviderInfo) {
        providerInfo.apply {
            WidgetUtils.checkMinResizeWidthHeightIsValid(this)
        }
    }

    override fun initSpans(info: LauncherAppWidgetProviderInfo, idp: InvariantDeviceProfile) {
        info.apply {
            minSpanX = if (minSpanX > idp.numColumns) idp.numColumns else minSpanX
            minSpanY = if (minSpanY > idp.numRows) idp.numRows else minSpanY
        }
        // Throws if createExtWith has not been called with a LauncherAppWidgetProviderInfo.
        mHost!!.wrapper.setIsMinSizeFulfilled(true)
        info.apply {
            minSpanX = if (minSpanX > idp.numColumns) idp.numColumns else minSpanX
            minSpanY = if (minSpanY > idp.numRows) idp.numRows else minSpanY
        }
    }

    override fun createExtWith(base: Any?): ILauncherAppWidgetProviderInfoExt {
        // The as? cast gives null for any other base type, so mHost becomes null instead of the
        // call throwing.
        mHost = base as? LauncherAppWidgetProviderInfo
        return this
    }

    override fun initSpansBeforeGetCellSize(
        result: Point,
        context: Context,
        deviceProfile: DeviceProfile?,
        spanX: Int,
        spanY: Int,
        componentName: ComponentName?
    ) {
        // Null when the device profile is null. In that case no branch below calls getCellSize,
        // and result is left unchanged.
        val cellLayout = deviceProfile?.cellLayout()

        if (deviceProfile != null && deviceProfile.config() != null && deviceProfile.config().isNewCellSize &&
            WidgetOptimizeDisableManager.getInstance().isAvailableWidget(mHost?.component)
            && WidgetAlignUtils.isAvailableWidgetSpan(
                spanX, spanY, componentName
            )
        ) {
            // Uses a fixed 4 by 6 grid when the new-cell-size config, the widget availability
            // check and the span check all pass.
            cellLayout?.getCellSize(result, 4, 6)
            return
        }

        val idp = LauncherAppState.getIDP(context)
        // If only idp is null, the layout's own default cell size is used.
        if (idp == null || cellLayout == null) {
            cellLayout?.getCellSize(result)
            return
        }

        // deviceProfile cannot be null here, because cellLayout was derived from it and is
        // non-null.
        val currentColumns = deviceProfile!!.mConfig.numColumns
        val currentRows = deviceProfile.mConfig.numRows
        val expectedColumns = idp.numColumns
        val expectedRows = idp.numRows

        // For example, a profile of 4x6 against an IDP of 4x6 uses the default size, while 5x6
        // against 4x6 logs the mismatch and computes with 4 columns and 6 rows.
        if (currentColumns == expectedColumns && currentRows == expectedRows) {
            cellLayout.getCellSize(result)
        } else {
            LogUtils.i(
                TAG,
                "initSpansBeforeGetCellSize: layout mismatch detected. " +
                        "DeviceProfile columns=$currentColumns, rows=$currentRows; " +
                        "IDP columns=$expectedColumns, rows=$expectedRows. " +
                        "Using IDP values to calculate cellSize."
            )
            cellLayout.getCellSize(result, expectedColumns, expectedRows)
        }
    }
}
