/*
 * Maps a title renderer to its priority, so Comparator.comparingInt can order renderers by it.
 */
package com.android.launcher3.iconrender;

import java.util.function.ToIntFunction;

/** The sort key of title renderers: their priority. */
public class TitleRendererPriorityKey implements ToIntFunction<ITitleRenderer> {

    @Override
    public int applyAsInt(ITitleRenderer renderer) {
        return renderer.priority();
    }
}
