/*
 * Immutable value holder describing one drag view's recovery animation: source and target
 * rectangles, alpha and scale ends, the view's index, the animation type, a completion runnable,
 * an end style and an anchor view. equals, hashCode and toString all go through toArray, so the
 * twelve fields keep one order across all three. The Rects and the View are stored as the
 * references given, so a caller changing a Rect after construction changes this value too.
 */
package com.android.launcher.batchdrag;

import android.graphics.Rect;
import android.view.View;

import java.util.Arrays;

import base.RecordBase;

public final class SpringAnimationDragViewParam extends RecordBase {
    private final Rect from;
    private final Rect to;
    private final float finalAlpha;
    private final float initScaleX;
    private final float initScaleY;
    private final float finalScaleX;
    private final float finalScaleY;
    private final int index;
    private final int animationType;
    private final Runnable onCompleteRunnable;
    private final int animationEndStyle;
    private final View anchorView;

    public SpringAnimationDragViewParam(
            Rect from,
            Rect to,
            float finalAlpha,
            float initScaleX,
            float initScaleY,
            float finalScaleX,
            float finalScaleY,
            int index,
            int animationType,
            Runnable onCompleteRunnable,
            int animationEndStyle,
            View anchorView) {
        this.from = from;
        this.to = to;
        this.finalAlpha = finalAlpha;
        this.initScaleX = initScaleX;
        this.initScaleY = initScaleY;
        this.finalScaleX = finalScaleX;
        this.finalScaleY = finalScaleY;
        this.index = index;
        this.animationType = animationType;
        this.onCompleteRunnable = onCompleteRunnable;
        this.animationEndStyle = animationEndStyle;
        this.anchorView = anchorView;
    }

    public View anchorView() {
        return anchorView;
    }

    public int animationEndStyle() {
        return animationEndStyle;
    }

    public int animationType() {
        return animationType;
    }

    /**
     * Equal only to another instance of this exact class whose twelve entries match pairwise by
     * each element's own equals. Floats compare as boxed Float, so 0.0f and -0.0f differ and NaN
     * equals NaN.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null) {
            Class<?> objClass = obj.getClass();
            if (SpringAnimationDragViewParam.class == objClass) {
                SpringAnimationDragViewParam other = (SpringAnimationDragViewParam) obj;
                return Arrays.equals(toArray(), other.toArray());
            }
        }
        return false;
    }

    public float finalAlpha() {
        return finalAlpha;
    }

    public float finalScaleX() {
        return finalScaleX;
    }

    public float finalScaleY() {
        return finalScaleY;
    }

    public Rect from() {
        return from;
    }

    /**
     * Adds the class hash to 31 times the array hash, so equal arrays give equal hashes and the
     * result agrees with equals.
     */
    @Override
    public final int hashCode() {
        return SpringAnimationDragViewParam.class.hashCode() + (Arrays.hashCode(toArray()) * 31);
    }

    public int index() {
        return index;
    }

    public float initScaleX() {
        return initScaleX;
    }

    public float initScaleY() {
        return initScaleY;
    }

    public Runnable onCompleteRunnable() {
        return onCompleteRunnable;
    }

    public Rect to() {
        return to;
    }

    /**
     * Pairs each name from the semicolon-separated list with the toArray entry at the same
     * position, giving text such as "index=2". The list must stay in toArray's order.
     */
    @Override
    public final String toString() {
        Object[] values = toArray();
        String[] names = "from;to;finalAlpha;initScaleX;initScaleY;finalScaleX;finalScaleY;index;animationType;onCompleteRunnable;animationEndStyle;anchorView".length() == 0 ? new String[0] : "from;to;finalAlpha;initScaleX;initScaleY;finalScaleX;finalScaleY;index;animationType;onCompleteRunnable;animationEndStyle;anchorView".split(";");
        StringBuilder result = new StringBuilder("SpringAnimationDragViewParam[");
        for (int i = 0; i < names.length; i++) {
            result.append(names[i]).append("=").append(values[i]);
            if (i != names.length - 1) {
                result.append(", ");
            }
        }
        return result.append("]").toString();
    }

    /**
     * This order defines equals, hashCode and toString; floats and ints are boxed.
     */
    public final Object[] toArray() {
        return new Object[]{this.from, this.to, Float.valueOf(this.finalAlpha), Float.valueOf(this.initScaleX), Float.valueOf(this.initScaleY), Float.valueOf(this.finalScaleX), Float.valueOf(this.finalScaleY), Integer.valueOf(this.index), Integer.valueOf(this.animationType), this.onCompleteRunnable, Integer.valueOf(this.animationEndStyle), this.anchorView};
    }
}
