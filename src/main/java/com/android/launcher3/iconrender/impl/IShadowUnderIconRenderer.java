package com.android.launcher3.iconrender.impl;

/**
 * manage shadow under icon render
 *
 */
public interface IShadowUnderIconRenderer {

    /**
     * return shadow enabled
     *
     * @return enabled
     */
    boolean isShadowUnderIconEnable();

    /**
     * reset shadow state
     */
    void resetShadowState();

    /**
     * set shadow enabled
     *
     * @param enable enabled
     */
    void setShadowUnderIconEnable(boolean enable);

    /**
     * Shows or hides the shadow; when animal is true the alpha is animated, otherwise it jumps to
     * the target value.
     */
    void setShadowVisible(boolean visible, boolean animal);
}
