/*
 * Base set of operator customization hooks with default behavior: the workspace layout resource
 * comes from DefaultWorkspaceConfig, initial widget and auto-install app additions are always
 * allowed, no preferred position is given, and every other hook does nothing. Subclasses override
 * only the hooks they need.
 */
package com.android.launcher.operators;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.android.launcher.DefaultWorkspaceConfig;
import com.android.launcher.Launcher;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.List;

/**
 * Customize hooks for cota operator.
 */

public class Customizer {

    public int getWorkspaceXmlResId(Context context) {
        return DefaultWorkspaceConfig.getWorkspaceXmlResId(context);
    }

    /**
     * Returning true lets the widget be added during initial setup. Overrides can return false to
     * skip it.
     */
    public boolean onInitAddWidget(Context context, ComponentName cn) {
        return true;
    }

    public boolean onInitAddAutoInstallApp(Context context, ComponentName cn) {
        return true;
    }

    public void onApplicationCreated(Context context) {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onAddApp(Launcher launcher, List<AppInfo> apps) {
    }

    public void setHasCustomized(Context context) {
    }

    public void onPreBindNoPositionItems(Context context, List<ItemInfo> infos) {
    }

    /**
     * A null result means the item has no preferred position, so callers must handle null.
     */
    public int[] getPreferredPosition(ItemInfo info) {
        return null;
    }
}
