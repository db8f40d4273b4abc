package com.android.launcher.batchdrag;

import com.android.launcher3.DragSource;
import com.android.launcher3.folder.Folder;

// interface of selectable folder or selectable icon
@Deprecated()
public interface ISelectableBubbleTextView {

    /**
     * Record the view belonged folder.
     */
    void setFolder(Folder folder);

    /**
     * Get the view belonged folder.
     */
    Folder getFolder();

    /**
     * The DragSource from where the item was dragged.
     *
     * @param dragSource dragSource.
     */
    void setDragSource(DragSource dragSource);

    /**
     * Get the Dragsource from where that this view is dragged.
     */
    DragSource getDragSource();
}
