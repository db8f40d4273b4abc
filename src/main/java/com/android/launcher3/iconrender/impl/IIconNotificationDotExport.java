/*
 * Declares the notification-dot operations a renderer exposes. These cover hiding the dot,
 * animating its scale and alpha (including while a badge is cleared by finger), resetting the
 * press animation, and applying dot state from one item or a list of apps.
 */
package com.android.launcher3.iconrender.impl;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;

public interface IIconNotificationDotExport {
    void forceHideDot(boolean hide, boolean anim);
    void updateDotaAlphaWhenFolderUnfold(float alpha);
    void resetPressAnimState();
    void animateDotScale(float... scales);
    void animateDotAlpha(float... alpha);
    void applyColorDotState(ArrayList<AppInfo> appInfos, boolean isFromOplus);
    void applyColorDotState(ItemInfo itemInfo, boolean hasUpdate);
    void animateDotScaleForFingerClearBadge(float toScale, float defaultScale);
    void animateDotAlphaForFingerClearBadge(float toAlpha, float defaultAlpha);
    void animateDotScaleAndAlphaForFingerClearBadge(float defaultScale, float defaultAlpha);
}
