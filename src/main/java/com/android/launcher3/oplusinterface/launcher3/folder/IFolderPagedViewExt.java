/*
 * Extension hooks for a FolderPagedView. init receives the paged view. The other members lay out a
 * list of child views, optionally saving the arrangement, adjust each icon view against its
 * workspace item, and refresh item text size.
 */
package com.android.launcher3.oplusinterface.launcher3.folder;

import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public interface IFolderPagedViewExt extends IOplusCommonInterface {
    /**
     * The saveChanges flag tells whether the new arrangement should be kept, not only shown.
     */
    void arrangeChildren(List<View> list, boolean saveChanges);

    void init(FolderPagedView folderPagedView);

    void adjustBubbleTextView(BubbleTextView bubbleTextView, WorkspaceItemInfo workspaceItemInfo);

    void updatePageViewItemTextSize();

    void systemServicesReady();

    void setDumpParam(int i, long j);

    void dump(FileDescriptor fd, PrintWriter writer, String[] args);
}
