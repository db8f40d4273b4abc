/*
 * Template for title renderers. render delegates to renderInner, which fills a single result
 * object that is reused across calls.
 */
package com.android.launcher3.iconrender;

import android.content.Context;
import android.widget.TextView;

public abstract class AbstractTitleRenderer extends AbstractRenderer
        implements ITitleRenderer {

    private static final String TAG = "AbstractTitleRenderer";
    /**
     * The same result instance is returned from every render call, so its contents are overwritten
     * by the next render.
     */
    private TitleRenderResult mRenderResult = new TitleRenderResult();

    public AbstractTitleRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
    }

    public AbstractTitleRenderer(Context context) {
        super(context);
    }

    public abstract void renderInner(TitleRenderResult result,TextView host, CharSequence title,
                                     TitleRenderParams titleRenderParams);

    @Override
    public TitleRenderResult render(TextView host,CharSequence title,TitleRenderParams titleRenderParams) {
        renderInner(mRenderResult,host,title,titleRenderParams);
        // A null mResult means the subclass produced nothing, and the caller receives null instead
        // of the result object.
        return mRenderResult.mResult == null ? null : mRenderResult;
    }


    @Override
    public void onTextAlphaChange(float alpha) {

    }
}
