package com.android.launcher3.model.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder on the workspace or hotseat: its items and listeners.
 */
public class FolderInfo extends CollectionInfo {

    /** How the folder was made. */
    public enum CreateType {
        NORMAL_DRAG(0), EDIT_DRAG(1), SYS(2);

        private final int mIndex;

        CreateType(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    public final CopyOnWriteArrayList<WorkspaceItemInfo> contents = new CopyOnWriteArrayList<>();
    public CreateType mCreateType = CreateType.NORMAL_DRAG;
    public int mRecommendId;
    public boolean isSysFolder;

    public FolderInfo() {
        itemType = 2;
        user = android.os.Process.myUserHandle();
    }

    @Override
    public void add(WorkspaceItemInfo item) {
        contents.add(item);
    }

    @Override
    public List<WorkspaceItemInfo> getContents() {
        return contents;
    }

    @Override
    public List<WorkspaceItemInfo> getAppContents() {
        return new ArrayList<>(contents);
    }

    @Override
    public Pair<Integer, Integer> getPlaceHolderColor() {
        return new Pair<>(0, 0);
    }

    @Override
    public FolderInfo obtain() {
        FolderInfo info = new FolderInfo();
        info.copyFrom(this);
        info.contents.addAll(contents);
        info.mCreateType = mCreateType;
        info.mRecommendId = mRecommendId;
        info.isSysFolder = isSysFolder;
        return info;
    }
}
