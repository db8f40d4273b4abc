/*
 * Contract that FolderPagedViewExtImpV2 fulfils for a FolderPagedView: laying out its item views,
 * resetting and adjusting icon views, and rescaling their text.
 */
package com.android.launcher3.folder;

import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.keyboard.ViewGroupFocusHelper;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.List;

public interface IFolderPagedViewExt {
    void adjustBubbleTextView(BubbleTextView bubbleTextView, WorkspaceItemInfo item);

    void arrangeChildren(List<View> list, boolean saveToDb);

    void updatePageViewItemTextSize();

    void resetBubbleTextView(BubbleTextView bubbleTextView, WorkspaceItemInfo shortcutInfo, Folder folder, ViewGroupFocusHelper viewGroupFocusHelper);
}
