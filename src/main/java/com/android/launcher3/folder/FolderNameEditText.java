/*
 * An editable text field for a folder's name that adds nothing to ExtendedEditText; each of the
 * three constructors passes its arguments straight to the matching parent constructor.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.ExtendedEditText;

/**
 * The editable name field of an open folder.
 */
public class FolderNameEditText extends ExtendedEditText {

    public FolderNameEditText(Context context) {
        super(context);
    }

    public FolderNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderNameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
