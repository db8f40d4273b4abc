/*
 * Reacts to the icon palette's parse and color-type callbacks by pushing the current color list
 * into the container view. When parsing starts, appDataLoaded is cleared; when it ends, the flag
 * is set from the theme feature option and the sub button colors are applied on the view's thread.
 * A color-type update works out which sub button should be selected. It then either applies the
 * colors directly or hands the old and new colors to animManager for an animated change.
 */
package com.android.launcher3.allapps.colorfilter

import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils

class ColorDataLoadListener(private val containerView: OplusColorFilterContainerView): DrawerIconPalette.ColorChangedListener{
    override fun onParseAllIconEnd() {

        LogUtils.d(TAG, "onParseAllIconEnd")
        // An empty color list ends the callback early, so appDataLoaded keeps the false value set
        // in onParseAllIconStart.
        val typeColors = containerView.colorFilterHelper.getEnumViewColors()
        if (typeColors.size < 1) {
            return
        }
        containerView.appDataLoaded = FeatureOption.isSupportColorFilterForTheme()


        // post defers the view updates to the view's message queue. The selection resets to the
        // first sub button, with no animation or page switch, only when isSubButtonColorsChanged
        // reports true.
        containerView.post(Runnable {
            containerView.setSubButtonColors(typeColors)
            if (containerView.isSubButtonColorsChanged(typeColors)) {
                containerView.setSelectedSubButtonIndex(0, false,
                    needPageSwitchAnim = false,
                    needSwitchColorPage = false
                )
            }
        })
    }


    override fun onParseAllIconStart() {
        LogUtils.d(TAG, "onParseAllIconStart")
        containerView.appDataLoaded = false
    }

    override fun onColorTypeUpdate() {
        val typeColors = containerView.colorFilterHelper.getEnumViewColors()
        if (typeColors.size < 1) {
            return
        }
        // A new index is tried from an added color first, then from a removed color, with a
        // negative result meaning no match; if both miss, selection falls back to index 0.
        var newSelectedIndex = containerView.isAddOneNewSubBtnColor(typeColors)
        if (newSelectedIndex < 0) {
            newSelectedIndex = containerView.isDeleteOneSubBtnColor(typeColors)
        }
        if (newSelectedIndex < 0) {
            newSelectedIndex = 0
        }
        val finalIndex = newSelectedIndex
        ConfigLogUtils.logValue(newSelectedIndex,
            "onColorTypeUpdate(): newSelectedIndex = ", TAG
        )
        containerView.post(Runnable {
            // Colors are applied without animation on lower animation levels, before layout (zero
            // width or height), or while collapsed.
            if (!LauncherAnimConfig.isLevelAOrAPlus ||containerView.width == 0 || containerView.height == 0 || containerView.currentColorFilterState == OplusColorFilterContainerView.ColorFilterState.COLLAPSED) {
                containerView.setSubButtonColors(typeColors)
                containerView.setSelectedSubButtonIndex(finalIndex, false, false,
                    needPageSwitchAnim = false
                )
                return@Runnable
            }
            val onSubButtonColorsUpdateListener = containerView.onSubButtonColorsUpdateListener
            // An expand or collapse already in progress also gets the direct update rather than a
            // second animation.
            if (onSubButtonColorsUpdateListener != null && onSubButtonColorsUpdateListener.isExpandOrCollapseRunning()) {
                containerView.setSubButtonColors(typeColors)
                containerView.setSelectedSubButtonIndex(finalIndex, false, false,
                    needPageSwitchAnim = false
                )
                return@Runnable
            }
            // Snapshot of the current colors, taken before anything changes, so the animation has
            // a starting set.
            val originSubBtnColor = ArrayList<SubBtnColor>(containerView.subButtonInfoList.size)
            for (info in containerView.subButtonInfoList) {
                originSubBtnColor.add(info.color)
            }
            // An out-of-range last index, including -1, yields no last selected color.
            val lastSelectedBtnColor: SubBtnColor? = if (containerView.lastSelectedSubButtonIndex < 0 || containerView.lastSelectedSubButtonIndex >= containerView.subButtonInfoList.size) {
                null
            } else {
                containerView.subButtonInfoList[containerView.lastSelectedSubButtonIndex].color
            }
            var selectedNoChanged = true
            val iterator: Iterator<SubBtnColor?> = typeColors.iterator()

            // Finds the position of the last selected color in the new list by comparing
            // getColor() values; index ends at -1 when there is no last color or it is gone.
            // Example: new list [A, B, C] with B last selected gives index 1, so null is passed
            // below; if B was removed, typeColors[finalIndex] is passed instead.
            var index = 0
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1
                    break
                }
                val color = iterator.next()
                if (lastSelectedBtnColor != null) {
                    if (color?.getColor() == lastSelectedBtnColor.getColor()) break
                }
                index++
            }
            if (index >= 0) {
                selectedNoChanged = false
            }
            // The stored selection is updated before the animation starts, so later callbacks see
            // the new index.
            containerView.lastSelectedSubButtonIndex = finalIndex
            // The lambda passed last rebuilds the expand/collapse animations through animManager.
            containerView.animManager.createColorUpdateAnimation(originSubBtnColor, typeColors,
                if (selectedNoChanged) typeColors[finalIndex] else null
            ) { containerView.animManager.createExpandCollapseAnimations() }
        })
    }

    companion object {
        private const val TAG = "OplusColorFilterContainerView"
    }
}
