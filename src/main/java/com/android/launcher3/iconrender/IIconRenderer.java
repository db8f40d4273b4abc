/*
 * Contract for renderers that decide whether to draw for a host view given typed input P. They
 * paint before and after the icon and can supply a cover drawable.
 */
package com.android.launcher3.iconrender;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.launcher3.BubbleTextView;

public interface IIconRenderer<P> extends IRenderer {

    boolean acceptDraw(RenderManager renderManager,BubbleTextView host,P input);

    P getParams();

    void renderAfterIconDrawn(Canvas canvas,RenderManager renderManager);

    void renderBeforeIconDrawn(Canvas canvas,RenderManager renderManager);

    Drawable renderAsBitmapCover();

}
