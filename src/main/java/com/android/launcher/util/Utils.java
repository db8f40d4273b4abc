package com.android.launcher.util;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.android.launcher.R;
import com.android.launcher.model.GameInfo;
import com.cyjh.util.MD5Util;

/**
 * Screen measures and game downloads of the game launcher.
 */
public class Utils {
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Downloads the game's apk into the app-named folder as MD5(url).apk, the name that
     * MainActivity deletes after the install.
     */
    public static void installApp(Context context, GameInfo game, boolean fromWeb) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(game.getDownPath()))
                .setTitle(game.getGameName())
                .setDestinationInExternalPublicDir(context.getString(R.string.app_name),
                        MD5Util.MD5(game.getDownPath()) + ".apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Constant.DOWNCOUNT_NOW++;
    }

    /** Removes the download notification of the game at that index. */
    public static void unShowNotification(Context context, int index) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(index);
    }
}
