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

    void marketVersionUpdate();

    boolean toolsEnable();

    boolean mustPlayEnable();

    boolean isRecommendEnable();

    String getFolderRecommendDescribe(List<FolderInfo> folderInfos);
}
