// Stands in for one seedling card of the SDK.
package com.oplus.seedling.sdk.seedling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public interface ISeedling {
    View getView();

    void onShow();

    void onHide();

    void setScreenLocked(boolean locked);

    void setWidgetColor(int color);

    void destroy();

    /** The card's view drawn into a bitmap, null while it has no size. */
    default Bitmap getViewScreenshot() {
        View v = getView();
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
