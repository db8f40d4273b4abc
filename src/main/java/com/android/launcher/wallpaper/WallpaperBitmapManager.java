/*
 * Tells the system resource service that the wallpaper changed, through the client that
 * OsenseResClient.get returns for the given class. The request carries 1 for a live wallpaper and
 * 0 otherwise, in its second field. Nothing is sent when no client is available.
 */
package com.android.launcher.wallpaper;

import com.android.common.logcontroller.LogControllerWriter;
import com.oplus.osense.OsenseResClient;
import com.oplus.osense.info.OsenseNotifyRequest;

// 壁纸相关类
public class WallpaperBitmapManager {
    private static final String TAG = "WallpaperBitmapManager";
    private static final int OSENSE_NOTIFY_MSG_SRC = 0x0B;

    public static void notifyWallpaperChanged(boolean isLiveWallpaper, Class clazz) {
        OsenseResClient mClient = OsenseResClient.get(clazz);
        if (mClient != null) {
            LogControllerWriter.log("notifyWallpaperChanged isLiveWallpaper = ", "Wallpapers", TAG,
                    isLiveWallpaper);
            if (isLiveWallpaper) {
                mClient.osenseSetNotification(new OsenseNotifyRequest(OSENSE_NOTIFY_MSG_SRC,
                        1, 0, 0, 0, "LiveWallpaper"));
            } else {
                mClient.osenseSetNotification(new OsenseNotifyRequest(OSENSE_NOTIFY_MSG_SRC, 0, 0, 0, 0, "LiveWallpaper"));
            }
        }
    }
}
