package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.views.ActivityContext;

/**
 * The open folder: a floating view that shows the items of a {@link FolderInfo} on the pages of a
 * {@link FolderPagedView}, with an editable name. It is a drag source for its items and a drop
 * target while it is open.
 */
public class Folder extends MultipleSizeGroup implements DragSource, View.OnLongClickListener,
        DropTarget, FolderInfo.FolderListener, DragController.DragListener,
        ExtendedEditText.OnBackKeyListener {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_ANIMATING = 1;
    public static final int STATE_OPEN = 2;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
