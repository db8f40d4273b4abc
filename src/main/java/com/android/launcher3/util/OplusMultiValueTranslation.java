/*
 * Wraps MultiPropertyFactory for views so that several independent sources can each hold their own
 * float slot for one view property. By default the slots are combined by adding them, so the view
 * receives the sum of all contributions. The other constructors pass a custom aggregator, a base
 * value or slot names through to the parent, and the last one always passes false as the final
 * argument.
 */
package com.android.launcher3.util;

import android.util.FloatProperty;
import android.view.View;

public class OplusMultiValueTranslation extends MultiPropertyFactory<View> {

    /**
     * Adds two contributions. For example, slots holding 10 and -4 combine to 6, and slots left at
     * 0 add nothing.
     */
    public static final MultiPropertyFactory.FloatBiFunction TRANSLATION_AGGREGATOR = (a, b) -> a + b;

    public OplusMultiValueTranslation(View target, FloatProperty<View> valueProperty, int size) {
        super(target, valueProperty, size, TRANSLATION_AGGREGATOR);
    }

    public OplusMultiValueTranslation(View targetObject, FloatProperty<View> property, int size, MultiPropertyFactory.FloatBiFunction aggregationFunction) {
        super(targetObject, property, size, aggregationFunction);
    }

    public OplusMultiValueTranslation(View targetObject, FloatProperty<View> property, int size, MultiPropertyFactory.FloatBiFunction aggregationFunction, float baseValue) {
        super(targetObject, property, size, aggregationFunction, baseValue);
    }

    public OplusMultiValueTranslation(View targetObject, FloatProperty<View> property, int size, MultiPropertyFactory.FloatBiFunction aggregationFunction, float baseValue, String[] names) {
        super(targetObject, property, size, aggregationFunction, baseValue, names, false);
    }
}
