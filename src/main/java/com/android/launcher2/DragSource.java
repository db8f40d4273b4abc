package com.android.launcher2;

import android.view.View;

/** A view that items are dragged out of: told where its drag ended. */
public interface DragSource {

    /**
     * The drag ended on the target (null when none took it); success is false when the drop was
     * not accepted.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success);
}
