package com.android.launcher3;

import android.content.Context;
import android.view.Display;

import com.android.launcher3.util.MainThreadInitializedObject;

/**
 * The grid of the launcher, independent of the screen it is shown on: rows, columns, hotseat
 * and folder sizes, icon and text sizes.
 */
public class InvariantDeviceProfile {

    public static final String TAG = "IDP";

    public static final MainThreadInitializedObject<InvariantDeviceProfile> INSTANCE =
            new MainThreadInitializedObject<>(OplusInvariantDeviceProfile::new);

    public String name;
    public int numRows;
    public int numColumns;
    public int numFolderRows;
    public int numFolderColumns;
    public int numShownHotseatIcons;
    public int numDatabaseHotseatIcons;
    public int numAllAppsColumns;
    public int numDatabaseAllAppsColumns;

    public InvariantDeviceProfile() {
    }

    public InvariantDeviceProfile(Context context) {
    }

    public InvariantDeviceProfile(Context context, String gridName) {
    }

    public InvariantDeviceProfile(Context context, Display display) {
    }
}
