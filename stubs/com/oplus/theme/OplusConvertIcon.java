// Stand-in for the phone maker's theme icon converter: with no theme installed, an icon is drawn
// into a bitmap of its own size.
package com.oplus.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class OplusConvertIcon {
    private static volatile boolean sInit;

    public static boolean hasInit() {
        return sInit;
    }

    public static void initConvertIconForUser(Resources res, int userId) {
        sInit = true;
    }

    public static Bitmap convertIconBitmap(Drawable icon, Resources res, boolean isThirdParty) {
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The installed theme's icon scale; with no theme installed icons keep their size. */
    public static float getThemeParamScale() {
        return 1f;
    }
}
