/*
 * Holds a fixed table of string triples, with one row per entry. TYTLE, ICON and PRGICON give the
 * column index of the title key, the icon name and an optional second icon name. The third column
 * is null in all but four rows. Several rows repeat exactly the same values, so those rows can
 * only be told apart by their position in the table.
 */
package com.android.launcher2.priorityapp.pref;

/**
 * ショートカットデータ<br>
 */
//======================================================================================================//
public class ShortcutData {

    /**
     * This is the index of the title key within each row, used as mShortcutArray[row][TYTLE].
     */
    public static final int TYTLE = 0;

    /**
     * This is the index of the icon name, which is never null in any row.
     */
    public static final int ICON = 1;

    /**
     * This is the index of the second icon name, which is null in most rows, so readers must
     * handle null.
     */
    public static final int PRGICON = 2;

    /**
     * The table has 36 rows, each with exactly three entries in the column order given above. Row
     * order is fixed, so a row's index stays stable across calls.
     */
    public static final String[][] mShortcutArray = {
            /* title icon program instructions */
            { "up1", "sys_icon_app_up1", null },
            { "legcopy", "sys_icon_app_legcopy", "sys_icon_applegpro_copy" },
            { "legdocu", "sys_icon_app_legdocu", null },
            { "legprint", "sys_icon_app_legprint", null },
            { "legfax", "sys_icon_app_legfax", "sys_icon_applegpro_fax" },
            { "legscan", "sys_icon_app_legscan", "sys_icon_applegpro_scan" },
            { "legbrows", "sys_icon_app_legbrows", "sys_icon_app_legbrowspro" },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legfaxcoo", "sys_icon_app_legfaxcoo", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legsdk1", "sys_icon_app_legsdk1", null },
            { "legsdk2", "sys_icon_app_legsdk2", null },
            { "legsdk3", "sys_icon_app_legsdk3", null },
            { "legkantanscan", "sys_icon_app_legkantanscan", null },
            { "legkantanmoji", "sys_icon_app_legkantanmoji", null },
            { "legkantanprint", "sys_icon_app_legkantanprint", null },
            { "legapp2me", "sys_icon_app_legapp2me", null },
            { "legkan4", "sys_icon_app_legnon2", null },
            { "legglobalscan", "sys_icon_app_legglobalscan", null },
            { "legelp", "sys_icon_app_legkantanprint", null },
            { "legintegrated", "sys_icon_app_legnon2", null },
            { "leggloria", "sys_icon_app_legkantanprint", null },
            { "legcon1", "sys_icon_app_legcon1", null },
            { "legfiery", "sys_icon_app_legfiery", null },
            { "legaddress", "sys_icon_app_legaddress", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legcloudfax", "sys_icon_app_legcloudfax", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legnon1", "sys_icon_app_legnon1", null },
            { "legmaintenance", "sys_icon_app_legmaintenance", null }
    };
}
