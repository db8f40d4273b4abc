/*
 * Calls onDetachedFromWindowEntryPoint on each renderer it receives, so it fits a forEach over
 * renderers.
 */
package com.android.launcher3.iconrender;

import java.util.function.Consumer;

/** Tells an icon renderer that its view is being detached from the window. */
public class IconRendererDetachConsumer implements Consumer<IIconRenderer> {

    @Override
    public void accept(IIconRenderer renderer) {
        renderer.onDetachedFromWindowEntryPoint();
    }
}
