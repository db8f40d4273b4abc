/*
 * Returns the game package list as a new mutable list, never null. It reads from OifaceManager
 * first and falls back to a "/"-separated string stored in launcher shared preferences. A null
 * context or manager gives an empty list.
 */
package com.android.launcher.filter;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.util.LauncherSharedPrefs;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.oiface.OifaceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class GameListHelper {
    private static final String TAG = "GameListHelper";

    public static ArrayList<String> getGameList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        if (context == null) {
            LogUtils.i(TAG, "context is null");
            return list;
        }
        OifaceManager oifaceManager = OifaceManager.getInstance(context.getPackageName());
        if (oifaceManager == null) {
            LogUtils.i(TAG, "oifaceManager is null");
            return list;
        }
        String[] installedGameList = oifaceManager.getInstalledGameList();
        if (installedGameList == null) {
            // This fallback is used only when the manager gives no array. An empty or missing
            // preference gives an empty list. A value such as "a/b" gives ["a", "b"].
            String shareGameResponse = LauncherSharedPrefs.getString(context, "pref_local_hidden_game_apps", "");
            LogUtils.i("Icon", TAG, "installedGameList is null, getShareGameResponse:" + shareGameResponse);
            if (!TextUtils.isEmpty(shareGameResponse)) {
                list.addAll(Arrays.asList(shareGameResponse.split("/")));
            }
            return list;
        }
        list.addAll(Arrays.asList(installedGameList));
        return list;
    }
}
