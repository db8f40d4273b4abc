/*
 * Maps an icon renderer to its priority, so Comparator.comparingInt can order renderers by it.
 */
package com.android.launcher3.iconrender;

import java.util.function.ToIntFunction;

/** The sort key of icon renderers: their priority. */
public class IconRendererPriorityKey implements ToIntFunction<IIconRenderer> {

    @Override
    public int applyAsInt(IIconRenderer renderer) {
        return renderer.priority();
    }
}
