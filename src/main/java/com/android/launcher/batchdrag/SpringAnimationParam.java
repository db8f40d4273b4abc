/*
 * Holds the start and end rectangles, scale, alpha, interpolators, completion callback and related
 * settings for one spring animation, all in final fields set once by the constructor and read
 * through same-named accessors. equals, hashCode and toString all work from the single array that
 * fieldValues builds, so a new field must be added there and to the name list in toString to take
 * part in comparison and printing.
 */
package com.android.launcher.batchdrag;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.Arrays;

import k9.StatusBarBitmapLogRunnable;

/**
 * 弹簧动画的参数，包装为值对象
 */
public final class SpringAnimationParam extends StatusBarBitmapLogRunnable {
    /**
     * from and to keep the references the caller passed, so later changes a caller makes to either
     * Rect show through the accessors and in equals.
     */
    private final Rect from;
    private final Rect to;
    private final float finalAlpha;
    private final float initScaleX;
    private final float initScaleY;
    private final float finalScaleX;
    private final float finalScaleY;
    private final int index;
    private final Interpolator motionInterpolator;
    private final Interpolator alphaInterpolator;
    private final Runnable onCompleteRunnable;
    private final int animationEndStyle;
    private final View anchorView;
    private final int transOffset;

    public SpringAnimationParam(Rect from, Rect to, float finalAlpha, float initScaleX, float initScaleY,
                                float finalScaleX, float finalScaleY, int index, Interpolator motionInterpolator,
                                Interpolator alphaInterpolator, Runnable onCompleteRunnable, int animationEndStyle,
                                View anchorView, int transOffset) {
        this.from = from;
        this.to = to;
        this.finalAlpha = finalAlpha;
        this.initScaleX = initScaleX;
        this.initScaleY = initScaleY;
        this.finalScaleX = finalScaleX;
        this.finalScaleY = finalScaleY;
        this.index = index;
        this.motionInterpolator = motionInterpolator;
        this.alphaInterpolator = alphaInterpolator;
        this.onCompleteRunnable = onCompleteRunnable;
        this.animationEndStyle = animationEndStyle;
        this.anchorView = anchorView;
        this.transOffset = transOffset;
    }

    public Rect from() {
        return from;
    }

    public Rect to() {
        return to;
    }

    public float finalAlpha() {
        return finalAlpha;
    }

    public float initScaleX() {
        return initScaleX;
    }

    public float initScaleY() {
        return initScaleY;
    }

    public float finalScaleX() {
        return finalScaleX;
    }

    public float finalScaleY() {
        return finalScaleY;
    }

    public int index() {
        return index;
    }

    public int transOffset() {
        return transOffset;
    }

    public Interpolator motionInterpolator() {
        return motionInterpolator;
    }

    public Interpolator alphaInterpolator() {
        return alphaInterpolator;
    }

    public View anchorView() {
        return anchorView;
    }

    public Runnable onCompleteRunnable() {
        return onCompleteRunnable;
    }

    public int animationEndStyle() {
        return animationEndStyle;
    }

    /**
     * Two params are equal only when their runtime classes match and every fieldValues entry is
     * equal in turn; the float and int fields are boxed, so Float.equals applies, under which NaN
     * equals NaN but 0.0f and -0.0f differ.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null && getClass() == obj.getClass()) {
            return Arrays.equals(fieldValues(), ((SpringAnimationParam) obj).fieldValues());
        }
        return false;
    }

    /**
     * Combines the field-array hash with the class hash as 31 * fieldsHash + classHash, so params
     * that are equal under equals share a hash; a fields hash of 2, for example, gives 62 plus the
     * class hash.
     */
    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(fieldValues());
        result = 31 * result;
        return result + SpringAnimationParam.class.hashCode();
    }

    @Override
    public final String toString() {
        Object[] fields = fieldValues();
        // Names are matched to fieldValues by position, so name 0 labels from and name 13 labels
        // transOffset; reordering either list mislabels the output, and a name list longer than
        // the value array would index past its end.
        String[] fieldNames = "from;to;finalAlpha;initScaleX;initScaleY;finalScaleX;finalScaleY;index;motionInterpolator;alphaInterpolator;onCompleteRunnable;animationEndStyle;anchorView;transOffset".length() == 0 ? new String[0] : "from;to;finalAlpha;initScaleX;initScaleY;finalScaleX;finalScaleY;index;motionInterpolator;alphaInterpolator;onCompleteRunnable;animationEndStyle;anchorView;transOffset".split(";");
        StringBuilder result = new StringBuilder("SpringAnimationParam[");
        for (int i = 0; i < fieldNames.length; i++) {
            result.append(fieldNames[i]).append("=").append(fields[i]);
            if (i != fieldNames.length - 1) {
                result.append(", ");
            }
        }
        return result.append("]").toString();
    }

    /**
     * Builds a new array on each call in declaration order, the order equals, hashCode and
     * toString all depend on.
     */
    public final Object[] fieldValues() {
        return new Object[]{
                from,
                to,
                finalAlpha,
                initScaleX,
                initScaleY,
                finalScaleX,
                finalScaleY,
                index,
                motionInterpolator,
                alphaInterpolator,
                onCompleteRunnable,
                animationEndStyle,
                anchorView,
                transOffset
        };
    }
}
