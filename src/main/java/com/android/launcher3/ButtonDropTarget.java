package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.launcher3.dragndrop.DragController;

/** A drop target shown in the drop target bar (delete, uninstall...). */
public abstract class ButtonDropTarget extends TextView
        implements DropTarget, DragController.DragListener, android.view.View.OnClickListener {

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
