// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the wallpaper as a bitmap of the first requested size, from the platform wallpaper manager.
package android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

public class OplusWallpaperManager {
    public OplusWallpaperManager() {
    }

    /** The user's wallpaper of the given kind (which), scaled to sizes[0]; null when there is none. */
    public Bitmap getWallpaperBitmap(Context context, List<Point> sizes, int which, int userId) {
        Bitmap wallpaper = WallpaperManager.getInstance(context).getBitmapAsUser(userId, false, which);
        if (wallpaper == null || sizes == null || sizes.isEmpty()) {
            return wallpaper;
        }
        Point size = sizes.get(0);
        return Bitmap.createScaledBitmap(wallpaper, size.x, size.y, true);
    }
}
