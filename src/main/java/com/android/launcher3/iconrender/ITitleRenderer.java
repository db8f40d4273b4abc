/*
 * Contract for title renderers. accept decides whether the renderer applies to an item, render
 * produces a result or null, and onTextAlphaChange receives changes to text alpha.
 */
package com.android.launcher3.iconrender;

import android.content.Context;
import android.widget.TextView;

import com.android.launcher3.model.data.ItemInfoWithIcon;

public interface ITitleRenderer extends IRenderer {

    boolean accept(RenderManager renderManager,Context context, ItemInfoWithIcon item,
                   TitleRenderParams titleRenderParams);

    void onTextAlphaChange(float alpha);

    TitleRenderResult render(TextView host,CharSequence title,
                                         TitleRenderParams titleRenderParams);


}
