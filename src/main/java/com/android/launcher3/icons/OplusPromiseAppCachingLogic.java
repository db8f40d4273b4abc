/*
 * Feeds the icon cache with entries for apps still being downloaded or installed. Component, user
 * and title are read straight from the PromiseAppInfo. loadIcon prefers the bitmap the info
 * already holds and reads the icon file at mIconPath only when no bitmap is held.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.model.data.PromiseAppInfo;

public class OplusPromiseAppCachingLogic extends BaseCachingLogic<PromiseAppInfo> {

    /** Dark icons off, as the deprecated base constructor has it. */
    public OplusPromiseAppCachingLogic() {
        super();
    }

    public OplusPromiseAppCachingLogic(boolean useAdaptiveIcons) {
        super(useAdaptiveIcons);
    }

    @Override
    public ComponentName getComponent(PromiseAppInfo info) {
        return info.getTargetComponent();
    }

    @Override
    public UserHandle getUser(PromiseAppInfo info) {
        return info.user;
    }

    @Override
    public CharSequence getLabel(PromiseAppInfo info) {
        return info.title;
    }

    @Override
    public BitmapInfo loadIcon(Context context, PromiseAppInfo object) {
        Bitmap bitmap;
        // A held bitmap that is the default download icon counts as missing, so an icon loaded
        // from the path can replace it.
        if (object.bitmap != null && object.bitmap.icon != null
                && !DownloadAppUtils.isDefaultDownloadIcon(object.bitmap.icon)
        ) {
            bitmap = object.bitmap.icon;
        } else {
            bitmap = DownloadAppUtils.loadIconFromIconPath(context, object.mIconPath, true);
        }
        return BitmapInfo.fromBitmap(bitmap);
    }
}
