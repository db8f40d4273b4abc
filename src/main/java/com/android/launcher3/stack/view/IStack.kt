package com.android.launcher3.stack.view

import com.android.launcher3.LauncherState

/**
 * Interface for performing stack UI operations.
 *
 * This interface defines the UI operation methods for the stack system,
 * and the Stack class implements this interface.
 */
interface IStack {

    /**
     * Called when the stack is about to close.
     */
    fun animateClosed()

    /**
     * Resets the pull down state.
     */
    fun resetPullDown()

    /**
     * Called when the close stack animation is complete.
     * @param wasAnimated whether the close was animated.
     */
    fun closeComplete(wasAnimated: Boolean)

    /**
     * open StackEditView
     */
    fun openStackEditView(openStackType: Stack.OpenStackType?, isToggleState: Boolean)

    /**
     * Gets the anchor view info.
     * @param isOpen open or close stack.
     * @return FloatArray: the scrollContentX, scrollContentY, scrollContentWidth, scrollContentHeight.
     *        Float: the scale of the view.
     */
    fun getAnchorViewInfo(isOpen: Boolean): Pair<FloatArray, Float>

    /**
     * If can use focus layer scale.
     */
    fun allUseFocusLayerScale(): Boolean

    /**
     * Sets the open stack type.
     * @param type    of the stack.
     */
    fun setOpenStackType(type: Stack.OpenStackType?)

    /**
     * Indicates if the currently open stack is a widget or a Breeno card.
     * @return true if the current open stack is a widget or a Breeno card, false if it's an app card stack.
     */
    fun isWidgetOrBreeno(): Boolean

    /**
     * Updates the delete icon if needed based on the launcher state.
     *
     * @param state           the Launcher's current interface state
     * @param updateReason  the reason for showing or hiding the delete icon
     */
    fun updateDeleteIconIfNeed(
        state: LauncherState?,
        updateReason: Stack.ShowOrHideDeleteReason
    )

    /**
     * Enables hardware layer for all card caches.
     * @param useHardware true to enable hardware layer, false otherwise.
     */
    fun enableHardwareLayerForCaches(useHardware: Boolean)

    /**
     * Sets whether the carousel layout manager is animating.
     * @param isAnimating true if the carousel layout manager is animating, false otherwise.
     */
    fun setCarouselLayoutManagerIsAnimating(isAnimating: Boolean)
}
