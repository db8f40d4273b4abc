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

    String getCodeContext();

    String getServiceId();

    long getTimestamp();

    SeedlingCardEngineType getCardEngineType();

    /** The card's view when it shows the given size, else null. */
    View getViewBySize(int cardSize);

    java.util.List<View> getViewListBySize(int cardSize);

    Object getViewProperty(View view, String key);

    void setViewStatusListener(View view, IViewStatusListener listener);

    void setDynamicConfiguration(View view, android.os.Bundle configurations);

    void notifyCanStartAnimation(View view, boolean canStartAnimation);

    void notifyLiteReload();

    void onTrimMemory(int level);

    void parseDataByEngine(String data, com.oplus.seedling.sdk.callback.ParseDataByEngineCallback callback);

    boolean performCardClickAction(java.util.Map<String, Object> params);

    void setAODStatus(boolean status);

    void setAllowCardRefreshable(boolean refreshable);

    void setMaxHeight(View view, int maxHeight);

    void setMaxHeight(int maxHeight);

    void setMaxWidth(View view, int maxWidth);

    void setMaxWidth(int maxWidth);

    void setSecondaryScreenCapsuleDarkMode(boolean isDarkMode, boolean isNeedAnimation, int duration);

    void setWidgetColor(int color, boolean isColorReversed);

    /** The host's screen of the activities the card starts. */
    void interceptStartActivity(com.oplus.seedling.sdk.callback.StartActivityCallback callback);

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
