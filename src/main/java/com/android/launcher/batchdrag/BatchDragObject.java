/*
 * Extends the drag object with a batch of views for multi-item drags, plus the source the batch
 * started from and whether it came from page preview or all-apps. Helpers count the views and
 * detect big items.
 */
package com.android.launcher.batchdrag;

import android.content.Context;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.ICreateFolderBaseView;
import com.android.launcher3.stack.utils.CommonUtils;

import java.util.List;

public class BatchDragObject extends DropTarget.DragObject {
    public static final int BATCH_DRAG_TYPE_PAGE_PREVIEW = 1;
    public static final int BATCH_DRAG_TYPE_ALL_APPS = 2;
    public int batchDragType = BATCH_DRAG_TYPE_PAGE_PREVIEW;
    public boolean batchDragHead;
    public List<BatchDragView> batchDragViewList;
    public DragSource batchStartSource;
    public boolean batchDrag;

    public BatchDragObject(Context context) {
        super(context);
    }

    public static boolean isBigItem(BatchDragView batchDragView) {
        return isBigItemView(batchDragView);
    }

    /**
     * A view counts as big only if it is an ICreateFolderBaseView that CommonUtils marks as big
     * for squeeze; any other view is not.
     */
    private static boolean isBigItemView(BatchDragView batchDragView) {
        View view = batchDragView.getOriginalView();
        if (view instanceof ICreateFolderBaseView) {
            return CommonUtils.isBigItemFroSqueeze((ICreateFolderBaseView) view);
        }
        return false;
    }

    /**
     * A null list counts as zero views.
     */
    public int getDragViewCount() {
        if (batchDragViewList == null) {
            return 0;
        }
        return batchDragViewList.size();
    }

    /**
     * Unlike getDragViewCount, this needs a non-null list; it is true if any view is big and false
     * for an empty list.
     */
    public boolean hasBigItems() {
        return batchDragViewList.stream().anyMatch(BatchDragObject::isBigItem);
    }

}
