package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.PagedView;

/**
 * The pages of an open folder: each page is a cell layout holding the folder's items in rank
 * order, laid out by the folder's grid organizer.
 */
public class FolderPagedView extends PagedView<OplusPageIndicator> {

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
