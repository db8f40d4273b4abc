package com.android.launcher3.iconrender.impl;

/**
 * Optional select-state hooks; every default does nothing or reports no switching, so implementers
 * override only what they support.
 */
public interface ISelectRender {
    default void applySelectedState(boolean fromSelected, int tx, boolean fromVisible) {
        // keep empty for subclass to override.
    }

    default void setRemoveStateAnim(boolean fromVisible, boolean isSelectItem) {
        // keep empty for subclass to override.
    }
    default void startClickBatchAnim() {
        // keep empty for subclass to override.
    }
    default void updateSelectDotAlpha(float fraction){
        // keep empty for subclass to override.
    }
    /**
     * Defaults to false, so callers see no state switch unless overridden.
     */
    default boolean isStateSwitching(){
        return false;
    }
    default boolean isStateSwitchingAnimaRunning(){
        return false;
    }

    default void setSelectedWithAnim(boolean selected){
        // keep empty for subclass to override.
    }

    default void reapplySelectState(){
        // keep empty for subclass to override.
    }
}
