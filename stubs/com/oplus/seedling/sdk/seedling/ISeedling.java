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

    /** The page the card shows now; null for a card without pages. */
    String getCurrentPageId();

    /** The version of the card package the card was built from; null when unknown. */
    String getUpkVersion();

    /** New card data from the host. */
    void updateData(byte[] data);

    /** The shortcuts the card offers; null when it offers none. */
    default java.util.List<com.oplus.seedling.sdk.entity.ShortcutsConfig> getShortcutsConfigInfo() {
        return null;
    }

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
