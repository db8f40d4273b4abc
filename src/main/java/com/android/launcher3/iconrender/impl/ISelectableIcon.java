/*
 * Selection-state hooks for icons, all with default bodies, so an implementer may override any
 * subset; the two queries otherwise return false and the rest do nothing.
 */
package com.android.launcher3.iconrender.impl;

public interface ISelectableIcon {
    default boolean isStateSwitching() {
        return false;
    }

    default void reapplySelectState() {
    }

    default void setSelectedWithAnim(boolean selected) {
    }

    default void applySelectedState(boolean selected, int selectSeqNumber, boolean fromAnimation) {
    }

    default boolean isStateSwitchingAnimaRunning() {
        return false;
    }

    default void updateSelectDotAlpha(float alpha) {
    }
}
