package com.android.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

import com.android.common.util.OplusLauncherDbUtils;

/**
 * Column names and URI for the launcher screen table. CONTENT_URI is built once, when the class
 * loads, from the table current at that moment; it is non-final and can be reassigned.
 */
public class WorkspaceScreens implements BaseColumns {
    /**
     * Ranking of this homescreen.
     */
    public static final String SCREEN_RANK = "screenRank";

    /**
     * The time when this homescreen was modified.
     */
    public static final String MODIFIED = "modified";

    /**
     * The content:// style URL for this homescreen.
     */
    public static Uri CONTENT_URI = Uri.parse(
            "content://com.android.launcher.settings/" + OplusLauncherDbUtils.getCurrentScreenTable());

    /**
     * Extra favorites column names and iconType values. The icon type values 0, 1 and 100 must not
     * change, because rows store them.
     */
    public static final class OplusFavorites {
        /*
         * The user id
         */
        public static final String USER_ID = "user_id";
        
        /**
        * The type of icon.
        */
       public static final String ICON_TYPE = "iconType";
       public static final String DOWNLOAD_PROGRESS = "downloadProgress";
       /**
        * The type of icon for bitmap.
        */
       public static final int ICON_TYPE_BITMAP = 1;
       
       /**
        * The type of icon for file path.
        */
       public static final int ICON_TYPE_FILE_PATH = 100;
       
       /**
        * The type of icon for resource.
        */
       public static final int ICON_TYPE_RESOURCE = 0;
       /**
        * The install source of the item
        */
       static final String INSTALL_SOURCE = "installSource";
       /**
        * The installing state of the item
        */
       static final String INSTALL_STATE = "installState";
    }
}
