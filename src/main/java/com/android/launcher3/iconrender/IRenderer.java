/*
 * Common lifecycle for renderers attached to a BubbleTextView: priority, view reset, pre-measure
 * and text appearance callbacks. It also offers no-op default hooks for window attach and detach,
 * item binding and selection changes, and extends the touch processor contract.
 */
package com.android.launcher3.iconrender;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.icons.touch.ITouchProcessor;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

public interface IRenderer extends ITouchProcessor {

    int priority();

    void onViewReset(BubbleTextView view);

    void beforeTextViewOnMeasure(BubbleTextView view,int desiredWidth,int desiredHeight);

    void onTextAppearanceChanged(int textState);

    default void onAttachFromWindowExitPoint() {

    }

    default void onDetachedFromWindowEntryPoint() {

    }

    default void onBindWorkspaceItem(WorkspaceItemInfo item,boolean forceUpdate) {

    }

    default void onBindApplicationInfo(AppInfo item) {

    }


    default void onViewSelectStateChanged(boolean selected) {
    }


}
