/*
 * Converts folder titles between localized display names and id strings using four pairs of
 * parallel string-array resources: system, recommended, arranged and color-arranged.
 * getOriginalName maps a display name to its id, and getDisplayName maps an id back, but only for
 * titles that begin with FOLDER_TITLE_MARK. Both re-read all eight arrays on every call and search
 * the pairs in the same order, returning the first match. getRecommendFolderName instead takes an
 * index from LauncherAssetManager and reads it from the recommended id array.
 */
package com.android.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.LauncherAssetManager;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class FolderNameHelper {

    private static final String TAG = "FolderNameHelper";

    /**
     * A no-break space (U+00A0); getOriginalName returns titles with this prefix unchanged, and
     * getDisplayName translates only titles that have it.
     */
    public static final String FOLDER_TITLE_MARK = "\u00A0";

    /**
     * Each id array is paired with a name array, and entry i of one matches entry i of the other,
     * so both arrays must list their entries in the same order.
     */
    private static String[] getArrangeColorFolderId(Context context) {
        return context.getResources().getStringArray(R.array.app_arrange_color_types_res_id);
    }

    private static String[] getArrangeColorFolderName(Context context) {
        return context.getResources().getStringArray(R.array.app_arrange_color_types_res);
    }


    private static String[] getArrangeFolderId(Context context) {
        return context.getResources().getStringArray(R.array.app_category_types_res_id);
    }

    private static String[] getArrangeFolderName(Context context) {
        return context.getResources().getStringArray(R.array.app_category_types_res);
    }

    /**
     * Maps a display name to its id. Empty input gives "", and a marked title or an unmatched name
     * is returned unchanged. Example: if the title equals sysFolderName[2], the method returns
     * sysFolderId[2]. The Context comes from LauncherApplication rather than from the caller.
     */
    public static String getOriginalName(final CharSequence title) {
        final Context context = LauncherApplication.getAppContext();
        if (TextUtils.isEmpty(title)) {
            LogUtils.d(TAG, "title is empty.");
            return "";
        }

        String newTitle = title.toString();
        if (newTitle.startsWith(FOLDER_TITLE_MARK)) {
            LogUtils.d(TAG, "title is start with FOLDER_TITLE_MARK.");
            return newTitle;
        }
        String[] sysFolderId = getSysFolderId(context);
        String[] sysFolderName = getSysFolderName(context);
        String[] recommendFolderId = getRecommendFolderId(context);
        String[] recommendFolderName = getRecommendFolderName(context);
        String[] arrangeFolderId = getArrangeFolderId(context);
        String[] arrangeFolderName = getArrangeFolderName(context);
        String[] arrangeColorFolderId = getArrangeColorFolderId(context);
        String[] arrangeColorFolderName = getArrangeColorFolderName(context);

        // A pair whose arrays differ in length is skipped entirely rather than partly searched, so
        // index i can never fall outside the id array.
        if (sysFolderId.length == sysFolderName.length) {
            for (int i = 0; i < sysFolderId.length; i++) {
                if (newTitle.equals(sysFolderName[i])) {
                    return sysFolderId[i];
                }
            }
        }
        if (recommendFolderId.length == recommendFolderName.length) {
            for (int i = 0; i < recommendFolderName.length; i++) {
                if (newTitle.equals(recommendFolderName[i])) {
                    return recommendFolderId[i];
                }
            }
        }
        if (arrangeFolderId.length == arrangeFolderName.length) {
            for (int i = 0; i < arrangeFolderName.length; i++) {
                if (newTitle.equals(arrangeFolderName[i])) {
                    return arrangeFolderId[i];
                }
            }
        }
        if (arrangeColorFolderId.length == arrangeColorFolderName.length) {
            for (int i = 0; i < arrangeColorFolderName.length; i++) {
                if (newTitle.equals(arrangeColorFolderName[i])) {
                    return arrangeColorFolderId[i];
                }
            }
        }

        return newTitle;
    }

    private static String[] getRecommendFolderId(Context context) {
        return context.getResources().getStringArray(R.array.recommend_folder_title);
    }

    private static String[] getRecommendFolderName(Context context) {
        return context.getResources().getStringArray(R.array.recommend_foldertitle_res);
    }

    /**
     * Looks up the original title first and falls back to the new title only when that lookup
     * returns -1.
     */
    private static int getRecommendFolderNameId(Context context, String originTitle, String newtitle) {
        LauncherAssetManager launcherAssetManager = LauncherAssetManager.getInstance(context);
        int id = launcherAssetManager.getRecommendFolderNameId(originTitle);
        if (-1 == id) {
            id = launcherAssetManager.getRecommendFolderNameId(newtitle);
        }
        return id;
    }

    private static String[] getSysFolderId(Context context) {
        return context.getResources().getStringArray(R.array.system_folder_title);
    }

    private static String[] getSysFolderName(Context context) {
        return context.getResources().getStringArray(R.array.system_foldertitle_res);
    }

    /**
     * Returns null when the index is -1 or past the end of the recommended id array; otherwise it
     * returns the id at that index.
     */
    public static String getRecommendFolderName(Context context, String originTitle, String newtitle) {
        int id = getRecommendFolderNameId(context, originTitle, newtitle);
        String[] recommendFolderId = getRecommendFolderId(context);
        if (id < 0 || id >= recommendFolderId.length) {
            return null;
        }
        return recommendFolderId[id];
    }

    /**
     * Returns null for a null context and the default folder name for an empty title. A title
     * without the mark is returned unchanged, and a marked title is mapped from id to name.
     */
    public static String getDisplayName(Context context, final CharSequence title) {
        if (context == null) {
            return null;
        }
        // Resources are read from the application context, not from the Context that was passed
        // in.
        Context pluginContext = context.getApplicationContext();
        if (TextUtils.isEmpty(title)) {
            LogUtils.i("Folder", TAG, "title is emnpt.");
            return pluginContext.getResources()
                    .getString(R.string.sysfolder_default_folder_name);
        }

        String newTitle = title.toString();
        if (!newTitle.startsWith(FOLDER_TITLE_MARK)) {
            LogUtils.d("Folder", TAG, "title is not start with FOLDER_TITLE_MARK.");
            return newTitle;
        }

        String[] sysFolderId = getSysFolderId(pluginContext);
        String[] sysFolderName = getSysFolderName(pluginContext);
        String[] recommendFolderId = getRecommendFolderId(pluginContext);
        String[] recommendFolderName = getRecommendFolderName(pluginContext);
        String[] arrangeFolderId = getArrangeFolderId(pluginContext);
        String[] arrangeFolderName = getArrangeFolderName(pluginContext);
        String[] arrangeColorFolderId = getArrangeColorFolderId(pluginContext);
        String[] arrangeColorFolderName = getArrangeColorFolderName(pluginContext);

        if (sysFolderId.length == sysFolderName.length) {
            for (int i = 0; i < sysFolderId.length; i++) {
                if (newTitle.equals(sysFolderId[i])) {
                    return sysFolderName[i];
                }
            }
        }
        if (recommendFolderId.length == recommendFolderName.length) {
            for (int i = 0; i < recommendFolderName.length; i++) {
                if (newTitle.equals(recommendFolderId[i])) {
                    return recommendFolderName[i];
                }
            }
        }
        if (arrangeFolderId.length == arrangeFolderName.length) {
            for (int i = 0; i < arrangeFolderName.length; i++) {
                if (newTitle.equals(arrangeFolderId[i])) {
                    return arrangeFolderName[i];
                }
            }
        }
        if (arrangeColorFolderId.length == arrangeColorFolderName.length) {
            for (int i = 0; i < arrangeColorFolderName.length; i++) {
                if (newTitle.equals(arrangeColorFolderId[i])) {
                    return arrangeColorFolderName[i];
                }
            }
        }
        // This is a substring test, so any marked title with no match that contains "Other Apps"
        // shows the localized other-apps name; every other unmatched title is returned with its
        // mark still attached.
        if (newTitle.contains("Other Apps")) {
            LogUtils.d("Folder", TAG, "got other apps folder displayName");
            return pluginContext.getResources().getString(R.string.sysfolder_other_apps);
        } else {
            LogUtils.d("Folder", TAG, "return displayName:" + newTitle);
            return newTitle;
        }
    }
}
