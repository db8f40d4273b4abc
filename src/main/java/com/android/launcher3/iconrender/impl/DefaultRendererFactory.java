/*
 * Maps a requested renderer class to a new instance of that renderer, so a RenderManager can ask
 * for icon or title renderers by type. Matching uses equals on the class, so only the exact listed
 * classes match. Subclasses and any other class yield null, and callers must handle that.
 */
package com.android.launcher3.iconrender.impl;

import android.content.Context;

import com.android.launcher3.iconrender.AbstractRendererFactory;
import com.android.launcher3.iconrender.IIconRenderer;
import com.android.launcher3.iconrender.ITitleRenderer;
import com.android.launcher3.iconrender.RenderManager;

public class DefaultRendererFactory extends AbstractRendererFactory {

    @Override
    public IIconRenderer createIconRenderer(Class<? extends IIconRenderer> controllerClass, Context context, RenderManager manager) {
        if (DownloadProgressIconRenderer.class.equals(controllerClass)) {
            return new DownloadProgressIconRenderer(context, manager);
        } else if (IconShimmerRenderer.class.equals(controllerClass)) {
            return new IconShimmerRenderer(context, manager);
        } else if (SelectStateIconRenderer.class.equals(controllerClass)) {
            // SelectStateIconRenderer takes only the host view in its constructor, so it is
            // attached to the manager separately through registerExport before it is returned.
            SelectStateIconRenderer ssiRender = new SelectStateIconRenderer(context, manager.getHostView());
            ssiRender.registerExport(manager);
            return ssiRender;
        } else if (IconNotificationDotRenderer.class.equals(controllerClass)) {
            return new IconNotificationDotRenderer(context, manager);
        } else if (ShadowUnderIconRenderer.class.equals(controllerClass)) {
            return new ShadowUnderIconRenderer(context, manager);
        } else if (FolderIconPreviewRender.class.equals(controllerClass)) {
            return new FolderIconPreviewRender(context, manager);
        } else if (SelectStateIconLargeDeviceRenderer.class.equals(controllerClass)) {
            return new SelectStateIconLargeDeviceRenderer(context, manager);
        }
        return null;
    }

    @Override
    public ITitleRenderer createTitleRenderer(Class<? extends ITitleRenderer> controllerClass, Context context, RenderManager manager) {
        if (DownloadAppTitleRenderer.class.equals(controllerClass)){
            return new DownloadAppTitleRenderer(context, manager);
        } else if (ExpansionDownloadRenderer.class.equals(controllerClass)){
            return new ExpansionDownloadRenderer(context, manager);
        }
        // Null means the class is unsupported. A subclass of a listed title renderer also ends up
        // here.
        return null;
    }
}
