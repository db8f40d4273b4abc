/*
 * Extends the launcher drag object with a list of batch drag views, so one drop carries every view
 * of a multi-item drag; the list stays null until set.
 */
package com.android.launcher.batchdrag;

import android.content.Context;

import com.android.launcher3.DropTarget;

import java.util.List;

public class FolderDragObject extends DropTarget.DragObject {
    private List<BatchDragView> mBatchDragViewList;

    public FolderDragObject(Context context) {
        super(context);
    }

    public List<BatchDragView> getBatchDragViewList() {
        return mBatchDragViewList;
    }

    public void setBatchDragViewList(List<BatchDragView> batchDragViewList) {
        this.mBatchDragViewList = batchDragViewList;
    }
}
