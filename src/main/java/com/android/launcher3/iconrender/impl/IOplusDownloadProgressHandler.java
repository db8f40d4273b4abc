/*
 * A callback contract for download progress: progress changes return a boolean result, and
 * finishing can be instant or animated.
 */
package com.android.launcher3.iconrender.impl;

import com.android.launcher3.model.data.ItemInfoWithIcon;

public interface IOplusDownloadProgressHandler {

    boolean handleDownloadProgressChanged(ItemInfoWithIcon info, int progressLevel, boolean instantProgress, boolean needAnimation);

    void handleDownloadProgressFinish(boolean instantFinish);
}
