/*
 * Plain mutable holder for one grid option's values. InvariantDeviceProfile.initGrid fills it with
 * defaults, then parseProfiles overwrites the fields the profiles xml sets.
 */
package com.android.launcher3;

/** One grid option of the device profile xml: rows, columns and hotseat size. */
public class GridOption {

    public String name;
    public int numRows;
    public int numColumns;
    public int numHotseatIcons;
    public int numAllAppsColumns;
    public int numTaskbarAllAppsColumns;
    /** How many items the folder icon previews. */
    public int numFolderPreview;
    /** Width (px) of the fast scroller of the all apps list. */
    public int fastScrollerWidth;

    public GridOption() {
    }
}
