/*
 * Supplies reusable Property objects that let animators drive a view's scale on both axes at once,
 * its X and Y translation, its alpha and a Paint's alpha. It also has a helper that turns a
 * fling's velocity into a duration factor, held between 2 and 6.
 */
package com.android.launcher3;

import android.util.FloatProperty;
import android.util.Property;
import android.view.View;

/**
 * Properties and helpers shared by the launcher's animations.
 */
public class LauncherAnimUtils {

    /**
     * Scales a view on both axes together.
     */
    public static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            // Reads only the X scale, relying on setValue having set both axes together; a view
            // scaled unevenly elsewhere reports just its X value.
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    };

    /**
     * Reuses the framework's own property, so animating it calls View.setTranslationX directly.
     */
    public static final Property<View, Float> VIEW_TRANSLATE_X = View.TRANSLATION_X;
    public static final FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("translateY") {
        @Override
        public void setValue(View view, float y) {
            view.setTranslationY(y);
        }

        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }
    };
    public static final Property<View, Float> VIEW_ALPHA = View.ALPHA;

    /**
     * Returns the factor to lengthen a fling by when it is blocked, from its velocity.
     */
    public static float blockedFlingDurationFactor(float velocity) {
        // Takes half the absolute velocity and bounds it to 2..6. Velocity -3 gives 1.5, raised to
        // 2; velocity 8 gives 4; velocity 20 gives 10, capped at 6.
        return Utilities.boundToRange(Math.abs(velocity) / 2, 2f, 6f);
    }

    /** The alpha of a paint, for animators. */
    public static final android.util.IntProperty<android.graphics.Paint> PAINT_ALPHA =
            new android.util.IntProperty<android.graphics.Paint>("paintAlpha") {
                @Override
                public void setValue(android.graphics.Paint paint, int alpha) {
                    paint.setAlpha(alpha);
                }

                @Override
                public Integer get(android.graphics.Paint paint) {
                    return paint.getAlpha();
                }
            };
}
