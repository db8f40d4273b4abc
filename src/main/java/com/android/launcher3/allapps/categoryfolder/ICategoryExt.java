/*
 * Declares what a category folder extension offers: access to its host folder, Gaussian blur
 * fading, a folder-real-opened flag, category open and close animation, item change notification,
 * relayout, and cancelling or resetting animations.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.view.View;

import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.List;

public interface ICategoryExt {

    CategoryFolder getHostView();

    void fadeGaussianBlurState(View v, boolean state, boolean seamless, boolean excludeFolderItems);

    void setFolderRealOpened(boolean value);

    boolean isFolderRealOpened();

    void startCategoryAnimation(boolean isOpen, boolean needIconAlpha, boolean needCorner);

    void notifyItemChange(List<WorkspaceItemInfo> infoList);

    void reLayoutChildren();

    void cancelDotAnimation();

    void resetFolderAnimator();

    void doCategoryUIFirst();

    void cancelAllAnimations();
}
