package com.android.launcher.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Download Info
 */
public class DownloadInfos implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadStateProvider.AUTHORITY
            + "/" + DownloadStateProvider.ACTION_DOWNLOAD_INFOS);

    /**
     * The table name
     */
    public static final String TABLE_NAME = "downloadinfos";

    /**
     * The title of the thirdparty download app
     */
    public static final String TITLE = "title";

    /**
     * The packageName of the thirdparty download app
     */
    public static final String PACKAGE_NAME = "packageName";

    /**
     * The profileId of the installing app
     */
    public static final String PROFILE_ID = "profileId";

    /**
     * The status of the installing app
     */
    public static final String INSTALL_STATE = "installState";

    /**
     * From which Market(appstore) the app is downloaded.
     */
    public static final String INSTALL_SOURCE = "installSource";

    /**
     * The icon URI of the thirdparty download app
     */
    public static final String ICON_PATH = "iconPath";

    /**
     * The download progress of the third party download app.
     */
    public static final String DOWNLOAD_PROGRESS = "downloadProgress";
}
