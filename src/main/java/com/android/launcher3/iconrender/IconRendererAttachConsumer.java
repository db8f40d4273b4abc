/*
 * Calls onAttachFromWindowExitPoint on each renderer it receives, so it fits a forEach over
 * renderers.
 */
package com.android.launcher3.iconrender;

import java.util.function.Consumer;

/** Tells an icon renderer that its view was attached to the window. */
public class IconRendererAttachConsumer implements Consumer<IIconRenderer> {

    @Override
    public void accept(IIconRenderer renderer) {
        renderer.onAttachFromWindowExitPoint();
    }
}
