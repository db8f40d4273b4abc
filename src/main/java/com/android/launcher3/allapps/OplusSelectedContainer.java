package com.android.launcher3.allapps;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.model.data.AppInfo;

import java.util.List;

/**
 * Interface which can return a list of AppInfo selected.
 */
public interface OplusSelectedContainer {
    /**
     * Get a list of the AppInfo selected.
     */
    List<AppInfo> getSelectedViewList();

    /**
     * Clears the data selected.
     */
    void clearSelectData();

    /**
     * Whether the data selected contains the target of AppInfo
     * @param itemInfo the target of AppInfo
     * @return boolean.
     */
    default boolean isAppSelected(AppInfo itemInfo) {
        // A match needs both component name and user equal, so the same app in another profile is
        // not selected; a null item, list, component or user gives false.
        if (itemInfo != null && getSelectedViewList() != null) {
            for (AppInfo appInfo : getSelectedViewList()) {
                if (appInfo != null) {
                    ComponentName componentName = itemInfo.componentName;
                    if (componentName != null && componentName.equals(appInfo.componentName)) {
                        UserHandle user = itemInfo.user;
                        if (user != null && user.equals(appInfo.user)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
