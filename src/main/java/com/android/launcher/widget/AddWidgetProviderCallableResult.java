package com.android.launcher.widget;

import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;

/**
 * Carries the bound widget and screen lists from AddWidgetProviderCallable back to its caller.
 */
public class AddWidgetProviderCallableResult {
    /**
     * initial widget info
     */
    public LauncherAppWidgetInfo addedWidgetInfo;
    /**
     * new screen ids added to workspace screens
     */
    public IntArray addedWorkspaceScreensFinal;
    /**
     * all workspace screens
     */
    public IntArray allWorkspaceScreens;
}
