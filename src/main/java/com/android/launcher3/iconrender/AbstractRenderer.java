/*
 * Gives every renderer a stored context and an optional render manager. It also supplies empty
 * lifecycle hooks, so subclasses override only the callbacks they need.
 */
package com.android.launcher3.iconrender;

import android.content.Context;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

public abstract class AbstractRenderer implements IRenderer {

    protected Context mContext;
    /**
     * Left null when the context-only constructor is used, so subclasses must not assume it is
     * set.
     */
    protected RenderManager mRenderManager;

    public AbstractRenderer(Context context, RenderManager renderManager) {
        this.mContext = context;
        this.mRenderManager = renderManager;
    }

    public AbstractRenderer(Context context) {
        this.mContext = context;
    }

    @Override
    public int priority() {
        // The default priority is zero for renderers that do not override it.
        return 0;
    }

    @Override
    public void onViewReset(BubbleTextView view) {

    }

    @Override
    public void beforeTextViewOnMeasure(BubbleTextView view,int desiredWidth,int desiredHeight) {
    }

    @Override
    public void onTextAppearanceChanged(int textState) {

    }

    @Override
    public void onAttachFromWindowExitPoint() {

    }

    @Override
    public void onDetachedFromWindowEntryPoint() {

    }

    @Override
    public void onBindWorkspaceItem(WorkspaceItemInfo item,boolean forceUpdate) {

    }

    @Override
    public void onBindApplicationInfo(AppInfo item) {
    }

    public Context getContext() {
        return mContext;
    }
}
