package com.android.launcher.folder.recommend;

import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean;
import com.android.launcher3.model.data.FolderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder content recommendation settings, tied to the launcher lifecycle.
 */
public interface RRecommendItf extends ILauncherLifecycleObserver {

    void enableFolderContentRecommend(boolean enable);

    void updateFolderRecommendSwitch(String value);

    void clearRecommendBySettings(FolderInfo folderInfo);

    String getResourceByIndex(int index);

    /**
     * Fills the given list, which the caller owns, instead of returning one; width and max count
     * bound what is added.
     */
    void getFolderRecommendSwitchBean(int folderWidth, int maxCount,
            ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean> recommendList);

    /** The app store was updated; a variant that keeps no store state does nothing. */
    default void marketVersionUpdate() {
    }

    boolean toolsEnable();

    /** Whether the must-play folder is recommended; a variant without it says no. */
    default boolean mustPlayEnable() {
        return false;
    }

    /** Whether the featured-apps folder is recommended; a variant without it says no. */
    default boolean featureEnable() {
        return false;
    }

    /** Whether the Google apps folder is recommended; a variant without it says no. */
    default boolean googleEnable() {
        return false;
    }

    /** Whether user-defined folders get recommendations; a variant without them says no. */
    default boolean userDefinedEnable() {
        return false;
    }

    /** The store sent its recommendation switch configuration. */
    default void updateFolderRecommendSwitchConfig(String jsonArgs) {
    }

    boolean isRecommendEnable();

    String getFolderRecommendDescribe(List<FolderInfo> folderInfos);
}
