/*
 * Declares how concrete factories build title and icon renderers from a requested renderer class,
 * the context and the render manager.
 */
package com.android.launcher3.iconrender;

import android.content.Context;

public abstract class AbstractRendererFactory {

    public abstract ITitleRenderer createTitleRenderer(
            Class<? extends ITitleRenderer> rendererClazz,
            Context context,RenderManager renderManager);


    public abstract IIconRenderer createIconRenderer(
            Class<? extends IIconRenderer> rendererClazz,
            Context context,RenderManager renderManager);


}
