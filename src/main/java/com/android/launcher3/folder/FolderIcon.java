package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.model.data.FolderInfo;

/**
 * The icon of a folder on the workspace, hotseat or taskbar: draws a preview of the first items
 * over a {@link PreviewBackground} and opens its {@link Folder} when clicked.
 */
public class FolderIcon extends FrameLayout implements FolderInfo.FolderListener {

    public FolderIcon(Context context) {
        super(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
