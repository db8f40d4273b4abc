/*
 * Specialises MultiPropertyFactory for view alpha: slots start at 1 and are multiplied, so the
 * alpha is the product of all slots. Writes go to a given property or to a setter callback.
 * apply() can also toggle the view between VISIBLE and INVISIBLE.
 */
package com.android.launcher3.util;

import android.util.FloatProperty;
import android.view.View;

/**
 * The alpha of a view made of several slots multiplied together; it can also hide the view
 * when the result is zero.
 */
public class OplusMultiValueAlpha extends MultiPropertyFactory<View> {

    public static final MultiPropertyFactory.FloatBiFunction ALPHA_AGGREGATOR = (a, b) -> a * b;

    /** A view whose alpha is an {@link OplusMultiValueAlpha}. */
    public interface ISupportMultiAlpha {
        OplusMultiValueAlpha getMultiAlpha();
    }

    private final int mMode;
    private boolean mUpdateVisibility;
    private boolean mLogDisabled;

    public OplusMultiValueAlpha(View view, FloatProperty<View> property, int size, int mode) {
        super(view, property, size, ALPHA_AGGREGATOR, 1f);
        mMode = mode;
    }

    /** As above, with the aggregated alpha handed to [alphaSetter] instead of a property. */
    public OplusMultiValueAlpha(View view, java.util.function.Consumer<Float> alphaSetter,
            int size, int mode) {
        // The wrapper reads the view's own alpha, so the setter is called only when the product
        // differs from it.
        this(view, new FloatProperty<View>("multiAlpha") {
            @Override
            public void setValue(View v, float value) {
                alphaSetter.accept(value);
            }

            @Override
            public Float get(View v) {
                return v.getAlpha();
            }
        }, size, mode);
    }

    public OplusMultiValueAlpha(View view, FloatProperty<View> property, int size) {
        this(view, property, size, 0);
    }

    /** Whether the view goes INVISIBLE at zero alpha and VISIBLE above it. */
    public void setUpdateVisibility(boolean updateVisibility) {
        mUpdateVisibility = updateVisibility;
    }

    public void setLogDisabled(boolean logDisabled) {
        mLogDisabled = logDisabled;
    }

    @Override
    protected void apply() {
        super.apply();
        if (mUpdateVisibility) {
            // Recomputes the product after the write: for example, slots 1 and 0 give 0 and hide
            // the view, while any positive product shows it.
            float alpha = aggregate();
            mTarget.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
