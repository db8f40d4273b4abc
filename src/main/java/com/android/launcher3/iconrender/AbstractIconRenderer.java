/*
 * Base for icon renderers that keeps the shared renderer defaults and reports no parameters unless
 * a subclass overrides getParams.
 */
package com.android.launcher3.iconrender;

import android.content.Context;

public abstract class AbstractIconRenderer<P> extends AbstractRenderer
        implements IIconRenderer<P> {
    public AbstractIconRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
    }

    public AbstractIconRenderer(Context context) {
        super(context);
    }

    @Override
    public P getParams() {
        return null;
    }
}
