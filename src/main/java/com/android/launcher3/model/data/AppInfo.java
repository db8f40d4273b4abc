package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Represents an app in AllAppsView.
 */
public class AppInfo extends ItemInfoWithIcon implements WorkspaceItemFactory {

    public static final AppInfo[] EMPTY_ARRAY = new AppInfo[0];

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public ComponentName componentName;

    public AppInfo() {
    }

    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        title = info.title;
        intent = new Intent(info.intent);
    }

    /** The title the drawer shows while the app's label loads (its last known one); null: none. */
    private String mTmpTitleInDrawer;

    public String getTmpTitleInDrawer() {
        return mTmpTitleInDrawer;
    }

    public void setTmpTitleInDrawer(String title) {
        mTmpTitleInDrawer = title;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** A workspace shortcut that launches the app. */
    @Override
    public WorkspaceItemInfo makeWorkspaceItem(android.content.Context context) {
        return new WorkspaceItemInfo(this);
    }

    @Override
    public AppInfo clone() {
        return new AppInfo(this);
    }

    /** The intent that starts the activity from the launcher. */
    public static Intent makeLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
